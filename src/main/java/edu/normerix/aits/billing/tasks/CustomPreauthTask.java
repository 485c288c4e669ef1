package edu.normerix.aits.billing.tasks;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import edu.normerix.aits.billing.engine.BillingBundle;
import edu.normerix.aits.billing.utils.BillingUtils;

/**
 * This Task handles the processing of a Preauth operation and provides
 * user feedback via a progress dialog.
 * 
 * See {@link PreauthTask} for implementation details.
 * 
 *
 */
public class CustomPreauthTask extends PreauthTask {

    private Context mContext;
    private AppCompatActivity mActivity;
    
    /**
     * Main constructor allows specifying which Handler to send the
     * response and the BillingBundle instance to process.
     * 
     * Also allows specifying which parent's Context
     * to use.
     * 
     * @param handler the message handler to post the response to
     * @param context the Context to use 
     * @param activity the Activity to use 
     * @param bundle the data to process
     */
    public CustomPreauthTask(Handler handler, Context context, AppCompatActivity activity, BillingBundle bundle) {
        super(handler, bundle);
        mContext = context;
        mActivity = activity;
    }

    /**
     * Shown on the UI thread before doInBackground starts. The tag must match the one later passed
     * to dismissDialog.
     */
    @Override
    protected void onPreExecute() {
        BillingUtils.showDialog(mContext, mActivity, LOADING_DIALOG);
    }

    /**
     * The dialog is dismissed before the result is forwarded, so the handler gets its message only
     * after dismissal was requested.
     */
    @Override
    protected void onPostExecute(Integer result) {
        BillingUtils.dismissDialog(mActivity, LOADING_DIALOG);
        super.onPostExecute(result);
    }
    
    /**
     * A cancelled task gets this call instead of onPostExecute, so the dialog must be closed here
     * as well. No message reaches the handler.
     */
    @Override
    protected void onCancelled() {
        BillingUtils.dismissDialog(mActivity, LOADING_DIALOG);
    }
}
