package edu.normerix.aits.billing.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import edu.normerix.aits.billing.engine.AbstractEngine;
import edu.normerix.aits.billing.engine.BillingBundle;
import edu.normerix.aits.billing.engine.BillingResponse;
import edu.normerix.aits.billing.utils.BillingUtils;
import edu.normerix.aits.billing.utils.Constants;

import java.io.IOException;

/**
 * This Task handles the processing of an UpdateCard operation.
 * 
 * 
 */
public class UpdateCardTask extends AsyncTask<Void, Void, Integer> implements Constants {

	private BillingBundle mBundle;
	private BillingResponse mResponse;
	private Handler mHandler;

	/**
	 * Default constructor. <br>
	 * Calls alternate constructor with a null message handler
	 */
	public UpdateCardTask() {
		this(null);
	}

	/**
	 * Alternate constructor allows specifying which Handler to send the
	 * response. <br>
	 * Calls alternate constructor with a newly created BillingBundle instance
	 * 
	 * @param handler
	 *            the message handler to post the response to
	 */
	public UpdateCardTask(Handler handler) {
		this(handler, new BillingBundle());
	}

	/**
	 * Main constructor allows specifying which Handler to send the response and
	 * the BillingBundle instance to process.
	 * 
	 * @param handler
	 *            the message handler to post the response to
	 * @param bundle
	 *            the data to process
	 */
	public UpdateCardTask(Handler handler, BillingBundle bundle) {
		mHandler = handler;
		mBundle = bundle;
		// Created up front so the engine always has a response to fill and the handler never
		// receives a null obj.
		mResponse = new BillingResponse();
	}

	/**
	 * Runs off the UI thread. A null bundle returns UPDATE_DECLINED without touching any engine.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		if (mBundle == null) {
			return UPDATE_DECLINED;
		}

		// The engine fills mResponse, and its return value is the result code. An IOException is
		// logged per the bundle's verbose flag and mapped to UPDATE_FAILED_NETWORK_ERROR.
		// Other exceptions propagate.
		try {
			return AbstractEngine.getEngine(mBundle.getEngine()).updateCard(mBundle, mResponse);
		} catch (IOException e) {
			BillingUtils.LogMessage(e.getMessage(), mBundle.getVerbose());
			return UPDATE_FAILED_NETWORK_ERROR;
		}
	}

	/**
	 * Runs on the UI thread. Without a handler the result is discarded.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		if (mHandler == null) {
			return;
		}

		Message msg = mHandler.obtainMessage();
		msg.what = result;
		msg.obj = mResponse;

		mHandler.sendMessage(msg);
	}
}
