package edu.normerix.aits.billing.engine.tclink;

import android.util.Log;

import edu.normerix.aits.billing.engine.AbstractEngine;
import edu.normerix.aits.billing.engine.BillingBundle;
import edu.normerix.aits.billing.engine.BillingResponse;
import edu.normerix.aits.billing.wallet.FullWallet;
import edu.normerix.aits.billing.wallet.ProxyCard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class TCLinkEngine extends AbstractEngine implements TCConstants {

	/**
	 * Used to make a refund to a card.
	 */
	@Override
	public int processRefund(BillingBundle bb, BillingResponse br)
			throws IOException {
		try {

			/*
			 * Get data token, Parse dok, Get a tok for credit
			 */
			// ----------------------------------------------------------------
			String dTok = parseToken(callWebServicePOST("https://webservices.university.example/authWS/security/generateDataToken"));

			String tok = callWebServiceGET("https://webservices.university.example/financeWS/cc/token/APP_ID_PLACEHOLDER/" + dTok + "/credit"
					+ (bb.getTransId() != null ? "/" + bb.getTransId() : ""), null);

			/*
			 * --------- TC Result ---------
			 */
			Map<String, String> params = new HashMap<String, String>();
			params.put("returnurl", "xml");
			params.put("token", tok);
			params.put("action", "credit");
			params.put("transid", bb.getTransId());
			params.put("amount", bb.getAmount());
			String trs = callWebServiceGET("https://vault.trustcommerce.com/trusteeapi/payment.php", params);

			if (trs != null && (trs.equals("could not get data") || isError(trs))) {
				return REFUND_FAILED_GENERIC_ERROR;
			}

			/*
			 * ---------- WS Final retrieval -----------
			 */
			String callWS = "https://webservices.university.example/financeWS/cc/complete/APP_ID_PLACEHOLDER/" + dTok + "/" + tok;
			String source = callWebServiceGET(callWS, null);
			String status = getStatus(source);

			if (status.equals("accepted")) {
				TCAcceptedResponse rsp = new TCAcceptedResponse(source, "delimited");
				br.setTransId(rsp.getTransId());
				return REFUND_APPROVED;
			} else if (status.equals("baddata")) {
				new TCBadDataResponse(source, "delimited");
				return REFUND_FAILED_GENERIC_ERROR;
			} else if (status.equals("error")) {
				new TCErrorResponse(source, "delimited");
				return REFUND_FAILED_NETWORK_ERROR;
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return REFUND_FAILED_GENERIC_ERROR;
	}

	/**
	 * Used to remove a card from the storage vault.
	 */
	@Override
	public int unstoreCard(BillingBundle bb, BillingResponse br)
			throws IOException {
		try {
			/*
			 * ------------ Get data token,
			 * Parse dok, Get a tok for unstore ------------
			 */

			String dTok = parseToken(callWebServicePOST("https://webservices.university.example/authWS/security/generateDataToken"));
			String tok = callWebServiceGET("https://webservices.university.example/financeWS/cc/token/APP_ID_PLACEHOLDER/" + dTok + "/unstore"
					+ (bb.getBillingId() != null ? "/" + bb.getBillingId() : ""), null);
			/*
			 * ---------- TC Result ----------
			 */
			Map<String, String> params = new HashMap<String, String>();
			params.put("returnurl", "xml");
			params.put("token", tok);
			params.put("action", "unstore");
			params.put("billingid", bb.getBillingId());
			String trs = callWebServiceGET("https://vault.trustcommerce.com/trusteeapi/payment.php", params);

			if (trs != null && (trs.equals("could not get data") || isError(trs))) {
				return UNSTORE_FAILED_GENERIC_ERROR;
			}
			/*
			 * ----------- WS Final ----------
			 */
			String callWS = "https://webservices.university.example/financeWS/cc/complete/APP_ID_PLACEHOLDER/" + dTok + "/" + tok;
			String source = callWebServiceGET(callWS, null);
			String status = getStatus(source);

			if (status.equals("accepted")) {
				TCAcceptedResponse rsp = new TCAcceptedResponse(source, "delimited");
				br.setTransId(rsp.getTransId());
				return UNSTORE_APPROVED;
			} else if (status.equals("declined")) {
				new TCDeclinedResponse(source, "delimited");
				return UNSTORE_DECLINED;
			} else if (status.equals("baddata")) {
				new TCBadDataResponse(source, "delimited");
				return UNSTORE_FAILED_GENERIC_ERROR;
			} else if (status.equals("error")) {
				new TCErrorResponse(source, "delimited");
				return UNSTORE_FAILED_NETWORK_ERROR;
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return UNSTORE_FAILED_GENERIC_ERROR;
	}

	/**
	 * Used to submit a request to charge the credit card.
	 */
	@Override
	public int processSale(BillingBundle bb, BillingResponse br) throws IOException {
		try {
			/*
			 * ------------ Get data token,
			 * Parse dok, Get a tok for sale ------------
			 */
			String dTok = parseToken(callWebServicePOST("https://webservices.university.example/authWS/security/generateDataToken"));
			Double d = new Double(bb.getAmount());
			String amount = String.format(Locale.US, "%.2f", d.doubleValue());
			String tok = callWebServiceGET("https://webservices.university.example/financeWS/cc/token/APP_ID_PLACEHOLDER/" + dTok + "/sale"
					+ (bb.getBillingId() != null ? "/" + bb.getBillingId() : "/" + bb.getCreditCard()), null);

			// Check for valid response from the token service
			if (tok == null || tok.startsWith("<html>")) {
				Log.e("ProcessSale", "Can't generate token.");
				return SALE_FAILED_GENERIC_ERROR;
			}

			String urlString = "https://vault.trustcommerce.com/trusteeapi/payment.php" + "?action=sale&returnurl=xml&amount=" + amount;
			urlString += (bb.getBillingId() != null ? "&billingid=" + bb.getBillingId() : "&cc=" + bb.getCreditCard()
					+ "&exp=" + String.format(Locale.US, "%02d", bb.getExpirationMonth()) + bb.getExpirationYear());
			urlString += "&token=" + tok;
			/*
			 * ---------- TC Result ----------
			 */
			// Query string carries card data and token, so only the base URL is logged
			Log.i("saleRequestUrlString", urlString.split("\\?")[0]);
			String response = callWebServiceGET(urlString, null);

			if (response != null && (response.equals("could not get data") || isError(response))) {
				return SALE_FAILED_GENERIC_ERROR;
			}

			/*
			 * ---------- WS Final ----------
			 */
			String callWS = "https://webservices.university.example/financeWS/cc/complete/APP_ID_PLACEHOLDER/" + dTok + "/" + tok;
			String source = callWebServiceGET(callWS, null);
			String status = getStatus(source);

			if (status.equals("approved")) {
				TCApprovedResponse rsp = new TCApprovedResponse(source, "delimited");
				br.setTransId(rsp.getTransId());
				br.setAuthCode(rsp.getAuthcode());
				return SALE_APPROVED;
			} else if (status.equals("declined")) {
				new TCDeclinedResponse(source, "delimited");
				return SALE_DECLINED;
			} else if (status.equals("baddata")) {
				new TCBadDataResponse(source, "delimited");
				return SALE_FAILED_GENERIC_ERROR;
			} else if (status.equals("error")) {
				new TCErrorResponse(source, "delimited");
				return SALE_FAILED_NETWORK_ERROR;
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return SALE_FAILED_GENERIC_ERROR;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.normerix.aits.billing.engine.AbstractEngine#updateCard(edu.normerix
	 * .aits.billing.engine.BillingBundle,
	 * edu.normerix.aits.billing.engine.BillingResponse)
	 */
	@Override
	public int updateCard(BillingBundle bb, BillingResponse br) throws IOException {
		try {

			/* Get data token, Parse dok */
			String dTok = parseToken(callWebServicePOST("https://webservices.university.example/authWS/security/generateDataToken"));

			/*
			 * 
			 * Get tok
			 */
			String tok = callWebServiceGET("https://webservices.university.example/financeWS/cc/token/APP_ID_PLACEHOLDER/" + dTok + "/store"
					+ (bb.getBillingId() != null ? "/" + bb.getBillingId() : ""), null);
			/*
			 * 
			 * 
			 * TC
			 */
			Map<String, String> params = new HashMap<String, String>();
			params.put("returnurl", "xml");
			params.put("token", tok);
			params.put("action", "store");
			params.put("billingid", bb.getBillingId());

			// When we want to replace all card data

			if (bb.getCreditCard() != null) {
				params.put("cc", bb.getCreditCard());
			}
			// When we want to replace just expiration
			if (bb.getExpirationMonth() > 0 && bb.getExpirationYear() > 0) {
				params.put("exp", String.format(Locale.US, "%02d", bb.getExpirationMonth()) + String.valueOf(bb.getExpirationYear()));
			}
			// When you want to replace just CVN
			if (bb.getCvv() != null) {
				params.put("cvv", bb.getCvv());
			}

			String trs = callWebServiceGET("https://vault.trustcommerce.com/trusteeapi/payment.php", params);

			if (trs != null && (trs.equals("could not get data") || isError(trs))) {
				return UPDATE_FAILED_GENERIC_ERROR;
			}
			/*
			 * Final
			 */
			String callWS = "https://webservices.university.example/financeWS/cc/complete/APP_ID_PLACEHOLDER/" + dTok + "/" + tok;
			String source = callWebServiceGET(callWS, null);
			String status = getStatus(source);

			if (status.equals("accepted")) {
				TCAcceptedResponse rsp = new TCAcceptedResponse(source, "delimited");
				FullWallet fullWallet = new FullWallet();
				fullWallet.setBillingId(rsp.getBillingId());
				ProxyCard proxyCard = new ProxyCard();
				proxyCard.setPan(bb.getCreditCard());
				proxyCard.setExpirationMonth(bb.getExpirationMonth());
				proxyCard.setExpirationYear(bb.getExpirationYear());
				proxyCard.setCvn(bb.getCvv());
				fullWallet.setProxyCard(proxyCard);
				br.setFullWallet(fullWallet);
				br.setTransId(rsp.getTransId());
				return UPDATE_APPROVED;
			} else if (status.equals("declined")) {
				new TCDeclinedResponse(source, "delimited");
				return UPDATE_DECLINED;
			} else if (status.equals("baddata")) {
				new TCBadDataResponse(source, "delimited");
				return UPDATE_FAILED_GENERIC_ERROR;
			} else if (status.equals("error")) {
				new TCErrorResponse(source, "delimited");
				return UPDATE_FAILED_NETWORK_ERROR;
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return UPDATE_FAILED_GENERIC_ERROR;
	}

	/**
	 * Used to verify that a credit card is active and functional, if so it is stored in the vault for later use.
	 */
	@Override
	public int verifyAndStoreCard(BillingBundle bb, BillingResponse br) throws IOException {
		try {

			/* Get data token, Parse dok */
			String dTokOutput = callWebServicePOST("https://webservices.university.example/authWS/security/generateDataToken");
			String dTok;

			if (parseToken(dTokOutput) == null) {
				dTok = "null";
			} else {
				dTok = parseToken(dTokOutput);
			}

			/*
			 * 
			 * Get tok
			 */
			String tok = callWebServiceGET("https://webservices.university.example/financeWS/cc/token/APP_ID_PLACEHOLDER/" + dTok + "/store", null);

			/*
			 * 
			 * TC
			 */
			String trs = null;
			Map<String, String> params = new HashMap<String, String>();
			String creditCard = bb.getCreditCard();
			String cardMonth = String.valueOf(bb.getExpirationMonth());
			if (cardMonth.length() == 1) {
				cardMonth = "0" + cardMonth;
			}

			String cardExpirationDateParam = cardMonth + String.valueOf(bb.getExpirationYear());

			trs = callWebServiceGET(
					"https://vault.trustcommerce.com/trusteeapi/payment.php"
							+ "?action=store&cvv="
							+ bb.getCvv()
							+ "&cc="
							+ creditCard
							+ "&name="
							+ (bb.getName() != null ? URLEncoder.encode(bb.getName(), "UTF-8") : null)
							+ "&exp="
							+ cardExpirationDateParam
							+ "&returnurl=xml&token=" + tok, params);


			if (trs != null && (trs.equals("could not get data") || isError(trs))) {
				return VERIFY_FAILED_GENERIC_ERROR;
			}

			/*
			 * Final
			 */
			String callWS = "https://webservices.university.example/financeWS/cc/complete/APP_ID_PLACEHOLDER/" + dTok + "/" + tok;
			String source = callWebServiceGET(callWS, null);

			Map<String, String> mapSource = parseResponse(source);
			String status = mapSource.containsKey("status") ? mapSource.get("status") : "";

			if (status.equals("accepted")) {
				TCAcceptedResponse rsp = new TCAcceptedResponse(source, "delimited");
				FullWallet fullWallet = new FullWallet();
				fullWallet.setBillingId(rsp.getBillingId());
				ProxyCard proxyCard = new ProxyCard();
				proxyCard.setPan(bb.getCreditCard());
				proxyCard.setExpirationMonth(bb.getExpirationMonth());
				proxyCard.setExpirationYear(bb.getExpirationYear());
				proxyCard.setCvn(bb.getCvv());
				fullWallet.setProxyCard(proxyCard);
				br.setFullWallet(fullWallet);
				return VERIFY_APPROVED;
			} else if (status.equals("declined")) {
				new TCDeclinedResponse(source, "delimited");
				return VERIFY_DECLINED;
			} else if (status.equals("baddata")) {
				br.setError(new TCBadDataResponse(source, "delimited"));
				return VERIFY_FAILED_GENERIC_ERROR;
			} else if (status.equals("error")) {
				new TCErrorResponse(source, "delimited");
				return VERIFY_FAILED_NETWORK_ERROR;
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return VERIFY_FAILED_GENERIC_ERROR;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * edu.normerix.aits.billing.engine.AbstractEngine#processCredit(edu.normerix
	 * .aits.billing.engine.BillingBundle,
	 * edu.normerix.aits.billing.engine.BillingResponse)
	 */
	@Override
	public int processCredit(BillingBundle bb, BillingResponse br) throws IOException {
		try {

			String dTok = parseToken(callWebServicePOST("https://webservices.university.example/authWS/security/generateDataToken"));
			String tok = callWebServiceGET("https://webservices.university.example/financeWS/cc/token/APP_ID_PLACEHOLDER/" + dTok + "/sale"
					+ (bb.getBillingId() != null ? "/" + bb.getBillingId() : ""), null);
			String urlString = "https://vault.trustcommerce.com/trusteeapi/payment.php" + "?action=credit&returnurl=xml&transid=" + bb.getTransId() + "&token="
					+ tok;
			// Query string carries the transaction id and token, so only the base URL is logged
			Log.i("creditRequestUrlString", urlString.split("\\?")[0]);
			String response = callWebServiceGET(urlString, null);

			if (response != null && (response.equals("could not get data") || isError(response))) {
				return CREDIT_FAILED_GENERIC_ERROR;
			}

			String callWS = "https://webservices.university.example/financeWS/cc/complete/APP_ID_PLACEHOLDER/" + dTok + "/" + tok;
			String source = callWebServiceGET(callWS, null);
			String status = getStatus(source);

			if (status.equals("accepted")) {
				TCAcceptedResponse rsp = new TCAcceptedResponse(source, "delimited");
				br.setTransId(rsp.getTransId());
				return CREDIT_APPROVED;
			} else if (status.equals("declined")) {
				new TCDeclinedResponse(source, "delimited");
				return CREDIT_DECLINED;
			} else if (status.equals("baddata")) {
				new TCBadDataResponse(source, "delimited");
				return CREDIT_FAILED_GENERIC_ERROR;
			} else if (status.equals("error")) {
				new TCErrorResponse(source, "delimited");
				return CREDIT_FAILED_NETWORK_ERROR;
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		}

		return CREDIT_FAILED_GENERIC_ERROR;
	}

	/**
	 * Used to requests an authorization to charge the card. The charge must be done later.
	 */
	@Override
	public int processPreauth(BillingBundle bb, BillingResponse br) throws IOException {
		try {

			/*
			 * ------------ Get data token,
			 * Parse dok, Get a tok for preauth ------------
			 */
			String dTok = parseToken(callWebServicePOST("https://webservices.university.example/authWS/security/generateDataToken"));
			Double d = new Double(bb.getAmount());
			String amount = String.format(Locale.US, "%.2f", d.doubleValue());
			String tok = callWebServiceGET("https://webservices.university.example/financeWS/cc/token/APP_ID_PLACEHOLDER/" + dTok + "/preauth"
					+ (bb.getBillingId() != null ? "/" + bb.getBillingId() : "/" + bb.getCreditCard()), null);

			// Check for valid response from the token service
			if (tok == null || tok.startsWith("<html>")) {
				Log.e("ProcessSale", "Can't generate token.");
				return PREAUTH_FAILED_GENERIC_ERROR;
			}

			String urlString = "https://vault.trustcommerce.com/trusteeapi/payment.php" + "?action=preauth&returnurl=xml&amount=" + amount;
			urlString += (bb.getBillingId() != null ? "&billingid=" + bb.getBillingId() : "&cc=" + bb.getCreditCard()
					+ "&exp=" + String.format(Locale.US, "%02d", bb.getExpirationMonth()) + bb.getExpirationYear());
			urlString += "&token=" + tok;
			/*
			 * ---------- TC Result ----------
			 */
			// Query string carries card data and token, so only the base URL is logged
			Log.i("preauthRequestUrlString", urlString.split("\\?")[0]);
			String response = callWebServiceGET(urlString, null);

			if (response != null && (response.equals("could not get data") || isError(response))) {
				return PREAUTH_FAILED_GENERIC_ERROR;
			}

			/*
			 * ---------- WS Final ----------
			 */
			String callWS = "https://webservices.university.example/financeWS/cc/complete/APP_ID_PLACEHOLDER/" + dTok + "/" + tok;
			String source = callWebServiceGET(callWS, null);
			String status = getStatus(source);

			if (status.equals("approved")) {
				TCApprovedResponse rsp = new TCApprovedResponse(source, "delimited");
				br.setTransId(rsp.getTransId());
				br.setAuthCode(rsp.getAuthcode());
				br.mAuthcodeString = rsp.mAuthcodeString;
				return PREAUTH_APPROVED;
			} else if (status.equals("declined")) {
				new TCDeclinedResponse(source, "delimited");
				return PREAUTH_DECLINED;
			} else if (status.equals("baddata")) {
				new TCBadDataResponse(source, "delimited");
				return PREAUTH_FAILED_GENERIC_ERROR;
			} else if (status.equals("error")) {
				new TCErrorResponse(source, "delimited");
				return PREAUTH_FAILED_NETWORK_ERROR;
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		}

		// default error for preauth
		return PREAUTH_FAILED_GENERIC_ERROR;
	}

	/**
	 * This method issues a GET request.
	 * 
	 * @param url		Request destination
	 * @param params	Collection of key-value pairs representing the request parameters
	 * @return The request response as a string
	 */
	private String callWebServiceGET(String url, Map<String, String> params) {
		URL tcUrl;
		HttpURLConnection conn = null;
		String urlString = "";
		
		try {
			// Add parameters to the request
			if (params != null) {
				int i = 0;
				for (Map.Entry<String, String> entry : params.entrySet()) {
					urlString += (i == 0 ? "?" : "&") + entry.getKey() + "=" + entry.getValue();
					i++;
				}
				urlString = url + urlString;
			} else {
				urlString = url;
			}
			// Query string carries card data and token, so only the base URL is logged
			Log.i("callWebServiceGET", urlString.split("\\?")[0]);
			
			// Create connection
			tcUrl = new URL(urlString);
			conn = (HttpURLConnection) tcUrl.openConnection();
			conn.setRequestProperty("Content-Length", "0");
			conn.setDoInput(true);
			
			InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
			BufferedReader buff = new BufferedReader(inputStreamReader);
			String line;
			StringBuffer sb = new StringBuffer();
			while ((line = buff.readLine()) != null) {
				sb.append(line);
			}

			buff.close();
			return sb.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("TCLinkEngine", "Error Message: " + e.getMessage());
			e.printStackTrace();
			
			if (conn.getErrorStream() != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(conn.getErrorStream());
				BufferedReader buff = new BufferedReader(inputStreamReader);
				String line;
				StringBuffer sb = new StringBuffer();
				try {
					while ((line = buff.readLine()) != null) {
						sb.append(line);
					}
					buff.close();
					return sb.toString();
				} catch (IOException e1) {
					Log.e("Error message:", e1.getMessage());
					Log.e("CreditCard", sb.toString());
				}
			}
		} finally {
			// Also closes the streams left open when a read fails
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return "could not get data";
	}
	
	/**
	 * This method issues a POST request with an XML content type and the sender app id header
	 * 
	 * @param url			Request destination
	 * @return The request response
	 */
	private String callWebServicePOST(String url) {	
		URL tcUrl;
		HttpURLConnection conn = null;
		
		try {
			Log.i("callWebServicePOST", url);
			
			// Create connection
			tcUrl = new URL(url);
			conn = (HttpURLConnection) tcUrl.openConnection();
			conn.setRequestProperty("Content-Type", "application/xml");
			conn.setRequestProperty("X-senderAppId", "APP_ID_PLACEHOLDER");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			
			// Read the response
			InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
			BufferedReader buff = new BufferedReader(inputStreamReader);
			String line;
			StringBuffer sb = new StringBuffer();
			while ((line = buff.readLine()) != null) {
				sb.append(line);
			}

			buff.close();
			return sb.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Also closes the streams left open when a read fails
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return "could not get data";
	}
	
	/**
	 * Handles parsing the response to retrieve the data token
	 * 
	 * @param source	Response message
	 * @return The data token
	 */
	private String parseToken(String source) {
		SAXBuilder sxb = new SAXBuilder();
		// jdom var for DToK
		org.jdom.Document document;
		String token = null;
		try {
			document = sxb.build(new StringReader(source));
			org.jdom.Element xml = document.getRootElement();
			token = xml.getChild("Token").getValue();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} catch (JDOMException e) {
			System.out.println(e.getMessage());
		}
		return token;
	}

	/**
	 * Parse the request response message into key-value pairs.
	 * 
	 * @param message	Response message
	 * @return Map collection of the response parameters
	 */
	private Map<String, String> parseResponse(String message) {
		Map<String, String> map = new HashMap<String, String>();
		StringTokenizer st;

		String parts[] = message.split(" ");

		for (String part : parts) {
			st = new StringTokenizer(part, "=");
			if (st.countTokens() == 2)
				map.put(st.nextToken(), st.nextToken());
		}

		return map;
	}
	
	/**
	 * Retrieves the status of a submitted bill from the request response message.
	 * 
	 * @param message	Response message
	 * @return The bill status
	 */
	private String getStatus(String message) {
		return parseValue("status", message);
	}

	/**
	 * Retrieves a value from a request response message.
	 * 
	 * @param key		Key identifying the value 
	 * @param message	Response message
	 * @return The requested value, or "" when the message has none
	 */
	private String parseValue(String key, String message) {
		String parts[] = message.split(" ");
		String answer = "";

		for (int i = 0; i < parts.length; i++) {
			if (parts[i].startsWith(key))
				return parts[i].replace(key + "=", "");
		}

		return answer;
	}
	
	/**
	 * Checks whether a response message reports an error.
	 * 
	 * @param source	Response message
	 * @return true if the XML root element has an error child, false otherwise
	 * @throws JDOMException
	 * @throws IOException
	 */
	private boolean isError(String source) throws JDOMException, IOException {
		SAXBuilder sxb = new SAXBuilder();
		org.jdom.Document document;
		document = sxb.build(new StringReader(source));
		org.jdom.Element xml = document.getRootElement();
		
		if (xml.getChild("error") != null) {
			return true;
		}
		else {
			return false;
		}
	}
}
