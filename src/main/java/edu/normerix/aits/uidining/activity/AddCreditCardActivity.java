/*
 * Checks the three fields locally, then hands a BillingBundle to CustomVerifyCardTask, which
 * reports back through mVerifyAndStoreHandler. On approval the wallet is returned with RESULT_OK
 * and the screen closes. Otherwise a dialog chosen from the result code is shown, and the form
 * stays filled for another try. A cancel of the loading dialog stops the running task, and a
 * gateway bad-data error is kept in mLastError for getLastError.
 */
package edu.normerix.aits.uidining.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import edu.normerix.aits.billing.engine.BillingBundle;
import edu.normerix.aits.billing.engine.BillingResponse;
import edu.normerix.aits.billing.engine.tclink.TCBadDataResponse;
import edu.normerix.aits.billing.tasks.CustomVerifyCardTask;
import edu.normerix.aits.billing.utils.BillingUtils;
import edu.normerix.aits.billing.utils.Constants;
import edu.normerix.aits.billing.utils.ErrorDialog;
import edu.normerix.aits.billing.utils.LoadingDialog;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.billing.wallet.FullWallet;
import edu.normerix.aits.uidining.R;

/**
 * Collects a new card (number, expiry MMYY, CVV), has the gateway verify and store it, and returns
 * the stored card, its number masked, in EXTRA_CUSTOM_FULL_WALLET. The caller saves it.
 */
public class AddCreditCardActivity extends AppCompatActivity implements Constants,
        LoadingDialog.LoadingDialogListener, ErrorDialog.ErrorDialogListener,
        NetworkErrorDialog.NetworkErrorDialogListener {

    private EditText mCardNumberEditText;
    private EditText mExpMMYYEditText;
    private EditText mCvvEditText;

    /**
     * Kept so a loading-dialog cancel can stop it, and set to null once cancelled.
     */
    private CustomVerifyCardTask mVerifyAndStoreTask;

    /**
     * The last bad-data error of the gateway, shown by ErrorDialog; null until one occurs.
     */
    private Bundle mLastError;

    @SuppressLint("HandlerLeak")
    private Handler mVerifyAndStoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BillingResponse response = (BillingResponse) msg.obj;
            if (msg.what == VERIFY_APPROVED) {
                FullWallet wallet = response.getFullWallet();
                // The number is replaced with its masked form before the wallet goes into the
                // result Intent, so the full number is not passed back from here.
                wallet.getProxyCard().setPan(MyAnonymousCheckoutActivity.maskCreditCard(wallet.getProxyCard().getPan()));
                Intent result = new Intent();
                result.putExtra(EXTRA_CUSTOM_FULL_WALLET, wallet);
                // The result is set before finish so that the caller receives RESULT_OK together
                // with the wallet.
                setResult(RESULT_OK, result);
                finish();
            } else if (msg.what == VERIFY_DECLINED) {
                BillingUtils.showDialog(AddCreditCardActivity.this, AddCreditCardActivity.this, INVALID_CREDENTIALS_DIALOG);
            } else if (msg.what == VERIFY_FAILED_GENERIC_ERROR) {
                // Only gateway bad-data errors refill mLastError; other errors show the same
                // dialog and leave mLastError as it was, null if none came before.
                if (response.getError() instanceof TCBadDataResponse) {
                    TCBadDataResponse error = (TCBadDataResponse) response.getError();
                    mLastError = new Bundle();
                    mLastError.putString("error", error.getError());
                    mLastError.putString("offenders", error.getOffenders());
                    mLastError.putString("status", error.getStatus());
                }
                BillingUtils.showDialog(AddCreditCardActivity.this, AddCreditCardActivity.this, GENERIC_ERROR_DIALOG);
            } else if (msg.what == VERIFY_FAILED_NETWORK_ERROR) {
                BillingUtils.showDialog(AddCreditCardActivity.this, AddCreditCardActivity.this, NETWORK_ERROR_DIALOG);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_credit_card_title);

        mCardNumberEditText = findViewById(R.id.creditCardNumberEditText);
        mExpMMYYEditText = findViewById(R.id.expDateEditText);
        mCvvEditText = findViewById(R.id.cvvEditText);

        findViewById(R.id.saveCardButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = mCardNumberEditText.getText().toString().trim();
                String exp = mExpMMYYEditText.getText().toString().trim();
                String cvv = mCvvEditText.getText().toString().trim();
                // Only the length is checked here: anything shorter than 4 characters, such as
                // "123", is refused.
                if (number.length() < 4) {
                    Toast.makeText(AddCreditCardActivity.this, "Bad credit card number", Toast.LENGTH_SHORT).show();
                    mCardNumberEditText.requestFocus();
                } else if (!exp.matches("(0[1-9]|1[0-2])[0-9]{2}")) {
                    Toast.makeText(AddCreditCardActivity.this, "Bad expiration date, use MMYY, no slashes", Toast.LENGTH_SHORT).show();
                    mExpMMYYEditText.requestFocus();
                } else if (cvv.length() == 0) {
                    Toast.makeText(AddCreditCardActivity.this, "Bad CVV (number on back of card)", Toast.LENGTH_SHORT).show();
                    mCvvEditText.requestFocus();
                } else {
                    BillingBundle bundle = new BillingBundle();
                    bundle.setVerbose(true);
                    bundle.setStoreCard(true);
                    bundle.setCreditCard(number);
                    // For "0726" the month is 7 and the year is 26, passed on as two digits.
                    bundle.setExpirationMonth(Integer.parseInt(exp.substring(0, 2)));
                    bundle.setExpirationYear(Integer.parseInt(exp.substring(2, 4)));
                    bundle.setCvv(cvv);
                    bundle.setEngine(ENGINE_TCLINK);
                    // Built from the "uin" extra and the bundle string; if the extra is missing,
                    // Java concatenation writes "null" in its place.
                    bundle.setName(getIntent().getStringExtra("uin") + "-" + "Android-Version-" + getString(R.string.bundle));
                    mVerifyAndStoreTask = new CustomVerifyCardTask(mVerifyAndStoreHandler, AddCreditCardActivity.this,
                            AddCreditCardActivity.this, bundle);
                    mVerifyAndStoreTask.execute();
                }
            }
        });
    }

    public Bundle getLastError() {
        return mLastError;
    }

    @Override
    public void onLoadingDialogCancelled(DialogFragment dialog) {
        // cancel(false) does not interrupt a running request, and AsyncTask then calls onCancelled
        // instead of onPostExecute. Clearing the field turns a later cancel into a no-op.
        if (mVerifyAndStoreTask != null && mVerifyAndStoreTask.getStatus() != AsyncTask.Status.FINISHED) {
            mVerifyAndStoreTask.cancel(false);
            mVerifyAndStoreTask = null;
        }
    }

    /**
     * Nothing happens on any dialog answer: the fields keep their values, so the user can correct
     * them and press save again.
     */
    @Override
    public void onErrorDialogPositiveClick(DialogFragment dialog, String tag) {
    }

    @Override
    public void onErrorDialogNegativeClick(DialogFragment dialog, String tag) {
    }

    @Override
    public void onErrorDialogCancelled(DialogFragment dialog, String tag) {
    }

    /**
     * A network error is not retried automatically; pressing save again starts a new task.
     */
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like back: no result is set, so the caller gets RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
