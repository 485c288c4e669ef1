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
 * This Task handles the processing of a Credit operation.
 *
 */
public class CreditTask extends AsyncTask<Void, Void, Integer>
        implements Constants {

    private BillingBundle mBundle;
    private BillingResponse mResponse;
    private Handler mHandler;

    /**
     * Default constructor. <br>
     * Calls alternate constructor with a null message handler
     */
    public CreditTask() {
        this(null);
    }

    /**
     * Alternate constructor allows specifying which Handler to send the response. <br>
     * Calls alternate constructor with a newly created BillingBundle instance
     *
     * @param handler
     *            the message handler to post the response to
     */
    public CreditTask(Handler handler) {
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
    public CreditTask(Handler handler, BillingBundle bundle) {
        mHandler = handler;
        mBundle = bundle;
        mResponse = new BillingResponse();
    }

    /**
     * Runs off the UI thread. A null bundle returns CREDIT_DECLINED before any engine lookup. Only
     * the two-argument constructor can leave the bundle null, since the others supply a new
     * BillingBundle.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        if (mBundle == null) {
            return CREDIT_DECLINED;
        }

        // The engine writes into mResponse, and its return value becomes the result code. An
        // IOException is logged using the bundle's verbose flag and mapped to
        // CREDIT_FAILED_NETWORK_ERROR; other exceptions are not caught here.
        try {
            return AbstractEngine.getEngine(mBundle.getEngine()).processCredit(
                    mBundle, mResponse);

        } catch (IOException e) {
            BillingUtils.LogMessage(e.getMessage(), mBundle.getVerbose());
            return CREDIT_FAILED_NETWORK_ERROR;
        }
    }

    /**
     * Runs on the UI thread. With no handler the result is dropped. Otherwise the code goes in
     * what and the response in obj.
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
