package edu.normerix.aits.billing.engine.tclink;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Object representing a response from TCLink related to a non proper parsed billing transaction.
 * Used for parsing and holding data returned by TrustCommerce
 *
 */
public class TCBadDataResponse implements TCConstants {

	private String mStatus;
	private String mError;
	private String mOffenders;
	

	private static final String STATUS = "status";
	private static final String ERROR = "error";
	private static final String OFFENDERS = "offenders";

	/**
	 * Construct a TCBadDataResponse.
	 * @param response	A String representation of the HTTP body
	 * @param type		specifies whether the response is in XML or delimited format
	 * @throws JDOMException
	 * @throws IOException
	 */
	public TCBadDataResponse(String response, String type) throws JDOMException, IOException {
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

		// All three elements are required. A missing one makes getChild return null, and the
		// exception propagates out of the constructor.
		mStatus = rootNode.getChild(STATUS).getValue();
		mError = rootNode.getChild(ERROR).getValue();
		mOffenders = rootNode.getChild(OFFENDERS).getValue();
		
	}
	
	/**
	 * 	When parsing a response from TCLink delimited key=value ,
	 *  this method parses the response into this object.
	 * @param response	TCLink response in delimited format
	 */
	private void parseDelimited(String response) {
		mStatus = parseValue(STATUS, response);
		mError = parseValue(ERROR, response);
		mOffenders = parseValue(OFFENDERS, response);
		
	}
	
	/** 
	 * Parses a delimited response to get the single key value pair
	 * @param key	The key from the key-value pair
	 * @param response	The response being parsed
	 * @return isolated String value of the key
	 */
	private String parseValue (String key, String response) {
		String value = null;
		// Tokens are split on single spaces, and the first one starting with the key wins. For
		// example, "status=baddata error=missingfields offenders=cc" gives "cc" for OFFENDERS. An
		// absent key yields null.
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
	public String getError() {
		return mError;
	}
	public void setError(String error) {
		this.mError = error;
	}
	public String getOffenders() {
		return mOffenders;
	}
	public void setOffenders(String offenders) {
		this.mOffenders = offenders;
	}
	public String toString() {
		return mStatus + " " + mError + " " + mOffenders; 
	}

}
