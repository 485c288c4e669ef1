/*
 * Shared string keys and values for building TrustCommerce requests and reading their responses.
 * The response classes implement it to get XML and DELIMITED, and they redeclare STATUS, TRANSID
 * and BILLINGID privately with equal values.
 */
package edu.normerix.aits.billing.engine.tclink;

/**
 * A Constants interface specifically related to TCLink
 *
 */
public interface TCConstants {
	// Return status
	static final String STATUS = "status";
	/**
	 * Status values the gateway returns; this package has one response class per value.
	 */
	static final String ACCEPTED = "accepted";
	static final String APPROVED = "approved";
	static final String DECLINED = "declined";
	static final String BADDATA = "baddata";
	static final String ERROR = "error";

	// TrustCommerce IDs
	static final String APPID = "YOUR_APP_ID";

	static final String PAYMENT_WEBSERVICE_URL = "https://vault.trustcommerce.com/trusteeapi/payment.php";
	static final String GENERATE_TOKEN_WEBSERVICE_URL = "https://webservices.example/financeWS/cc/token/";
	static final String GENERATE_INTERNAL_TOKEN_WEBSERVICE_URL = "https://webservices.example/aitsWS/security/generateDataToken";
	static final String COMPLETE_WEBSERVICE_URL = "https://webservices.example/financeWS/cc/complete/";

	// Billing Types possibilities
	static final String ADDRESS_AND_ZIP = "address1 and zip";

	// FORMAT OF TRANSACTION
	static final String DELIMITED = "delimited";
	/**
	 * Format names compared with equals in each response constructor; JSON matches neither branch,
	 * so such a response is left unparsed with its fields at their defaults.
	 */
	static final String XML = "xml";
	static final String JSON = "json";

	// Request and response field names
	static final String STORE = "store";
	static final String BILLINGID = "billingid";
	static final String AMOUNT = "amount";
	static final String ACTION = "action";
	static final String TOKEN = "token";
	static final String CC = "cc";
	static final String EXP = "exp";
	static final String CVV = "cvv";
	static final String TRANSID = "transid";

	static final String RETURNURL = "returnurl";
}
