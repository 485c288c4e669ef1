package edu.normerix.aits.billing.engine.tclink;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Object representing a response from TCLink related to an accepted billing transaction.
 * Used for parsing and holding data returned by TrustCommerce
 *
 */
public class TCAcceptedResponse implements TCConstants {

	private String mStatus;
	private String mTransId;
	private String mBillingId;
	
	private static final String STATUS = "status";
	private static final String TRANSID = "transid";
	private static final String BILLINGID = "billingid";
	
	/**
	 * Construct a TCAcceptedResponse.
	 * @param response	A String representation of the HTTP body
	 * @param type		specifies whether the response is in XML or delimited format
	 * @throws JDOMException
	 * @throws IOException
	 */
	public TCAcceptedResponse(String response, String type) throws JDOMException, IOException {
		// A type other than XML or DELIMITED leaves every field null, with no exception.
		if (type.equals(XML)) {
			parseXML(response);
		} else if (type.equals(DELIMITED)) {
			parseDelimited(response);
		}
	}
	
	/**
	 * If parsing an XML response, parse all the elements into this object.
	 * @param response	A String representation of the HTTP body
	 * @throws JDOMException
	 * @throws IOException
	 */
	private void parseXML(String response) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		// External entities are turned off so parsing the response body cannot pull in outside
		// resources.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(new StringReader(response));
		Element rootNode = doc.getRootElement();

		// The billingid element is optional: when it is absent, getChild returns null and the
		// resulting exception is swallowed, leaving the field null. Status and transid are
		// required, and a missing one throws out of the constructor.
		try {
			mBillingId = rootNode.getChild(BILLINGID).getValue();	
		} catch (Exception e) {}
		mStatus = rootNode.getChild(STATUS).getValue();
		mTransId = rootNode.getChild(TRANSID).getValue();
	}
	
	/**
	 * 	When parsing a response from TCLink delimited key=value ,
	 *  this method parses the response into this object.
	 * @param response	TCLink response in delimited format
	 */
	private void parseDelimited(String response) {
		mBillingId = parseValue(BILLINGID, response);	
		mStatus = parseValue(STATUS, response);
		mTransId = parseValue(TRANSID, response);
	
	}
	
	/** 
	 * Parses a delimited response to get the single key value pair
	 * @param key	The key from the key-value pair
	 * @param response	The response being parsed
	 * @return isolated String value of the key
	 */
	private String parseValue (String key, String response) {
		String value = null;
		// The response is split on single spaces, and the first token starting with the key wins.
		// For example, "status=accepted transid=025-0001" gives "025-0001" for TRANSID. A key that
		// never appears yields null.
		String[] keyValue= response.split(" ");
		
		
		for (int i = 0; i < keyValue.length; i++) {
			if (keyValue[i].startsWith(key)) {
				value = keyValue[i].replace(key + "=", "");
				break;
			}
		}
		return value;
	}
	
	public String getStatus() {
		return mStatus;
	}
	public void setStatus(String status) {
		this.mStatus = status;
	}
	public String getTransId() {
		return mTransId;
	}
	public void setTransId(String transId) {
		this.mTransId = transId;
	}
	public String getBillingId() {
		return mBillingId;
	}
	public void setBillingId(String billingId) {
		this.mBillingId = billingId;
	}
	public String toString() {
		return mBillingId + " " + mStatus + "  " + mTransId; 
	}

}
