package edu.normerix.aits.billing.engine.tclink;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Object representing a response from TCLink related to an approved billing transaction.
 * Used for parsing and holding data returned by TrustCommerce
 *
 */
public class TCApprovedResponse implements TCConstants {

	private String mStatus;
	
	private int mAuthcode;
	
	public String mAuthcodeString = "";
	
	private String mTransId;
	private int mAvs;
	private String mBillingId;
	
	private static final String STATUS = "status";
	private static final String AUTHCODE = "authcode";
	private static final String TRANSID = "transid";
	private static final String AVS = "avs";
	private static final String BILLINGID = "billingid";
	
	/**
	 * Construct a TCApprovedResponse.
	 * @param response	A String representation of the HTTP body
	 * @param type		specifies whether the response is in XML or delimited format
	 * @throws JDOMException
	 * @throws IOException
	 */
	public TCApprovedResponse(String response, String type) throws JDOMException, IOException {
		// A type other than XML or DELIMITED leaves every field at its default, with no exception.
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

		// The billingid element is optional and its absence is swallowed. Status, authcode,
		// transid and avs are all required here.
		try {
			mBillingId = rootNode.getChild(BILLINGID).getValue();	
		} catch (Exception e) {}
		mStatus = rootNode.getChild(STATUS).getValue();
		// In XML a non-numeric authcode or avs throws NumberFormatException out of the
		// constructor, unlike the delimited path.
		mAuthcode = Integer.valueOf(rootNode.getChild(AUTHCODE).getValue());
		mTransId = rootNode.getChild(TRANSID).getValue();
		mAvs = Integer.valueOf(rootNode.getChild(AVS).getValue());
	}
	
	/**
	 * 	When parsing a response from TCLink delimited key=value ,
	 *  this method parses the response into this object.
	 * @param response	TCLink response in delimited format
	 */
	private void parseDelimited(String response) {
		mBillingId = parseValue(BILLINGID, response);	
		mStatus = parseValue(STATUS, response);
		// A missing authcode passes null to Integer.valueOf, which also throws
		// NumberFormatException. Both missing and non-numeric codes therefore become -1.
		try {
			mAuthcode = Integer.valueOf(parseValue(AUTHCODE, response));
		}
		catch (NumberFormatException e) {
			// non-numeric or missing auth code
			mAuthcode = -1;
		}
		// The raw text is kept so a non-numeric code is still available; it is null if absent. In
		// the XML path it stays "".
		mAuthcodeString = parseValue(AUTHCODE, response);
		mTransId = parseValue(TRANSID, response);
		// On failure mAvs keeps its default of 0.
		try {
			mAvs = Integer.valueOf(parseValue(AVS, response));
		}
		catch (NumberFormatException e) {
		}
	}
	
	/** 
	 * Parses a delimited response to get the single key value pair
	 * @param key	The key from the key-value pair
	 * @param response	The response being parsed
	 * @return isolated String value of the key
	 */
	private String parseValue (String key, String response) {
		String value = null;
		// For example, "status=approved authcode=123456 avs=0" gives "123456" for AUTHCODE, and
		// null for a key that is absent.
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
	public int getAuthcode() {
		return mAuthcode;
	}
	public void setAuthcode(int authcode) {
		this.mAuthcode = authcode;
	}

	public String getTransId() {
		return mTransId;
	}
	public void setTransId(String transId) {
		this.mTransId = transId;
	}
	public int getAvs() {
		return mAvs;
	}
	public void setAvs(int avs) {
		this.mAvs = avs;
	}
	public String getBillingId() {
		return mBillingId;
	}
	public void setBillingId(String billingId) {
		this.mBillingId = billingId;
	}
	
	public String toString() {
		return mBillingId + " " + mStatus + " " + mAuthcode + " " + mTransId + " " + mAvs; 
	}
}
