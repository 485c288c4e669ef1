/*
 * Drives each TCLinkEngine call (verify, preauth, sale, refund, credit, update and unstore)
 * against the stub payment service that is registered before every test. Each test checks the
 * result code the call returns and what the call writes into the BillingResponse. storedCard is
 * the common first step: it verifies a card, checks the returned wallet and hands back the billing
 * id that later charge bundles use. PaymentService.paid is shared static state that decides
 * whether a charge goes through, and tearDown puts it back to refusing every charge. Tests that
 * stop the server or replace a route re-register the routes in a finally block, so later tests see
 * the normal routes.
 */
package edu.normerix.aits.billing.engine.tclink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.normerix.aits.billing.engine.BillingBundle;
import edu.normerix.aits.billing.engine.BillingResponse;
import edu.normerix.aits.billing.utils.Constants;

import java.time.Year;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PaymentService;
import stubs.StubServer;

/** Each engine call against the payment stand-in, and the codes it maps. */
@RunWith(RobolectricTestRunner.class)
public class TCLinkEngineTest implements Constants {

    private final TCLinkEngine mEngine = new TCLinkEngine();
    /**
     * Keeps only the last two digits of the current year plus two, so the expiry stays in the
     * future for every run. At a century boundary the value wraps to 0 or 1.
     */
    private final int mYear = (Year.now().getValue() + 2) % 100;

    @Before
    public void setUp() throws Exception {
        // Registers the payment routes on the stub server before each test. Tests that stop the
        // server or override a route call this again to restore them.
        PaymentService.register();
    }

    @After
    public void tearDown() {
        // Resets the shared static predicate to refuse every charge, so a test that approves
        // charges does not leak approvals into the next test.
        PaymentService.paid = charge -> false;
    }

    /**
     * CVV and name are fixed, so only the number, month and year vary between calls. Those are the
     * fields the verify test changes to get the cc and exp offenders.
     */
    private BillingBundle card(String number, int month, int year) {
        BillingBundle bb = new BillingBundle();
        bb.setCreditCard(number);
        bb.setExpirationMonth(month);
        bb.setExpirationYear(year);
        bb.setCvv("123");
        bb.setName("123456789-Android");
        return bb;
    }

    /**
     * Asserts the approval and the wallet's PAN and billing id, then returns that id. Every test
     * built on it fails here first if verification breaks.
     */
    private String storedCard() throws Exception {
        BillingResponse br = new BillingResponse();
        assertEquals(VERIFY_APPROVED, mEngine.verifyAndStoreCard(card("4111111111111111", 9, mYear), br));
        assertEquals("4111111111111111", br.getFullWallet().getProxyCard().getPan());
        assertNotNull(br.getFullWallet().getBillingId());
        return br.getFullWallet().getBillingId();
    }

    /**
     * The bundle carries only a billing id and an amount, so the charge refers to the stored card
     * by its id.
     */
    private BillingBundle charge(String billingId, String amount) {
        BillingBundle bb = new BillingBundle();
        bb.setBillingId(billingId);
        bb.setAmount(amount);
        return bb;
    }

    @Test
    public void verifyStoresAGoodCardAndNamesTheBadField() throws Exception {
        storedCard();
        BillingResponse br = new BillingResponse();
        // A number that differs from the good one only in its last digit comes back as bad data
        // naming the cc field. The engine maps this to the generic verify failure, not to a
        // decline.
        assertEquals(VERIFY_FAILED_GENERIC_ERROR, mEngine.verifyAndStoreCard(card("4111111111111112", 9, mYear), br));
        assertEquals("cc", ((TCBadDataResponse) br.getError()).getOffenders());
        br = new BillingResponse();
        // An expiry of month 1, year 20 comes back with exp as the offender, again under the
        // generic verify failure code.
        assertEquals(VERIFY_FAILED_GENERIC_ERROR, mEngine.verifyAndStoreCard(card("4111111111111111", 1, 20), br));
        assertEquals("exp", ((TCBadDataResponse) br.getError()).getOffenders());
    }

    @Test
    public void verifyWithoutTheServicesIsAVerifyCode() throws Exception {
        // With the server stopped the call cannot connect, yet the engine still returns a verify
        // failure code instead of throwing. The finally block re-registers the routes.
        StubServer.stop();
        try {
            assertEquals(VERIFY_FAILED_GENERIC_ERROR,
                    mEngine.verifyAndStoreCard(card("4111111111111111", 9, mYear), new BillingResponse()));
        } finally {
            PaymentService.register();
        }
    }

    @Test
    public void chargesAreDeclinedUnlessPaid() throws Exception {
        String billingId = storedCard();
        // paid still refuses every charge here, so both charge kinds come back as declines rather
        // than failures.
        assertEquals(PREAUTH_DECLINED, mEngine.processPreauth(charge(billingId, "25"), new BillingResponse()));
        assertEquals(SALE_DECLINED, mEngine.processSale(charge(billingId, "25"), new BillingResponse()));
        // A sale can carry full card fields instead of a billing id; with paid refusing, this sale
        // is declined too.
        BillingBundle march = card("4111111111111111", 3, mYear);
        march.setAmount("25");
        assertEquals(SALE_DECLINED, mEngine.processSale(march, new BillingResponse()));

        // From here on the service approves every charge.
        PaymentService.paid = charge -> true;
        BillingResponse br = new BillingResponse();
        assertEquals(PREAUTH_APPROVED, mEngine.processPreauth(charge(billingId, "25"), br));
        assertNotNull(br.getTransId());
        // When the auth code is numeric, its int value and its string form must agree.
        assertEquals(String.valueOf(br.getAuthCode()), br.mAuthcodeString);
        // An unknown billing id gives the failure code, not a decline, even while charges are
        // approved.
        assertEquals(PREAUTH_FAILED_GENERIC_ERROR, mEngine.processPreauth(charge("B0", "25"), new BillingResponse()));
        // A negative amount is also reported as a failure rather than a decline.
        assertEquals(SALE_FAILED_GENERIC_ERROR, mEngine.processSale(charge(billingId, "-1"), new BillingResponse()));
        BillingBundle byCard = card("5555555555554444", 12, mYear);
        byCard.setAmount("10");
        // br is reused from the preauth, so only the returned code is checked for this card-field
        // sale.
        assertEquals(SALE_APPROVED, mEngine.processSale(byCard, br));
    }

    @Test
    public void aCommaLocaleSendsThePointAmount() throws Exception {
        String billingId = storedCard();
        Locale before = Locale.getDefault();
        // Under a locale that writes decimals with a comma, the same declines come back as under
        // the default locale. The finally block restores the previous default so other tests are
        // unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(SALE_DECLINED, mEngine.processSale(charge(billingId, "25"), new BillingResponse()));
            assertEquals(PREAUTH_DECLINED, mEngine.processPreauth(charge(billingId, "25"), new BillingResponse()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aFailedCompletionIsAFailureCode() throws Exception {
        String billingId = storedCard();
        // Replaces the completion route with a 503 HTML reply. Both a sale and a verify then
        // return failure codes, so both calls pass through that completion step.
        StubServer.register("/financeWS/cc/complete/", ex -> StubServer.reply(ex, 503, "text/html", "<html>down</html>"));
        try {
            assertEquals(SALE_FAILED_GENERIC_ERROR, mEngine.processSale(charge(billingId, "25"), new BillingResponse()));
            assertEquals(VERIFY_FAILED_GENERIC_ERROR,
                    mEngine.verifyAndStoreCard(card("4111111111111111", 9, mYear), new BillingResponse()));
        } finally {
            PaymentService.register();
        }
    }

    @Test
    public void refundAndCreditGoAgainstAnApprovedSale() throws Exception {
        PaymentService.paid = charge -> true;
        BillingResponse sale = new BillingResponse();
        // A sale of 30 on a freshly stored card supplies the transaction id that both the refund
        // and the credit refer to.
        assertEquals(SALE_APPROVED, mEngine.processSale(charge(storedCard(), "30"), sale));

        BillingBundle refund = new BillingBundle();
        refund.setTransId(sale.getTransId());
        refund.setAmount("10.00");
        BillingResponse br = new BillingResponse();
        // A partial refund of 10.00 against the sale is approved and gets its own transaction id.
        assertEquals(REFUND_APPROVED, mEngine.processRefund(refund, br));
        assertNotNull(br.getTransId());

        BillingBundle credit = new BillingBundle();
        credit.setTransId(sale.getTransId());
        // The credit bundle carries only the transaction id, with no amount.
        assertEquals(CREDIT_APPROVED, mEngine.processCredit(credit, new BillingResponse()));
        // nothing is left to give back
        assertEquals(CREDIT_FAILED_GENERIC_ERROR, mEngine.processCredit(credit, new BillingResponse()));
        // Once the credit has been given, a refund of the same sale also fails.
        assertEquals(REFUND_FAILED_GENERIC_ERROR, mEngine.processRefund(refund, new BillingResponse()));
    }

    @Test
    public void updateAndUnstoreKnowTheBillingId() throws Exception {
        String billingId = storedCard();
        BillingBundle update = new BillingBundle();
        update.setBillingId(billingId);
        update.setCvv("456");
        BillingResponse br = new BillingResponse();
        // Updating only the CVV by billing id returns a wallet with the same billing id.
        assertEquals(UPDATE_APPROVED, mEngine.updateCard(update, br));
        assertEquals(billingId, br.getFullWallet().getBillingId());
        // A one-digit CVV is refused and maps to the update failure code.
        update.setCvv("4");
        assertEquals(UPDATE_FAILED_GENERIC_ERROR, mEngine.updateCard(update, new BillingResponse()));

        BillingBundle unstore = new BillingBundle();
        unstore.setBillingId(billingId);
        assertEquals(UNSTORE_APPROVED, mEngine.unstoreCard(unstore, new BillingResponse()));
        // Unstoring the same id a second time fails. A preauth on the unstored id then gives a
        // failure code, not a decline.
        assertEquals(UNSTORE_FAILED_GENERIC_ERROR, mEngine.unstoreCard(unstore, new BillingResponse()));
        assertTrue(mEngine.processPreauth(charge(billingId, "5"), new BillingResponse()) == PREAUTH_FAILED_GENERIC_ERROR);
    }
}
