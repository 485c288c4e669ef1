/*
 * Runs an eligibility check off the main thread. The constructor stores a user's UIN, names,
 * email, a Context and a Handler. doInBackground builds a GET URL through determineURL, fetches it
 * with HTTPUtils.performRESTRequest, and maps the UserInfo JSON to one of the status constants.
 * onPostExecute then passes that code to the Handler as Message.what, with the Context as obj. The
 * static lastAccountStatus is overwritten by each parse that reaches the AccountStatus field.
 */
package edu.normerix.aits.uidining.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import edu.normerix.aits.uidining.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckFullEligibilityTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext;
	private Handler mHandler;

	/**
	 * Shared by all instances; it keeps its previous value when a request or parse fails before
	 * AccountStatus is read.
	 */
	public static String lastAccountStatus = "";

	private String m_uin;
	private String m_firstName;
	private String m_lastName;
	private String m_email;

	/**
	 * These codes arrive as Message.what, so the Handler must switch on these values.
	 */
	public static final int BAD_EMAIL_ADDRESS = 3;
	public static final int ILLINI_CASH_INELIGIBLE = 2;
	public static final int ILLINI_CASH_ELIGIBLE = 1;
	public static final int DECISION_RECEIVED = 0;
	public static final int ERROR = -1;

	public CheckFullEligibilityTask(String UIN, String firstName, String lastName, String email, Context context, Handler handler) {
		this.m_uin = UIN;
		this.m_firstName = firstName;
		this.m_lastName = lastName;
		this.m_email = email;
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		String url_toCall = determineURL();
		URL url = null;
		try {
			url = new URL(url_toCall);
		} catch (MalformedURLException me) {
			me.printStackTrace();
		}

		String s = null;
		String illiniCashEligible = null;
		int eligibilityStatus = -1;
		try {
			// Only the path: the query and the response carry the user's details and the key.
			Log.v("CheckEligibilityTask", "url\n" + url.getPath());
			s = HTTPUtils.performRESTRequest(url);
			Log.v("CheckEligibilityTask", "response:\n" + s.length() + " characters");
			// A response without a UserInfo object, or missing any field read below, throws
			// JSONException and yields DECISION_RECEIVED.
			JSONObject sTreeRoot = new JSONObject(s).getJSONObject("UserInfo");

			illiniCashEligible = sTreeRoot.getString("IlliniCashEligible"); // isEligible
			lastAccountStatus = sTreeRoot.getString("AccountStatus");

			Log.v("CheckEligibilityTask", "illiniCashEligible:\t" + illiniCashEligible);
			Log.v("CheckEligibilityTask", "lastAccountStatus:\t" + lastAccountStatus);

			// Exact, case-sensitive match, so "true" counts as ineligible. EmailStatus is read
			// only here: "True" with an empty status gives 1, and "True" with any text gives 3.
			if ("True".equals(illiniCashEligible)) { // illini cash eligible
				String emailStatus = sTreeRoot.getString("EmailStatus");
				if ("".equals(emailStatus)) {
					eligibilityStatus = ILLINI_CASH_ELIGIBLE;
				} else {
					eligibilityStatus = BAD_EMAIL_ADDRESS;
				}
			} else { // not illini cash eligible
				eligibilityStatus = ILLINI_CASH_INELIGIBLE;
			}

		} catch (IOException e) {
			e.printStackTrace();
			// A network failure is reported as -1.
			eligibilityStatus = ERROR;
		} catch (JSONException ex) {
			ex.printStackTrace();
			eligibilityStatus = DECISION_RECEIVED;
		}

		return eligibilityStatus;
	}

	// Overload with Integer[]; not the AsyncTask progress callback, which takes Void...
	protected void onProgressUpdate(Integer[] values) {
		Log.v("onProgressUpdate", String.valueOf(values[0]));
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.v("onPostExecute", String.valueOf(result));

		// Runs on the UI thread after doInBackground. obtainMessage binds the message to this
		// Handler, so sendMessage delivers it to its handleMessage.
		Message msg = mHandler.obtainMessage();
		msg.what = result;
		msg.obj = mContext;
		mHandler.sendMessage(msg);
	}

	private String determineURL() {
		StringBuilder sb = new StringBuilder();

		sb.append("https://dining.example/MobileDining2/WebService/MyBalances.asmx/CheckFullEligibility");
		sb.append("?k=YOUR_API_KEY");
		// Each user value is percent-encoded in UTF-8, so characters such as spaces, ampersands or
		// plus signs don't break the query; "a+b@x" becomes "a%2Bb%40x".
		sb.append("&uin=" + encode(m_uin));
		sb.append("&firstName=" + encode(m_firstName));
		sb.append("&lastName=" + encode(m_lastName));
		sb.append("&email=" + encode(m_email));
		sb.append("&os=android");
		// Reads the bundle string resource, so mContext must be non-null when doInBackground
		// starts.
		sb.append("&appVersion=" + mContext.getString(R.string.bundle));

		return sb.toString();
	}

	// Encodes a query parameter value; null is sent as "null"
	static String encode(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this fallback to the raw text is not expected
			// to run.
			return text;
		}
	}
}
