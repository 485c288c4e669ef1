package edu.normerix.aits.uidining.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import edu.normerix.aits.billing.engine.BillingBundle;
import edu.normerix.aits.billing.tasks.CustomUnstoreTask;
import edu.normerix.aits.billing.utils.BillingUtils;
import edu.normerix.aits.billing.utils.Constants;
import edu.normerix.aits.billing.utils.ErrorDialog;
import edu.normerix.aits.billing.utils.LoadingDialog;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;

/**
 * This activity deletes a stored credit card.
 */
public class DeleteCreditCardActivity extends AppCompatActivity implements
        LoadingDialog.LoadingDialogListener, ErrorDialog.ErrorDialogListener,
        NetworkErrorDialog.NetworkErrorDialogListener {
    /**
     * The engine id is passed to BillingBundle.setEngine. The string constants are the dialog tags
     * given to BillingUtils.showDialog.
     */
    public static final int ENGINE_TCLINK = 1;
    public static final String LOADING_DIALOG = "loading_dialog";
    public static final String INVALID_CREDENTIALS_DIALOG = "invalid_credentials_dialog";
    public static final String GENERIC_ERROR_DIALOG = "generic_error_dialog";
    public static final String NETWORK_ERROR_DIALOG = "network_error_dialog";

    private String billingId;
    private String ccName;

    private CustomUnstoreTask mUnstoreTask;

    /**
     * The onCreate method initializes the activity to the saved state.
     *
     * @param savedInstanceState Bundle containing the activity's saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("DeleteCreditCard", "onCreate");

        // Get the arguments passed in the intent.

        this.billingId = getIntent().getStringExtra("billingId");
        // Both extras are passed to the billing bundle as received, including null when absent.
        this.ccName = getIntent().getStringExtra("ccName");

        // set up BillingBundle
        BillingBundle billingBundle = new BillingBundle();
        billingBundle.setVerbose(true);
        billingBundle.setCreditCard(ccName);

        billingBundle.setBillingId(billingId);
        billingBundle.setEngine(ENGINE_TCLINK);

        // execute the unstore task
        mUnstoreTask = new CustomUnstoreTask(mHandler, this, this, billingBundle);
        // The unstore starts as soon as the activity is created, without any layout. The user only
        // sees the dialogs and the result.
        mUnstoreTask.execute();

    }

    /**
     * Handler, which receives messages from the tasks, which were started from this activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        /**
         * Receives a message from the task and handles it correspondingly.
         * UNSTORE_APPROVED means the card was removed; each UNSTORE_ failure shows an error dialog.
         *
         * @param msg Message sent from the task.
         */
        @Override
        public void handleMessage(Message msg) {

            // UNSTORE_APPROVED is success and returns the card name this activity was launched with.
            if (msg.what == Constants.UNSTORE_APPROVED) {
                // Success.  Return the card name.
                Intent result = new Intent();
                result.putExtra("ccName", ccName);
                setResult(RESULT_OK, result);
                finish();
            }
            // Else something went wrong so show the error dialog.
            else if (msg.what == Constants.UNSTORE_DECLINED ||
                    msg.what == Constants.UNSTORE_FAILED_GENERIC_ERROR ||
                    msg.what == Constants.UNSTORE_FAILED_NETWORK_ERROR) {

                if (msg.what == Constants.UNSTORE_DECLINED) {
                    BillingUtils.showDialog(DeleteCreditCardActivity.this, DeleteCreditCardActivity.this, INVALID_CREDENTIALS_DIALOG);
                } else if (msg.what == Constants.UNSTORE_FAILED_GENERIC_ERROR) {
                    BillingUtils.showDialog(DeleteCreditCardActivity.this, DeleteCreditCardActivity.this, GENERIC_ERROR_DIALOG);
                } else if (msg.what == Constants.UNSTORE_FAILED_NETWORK_ERROR) {
                    BillingUtils.showDialog(DeleteCreditCardActivity.this, DeleteCreditCardActivity.this, NETWORK_ERROR_DIALOG);
                }

                // All three error codes end with RESULT_CANCELED right after the dialog is
                // requested. Any other code is ignored, and the activity stays open.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };


    /**
     * cancel(false) does not interrupt a running background step. Clearing the field makes a
     * second cancel a no-op.
     */
    @Override
    public void onLoadingDialogCancelled(DialogFragment dialog) {
        // When loading dialog cancelled cancel the unstore task.
        if (mUnstoreTask != null && mUnstoreTask.getStatus() != AsyncTask.Status.FINISHED) {
            mUnstoreTask.cancel(false);
            mUnstoreTask = null;
        }
    }

    /**
     * The result is already set before an error dialog can be answered, so the dialog callbacks
     * have nothing to do.
     */
    @Override
    public void onErrorDialogPositiveClick(DialogFragment dialog, String tag) {

    }

    @Override
    public void onErrorDialogNegativeClick(DialogFragment dialog, String tag) {

    }

    @Override
    public void onNetworkErrorDialogPositiveClick(DialogFragment dialog) {
    }

    @Override
    public void onNetworkErrorDialogNegativeClick(DialogFragment dialog) {
    }

    @Override
    public void onNetworkErrorDialogCancelled(DialogFragment dialog) {
    }

    @Override
    public void onErrorDialogCancelled(DialogFragment dialog, String tag) {

    }
}
