/*
 * Stores a user's saved cards as one JSON array string under the preference key cards_ plus the
 * user id. Each write loads the array, filters it or appends to it, then writes the whole array
 * back. Reads rebuild FullWallet objects, each holding a ProxyCard with the masked number and
 * expiry. Cards are matched by masked number, and addCard keeps at most one entry per masked
 * number.
 */
package edu.normerix.aits.uidining.adapter;

import android.content.SharedPreferences;

import edu.normerix.aits.billing.wallet.FullWallet;
import edu.normerix.aits.billing.wallet.ProxyCard;
import edu.normerix.aits.uidining.activity.MyAnonymousCheckoutActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's saved cards, kept per user in the SharedPreferences handed in. Each card keeps only
 * its billing id, masked number and expiry: never the full number or the CVV.
 */
public class CardVault {

	private static final String KEY_PREFIX = "cards_";

	public static List<FullWallet> getCards(String userId, SharedPreferences prefs) {
		List<FullWallet> cards = new ArrayList<FullWallet>();
		// A missing key yields an empty list, and optString and optInt give an empty string or 0
		// for absent fields.
		JSONArray stored = load(userId, prefs);
		for (int i = 0; i < stored.length(); i++) {
			JSONObject card = stored.optJSONObject(i);
			ProxyCard proxyCard = new ProxyCard();
			proxyCard.setPan(card.optString("pan"));
			proxyCard.setExpirationMonth(card.optInt("expMonth"));
			proxyCard.setExpirationYear(card.optInt("expYear"));
			FullWallet fullWallet = new FullWallet();
			fullWallet.setBillingId(card.optString("billingId"));
			fullWallet.setProxyCard(proxyCard);
			cards.add(fullWallet);
		}
		return cards;
	}

	public static void addCard(FullWallet fullWallet, String userId, SharedPreferences prefs) throws CardVaultException {
		if (fullWallet.getBillingId() == null || fullWallet.getProxyCard() == null
				|| fullWallet.getProxyCard().getPan() == null) {
			throw new CardVaultException("The card has no billing id or number");
		}
		// The number is masked before matching and storing. Any existing entry with the same
		// masked number is dropped first, so re-adding a card replaces it and moves it to the end.
		String pan = MyAnonymousCheckoutActivity.maskCreditCard(fullWallet.getProxyCard().getPan());
		JSONArray stored = remove(load(userId, prefs), pan);
		try {
			JSONObject card = new JSONObject();
			card.put("billingId", fullWallet.getBillingId());
			card.put("pan", pan);
			card.put("expMonth", fullWallet.getProxyCard().getExpirationMonth());
			card.put("expYear", fullWallet.getProxyCard().getExpirationYear());
			stored.put(card);
		} catch (JSONException e) {
			// A JSON error surfaces as CardVaultException, and nothing is saved.
			throw new CardVaultException(e.getMessage());
		}
		save(stored, userId, prefs);
	}

	/**
	 * The saved card with this (masked) number, or null.
	 */
	public static CardItem getCardItem(String pan, String userId, SharedPreferences prefs) {
		pan = MyAnonymousCheckoutActivity.maskCreditCard(pan);
		for (FullWallet fw : getCards(userId, prefs)) {
			if (fw.getProxyCard().getPan().equals(pan)) {
				return new CardItem(null, pan, "Exp: " + fw.getProxyCard().getExpirationMonth() + "-"
						+ fw.getProxyCard().getExpirationYear(), fw.getBillingId());
			}
		}
		return null;
	}

	public static void deleteCard(String ccName, String userId, SharedPreferences prefs) {
		// ccName is compared as given, without masking, so it must already be the stored masked
		// number for a card to be removed.
		save(remove(load(userId, prefs), ccName), userId, prefs);
	}

	public static void deleteAllCards(String userId, SharedPreferences prefs) {
		// Removes the key itself, so later reads fall back to an empty array.
		prefs.edit().remove(KEY_PREFIX + userId).apply();
	}

	private static JSONArray load(String userId, SharedPreferences prefs) {
		try {
			// Unparseable stored text counts as empty, and the next save overwrites it.
			return new JSONArray(prefs.getString(KEY_PREFIX + userId, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static JSONArray remove(JSONArray stored, String pan) {
		JSONArray kept = new JSONArray();
		for (int i = 0; i < stored.length(); i++) {
			if (!stored.optJSONObject(i).optString("pan").equals(pan)) {
				kept.put(stored.optJSONObject(i));
			}
		}
		return kept;
	}

	private static void save(JSONArray stored, String userId, SharedPreferences prefs) {
		prefs.edit().putString(KEY_PREFIX + userId, stored.toString()).apply();
	}
}
