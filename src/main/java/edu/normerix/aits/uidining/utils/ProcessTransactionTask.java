/*
 * Builds one GET request that carries an approved card payment's details as query parameters and
 * sends it to the dining service on a background thread. The constructor only stores the values.
 * doInBackground assembles the URL through determineURL, calls HTTPUtils.performRESTRequest and
 * writes the outcome into mResponse. onPostExecute then passes that Bundle to the caller's Handler
 * on the main thread.
 */
package edu.normerix.aits.uidining.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.URL;

/**
 * Records an approved card payment with the dining service off the main thread. The handler gets
 * what 0 with a Bundle holding "serverResponse" (the service's JSON), or what -1 with a Bundle
 * holding "error" when the call fails.
 */
public class ProcessTransactionTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * This only means the service answered with HTTP 200, because performRESTRequest throws on any
	 * other status; the payment decision itself is in the returned body.
	 */
	public static final int DECISION_RECEIVED = 0;
	public static final int ERROR = -1;

	private Handler mHandler;
	/**
	 * Filled in doInBackground and sent whole as msg.obj in onPostExecute, which AsyncTask runs
	 * only after doInBackground returns. Each run sets exactly one of the two keys.
	 */
	private Bundle mResponse = new Bundle();

	private String m_uin;
	private String m_firstName;
	private String m_lastName;
	private String m_transId;
	private String m_decision;
	private String m_ccLast4;
	private String m_authCode;
	private String m_amount;
	private String m_email;

	public ProcessTransactionTask(String uin, String firstName, String lastName, String transId, String decision,
			String ccLast4, String authCode, String amount, String email, Handler handler) {
		this.m_uin = uin;
		this.m_firstName = firstName;
		this.m_lastName = lastName;
		this.m_transId = transId;
		this.m_decision = decision;
		this.m_ccLast4 = ccLast4;
		this.m_authCode = authCode;
		this.m_amount = amount;
		this.m_email = email;
		this.mHandler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// A malformed URL raises MalformedURLException, which is an IOException, so it also
			// ends up as ERROR rather than crashing the task.
			String s = HTTPUtils.performRESTRequest(new URL(determineURL()));
			Log.v("ProcessTransactionTask", "response:\n" + s);
			mResponse.putString("serverResponse", s);
			return DECISION_RECEIVED;
		} catch (IOException e) {
			e.printStackTrace();
			// The message may be null if the exception carries none, in which case "error" is
			// present but null.
			mResponse.putString("error", e.getMessage());
			return ERROR;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		Message msg = mHandler.obtainMessage();
		// The Integer result is unboxed here, so the Handler switches on 0 or -1.
		msg.what = result;
		msg.obj = mResponse;
		mHandler.sendMessage(msg);
	}

	private String determineURL() {
		StringBuilder sb = new StringBuilder();

		sb.append("https://dining.example/MobileDining2/WebService/MyBalances.asmx/ProcessTransaction");
		sb.append("?k=YOUR_API_KEY");
		// Each value passes through CheckFullEligibilityTask.encode before it is appended, and the
		// parameters keep this order in the query string.
		sb.append("&uin=" + CheckFullEligibilityTask.encode(m_uin));
		sb.append("&firstName=" + CheckFullEligibilityTask.encode(m_firstName));
		sb.append("&lastName=" + CheckFullEligibilityTask.encode(m_lastName));
		sb.append("&transId=" + CheckFullEligibilityTask.encode(m_transId));
		sb.append("&decision=" + CheckFullEligibilityTask.encode(m_decision));
		sb.append("&ccLast4=" + CheckFullEligibilityTask.encode(m_ccLast4));
		sb.append("&authCode=" + CheckFullEligibilityTask.encode(m_authCode));
		sb.append("&amount=" + CheckFullEligibilityTask.encode(m_amount));
		sb.append("&email=" + CheckFullEligibilityTask.encode(m_email));

		return sb.toString();
	}
}
