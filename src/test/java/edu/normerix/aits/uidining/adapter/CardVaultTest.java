/*
 * Checks that CardVault keeps wallet cards in SharedPreferences per user name. The wallet helper
 * builds a FullWallet with a billing id and a ProxyCard carrying a number, an expiry and a CVN.
 * The test adds three cards for two users, then checks the stored text, lookups by masked number,
 * per-user deletion and a rejected add.
 */
package edu.normerix.aits.uidining.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import edu.normerix.aits.billing.wallet.FullWallet;
import edu.normerix.aits.billing.wallet.ProxyCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardVaultTest {

    /**
     * The fixed CVN lets the test search the stored preferences for its text.
     */
    private static FullWallet wallet(String billingId, String pan) {
        ProxyCard card = new ProxyCard();
        card.setPan(pan);
        card.setExpirationMonth(9);
        card.setExpirationYear(30);
        card.setCvn("987");
        FullWallet wallet = new FullWallet();
        wallet.setBillingId(billingId);
        wallet.setProxyCard(card);
        return wallet;
    }

    @Test
    public void cardsAreKeptPerUserWithoutNumberOrCvv() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyCheckoutActivity", 0);
        CardVault.addCard(wallet("B1", "4111111111111111"), "jdoe", prefs);
        CardVault.addCard(wallet("B2", "MASTERCARD-4444"), "jdoe", prefs);
        CardVault.addCard(wallet("B3", "AMEX-0005"), "asmith", prefs);
        // Neither the full card number nor the CVN may appear anywhere in the stored values.
        assertFalse(prefs.getAll().toString().contains("4111111111111111"));
        assertFalse(prefs.getAll().toString().contains("987"));

        // A full number comes back masked as a brand and its last four digits, here VISA-1111.
        assertEquals("VISA-1111", CardVault.getCards("jdoe", prefs).get(0).getProxyCard().getPan());
        assertEquals("B2", CardVault.getCardItem("MASTERCARD-4444", "jdoe", prefs).billingId);
        // A card is found only under the user who added it.
        assertNull(CardVault.getCardItem("MASTERCARD-4444", "asmith", prefs));

        CardVault.deleteCard("VISA-1111", "jdoe", prefs);
        assertEquals(1, CardVault.getCards("jdoe", prefs).size());
        // deleteAllCards clears only jdoe's cards, so asmith's single card remains.
        CardVault.deleteAllCards("jdoe", prefs);
        assertTrue(CardVault.getCards("jdoe", prefs).isEmpty());
        assertEquals(1, CardVault.getCards("asmith", prefs).size());
        // A wallet with a null billing id makes addCard throw CardVaultException and leaves the
        // user's card list empty.
        try {
            CardVault.addCard(wallet(null, "VISA-1111"), "jdoe", prefs);
            fail();
        } catch (CardVaultException expected) {
            assertTrue(CardVault.getCards("jdoe", prefs).isEmpty());
        }
    }
}
