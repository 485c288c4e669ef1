/*
 * Runs a two-step card payment for an amount passed in the launching intent. Pay Now sends a
 * preauthorization for the selected saved card. On approval, mPreauthHandler starts a
 * process-transaction request. mProcessTransactionHandler then either finishes with RESULT_OK and
 * the server response, or stores error details in mProcessTransactionResponse and shows an error
 * dialog that can read them through processTransactionErrorData. If no user id is supplied, or the
 * user has no saved cards, the activity first opens AddCreditCardActivity and selects the card it
 * returns.
 */
package edu.normerix.aits.uidining.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import edu.normerix.aits.billing.engine.BillingBundle;
import edu.normerix.aits.billing.engine.BillingResponse;
import edu.normerix.aits.billing.engine.tclink.TCBadDataResponse;
import edu.normerix.aits.billing.tasks.CustomPreauthTask;
import edu.normerix.aits.billing.utils.BillingUtils;
import edu.normerix.aits.billing.utils.ErrorDialog;
import edu.normerix.aits.billing.utils.LoadingDialog;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.billing.wallet.FullWallet;
import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.CardItem;
import edu.normerix.aits.uidining.adapter.CardVault;
import edu.normerix.aits.uidining.adapter.CardVaultException;
import edu.normerix.aits.uidining.fragment.CardListFragment;
import edu.normerix.aits.uidining.utils.ProcessTransactionTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCheckoutActivity extends AppCompatActivity implements LoadingDialog.LoadingDialogListener, ErrorDialog.ErrorDialogListener,
        NetworkErrorDialog.NetworkErrorDialogListener {
    /**
     * These tags name the dialogs shown through BillingUtils.showDialog, and the listener
     * callbacks below receive the same tag.
     */
    public static final String LOADING_DIALOG = "loading_dialog";
    public final static String GENERIC_ERROR_DIALOG = "generic_error_dialog";
    public final static String NETWORK_ERROR_DIALOG = "network_error_dialog";
    public final static String INVALID_CREDENTIALS_DIALOG = "invalid_credentials_dialog";
    public static final String PROCESS_TRANSACTION_ERROR_DIALOG = "PROCESS_TRANSACTION_ERROR_DIALOG";
    /**
     * Request code for AddCreditCardActivity, checked again in onActivityResult; EMAIL_RETURN only
     * triggers a log line there.
     */
    private static final int ADD_CC = 0;
    private static final int EMAIL_RETURN = 1;
    public static final int ENGINE_TCLINK = 1;

    private CardListFragment mCardListFragment;

    private Button mPayNowButton;
    private TextView mPaymentTextView;
    private TextView mSelectedCardTextView;
    private CardItem mSelectedCard;
    /**
     * Set from the intent extra "paymentAmount", or -1 when that extra is absent, which displays
     * as "-1.00".
     */
    private double mPaymentAmount;
    private String mAuthcodeString;
    private String mEmailAddress;

    private int mAuthCode;
    private String mTransId;

    /**
     * Filled only when a preauth failure (what 26) carries a TCBadDataResponse, holding its error,
     * offenders and status strings.
     */
    private Bundle mVerifyAndStoreResponse;
    /**
     * Holds the last process-transaction outcome: the raw result bundle, or a bundle this activity
     * built with an "error", "data_and_error" or "Error Message" key. It stays null until a result
     * arrives.
     */
    private Bundle mProcessTransactionResponse;

    private CustomPreauthTask mPreauthTask;
    private ProcessTransactionTask mProcessTransactionTask;

    private String mUin;
    private String mFirstName;
    private String mLastName;
    private String mUserId;

    private ProgressDialog mProgressDialog;

    /**
     * The handler is created during field initialization, so it binds to the creating thread's
     * looper and the preauth task's results run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mPreauthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 24 is the only path that goes on to charge: it builds a ProcessTransactionTask
            // with action "Approve" from the transaction id and auth code string of the preauth
            // response.
            if (msg.what == 24) {
                BillingResponse response = (BillingResponse) msg.obj;
                String transId = response.getTransId();
                mTransId = transId;

                mAuthCode = response.getAuthCode();
                mAuthcodeString = response.mAuthcodeString;
                // last four digits of the selected card
                String cardText = mSelectedCardTextView.getText().toString();
                // Takes the last four characters of the displayed card title, which
                // setSelectedCard set, so the title must end with the card's last four digits; a
                // title shorter than four characters throws here. Example: "Visa 1234" gives
                // "1234".
                String ccNumber = cardText.substring(cardText.length() - 4);
                mProcessTransactionTask = new ProcessTransactionTask(mUin, mFirstName, mLastName, transId,
                        "Approve", ccNumber, "" + mAuthcodeString, String.format("%.2f", mPaymentAmount), mEmailAddress, mProcessTransactionHandler);
                // The progress dialog must exist before the task runs, because
                // mProcessTransactionHandler dismisses it unconditionally when the result arrives.
                mProgressDialog = ProgressDialog.show(MyCheckoutActivity.this, "Processing transaction...", "Please wait...", true);
                mProcessTransactionTask.execute();
            } else if (msg.what == 25 || msg.what == 26 || msg.what == 77) {
                if (msg.what == 25) {
                    BillingUtils.showDialog(MyCheckoutActivity.this, MyCheckoutActivity.this, INVALID_CREDENTIALS_DIALOG);
                } else if (msg.what == 26) {
                    BillingResponse response = (BillingResponse) msg.obj;
                    if (response.getError() instanceof TCBadDataResponse) {
                        TCBadDataResponse error = (TCBadDataResponse) response.getError();
                        Log.e("TCBadDataResponse", error.toString());
                        mVerifyAndStoreResponse = new Bundle();
                        mVerifyAndStoreResponse.putString("error", error.getError());
                        mVerifyAndStoreResponse.putString("offenders", error.getOffenders());
                        mVerifyAndStoreResponse.putString("status", error.getStatus());
                    }
                    BillingUtils.showDialog(MyCheckoutActivity.this, MyCheckoutActivity.this, GENERIC_ERROR_DIALOG);
                } else if (msg.what == 77) {
                    BillingUtils.showDialog(MyCheckoutActivity.this, MyCheckoutActivity.this, NETWORK_ERROR_DIALOG);
                }
            }
        }
    };


    @SuppressLint("HandlerLeak")
    private Handler mProcessTransactionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Relies on the dialog created just before the process-transaction task was executed
            // in mPreauthHandler.
            mProgressDialog.dismiss();
            // Stored first so that any unhandled what value still exposes the raw result bundle to
            // the error dialog shown at the end.
            mProcessTransactionResponse = (Bundle) msg.obj;
            if (msg.what == 0) {
                String serverResponse = mProcessTransactionResponse.getString("serverResponse");
                Log.v("ProcessTransaction", serverResponse);
                JSONObject json = null;
                String statusCode = null;
                String displayMessage = null;
                // A parse failure leaves json null. A response that parses but lacks "Status" or
                // "DisplayMessage" leaves json non-null but statusCode null. That case falls into
                // the non-success branch below with a possibly null message.
                try {
                    json = new JSONObject(serverResponse);
                    statusCode = json.getString("Status");
                    displayMessage = json.getString("DisplayMessage");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    // Writing "0".equals(...) keeps a null statusCode from throwing. Only status
                    // "0" counts as success, and it returns early so no error dialog is shown.
                    if ("0".equals(statusCode)) {
                        Toast.makeText(MyCheckoutActivity.this, "Transaction Processed " + serverResponse, Toast.LENGTH_LONG);
                        Intent intent = new Intent();
                        intent.putExtra("response", serverResponse);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    } else {
                        Log.e("ProcessTransaction/stat", "msg: " + msg);
                        mProcessTransactionResponse = new Bundle();
                        mProcessTransactionResponse.putString("error", displayMessage);
                    }
                } else {
                    Log.e("ProcessTransaction/resp", "msg: " + msg);
                    mProcessTransactionResponse = new Bundle();
                    mProcessTransactionResponse.putString("data_and_error", msg + "");
                }
            } else if (msg.what == -1) {
                Log.e("ProcessTransaction/what", "msg: " + msg);
                mProcessTransactionResponse = new Bundle();
                mProcessTransactionResponse.putString("Error Message", msg + "");
            }
            // Reached for every outcome except status "0": a non-zero status, an unparsable
            // response, what -1 and any other what value.
            BillingUtils.showDialog(MyCheckoutActivity.this, MyCheckoutActivity.this, PROCESS_TRANSACTION_ERROR_DIALOG);
            Toast.makeText(MyCheckoutActivity.this, "Transaction NOT PROCESSED ", Toast.LENGTH_LONG);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_activity_checkout);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle(R.string.checkout_title);

        mCardListFragment = (CardListFragment) getFragmentManager().findFragmentById(R.id.card_list_fragment_id);

        mPaymentTextView = findViewById(R.id.paymentTextView);
        mPaymentAmount = getIntent().getDoubleExtra("paymentAmount", -1);
        mEmailAddress = getIntent().getStringExtra("emailAddress");
        mUin = getIntent().getStringExtra("uin");
        mFirstName = getIntent().getStringExtra("firstName");
        mLastName = getIntent().getStringExtra("lastName");
        mUserId = getIntent().getStringExtra("userId");

        mPaymentTextView.setText(String.format("%.2f", mPaymentAmount));

        mSelectedCardTextView = findViewById(R.id.selectedCardTextView);
        mPayNowButton = findViewById(R.id.payNowButton);
        mPayNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a card is selected; setSelectedCard also disables the
                // button while no card is selected.
                if (mSelectedCard != null) {
                    BillingBundle bundle = new BillingBundle();
                    bundle.setVerbose(true);
                    bundle.setName(mUin);
                    bundle.setAmount(String.valueOf(mPaymentAmount));
                    bundle.setBillingId(mSelectedCard.billingId);
                    // The preauth task reports its outcome back as messages to mPreauthHandler.
                    mPreauthTask = new CustomPreauthTask(mPreauthHandler, MyCheckoutActivity.this, MyCheckoutActivity.this, bundle);
                    mPreauthTask.execute();
                }
            }
        });

        // With a user id, exactly one saved card is auto-selected and zero saved cards forces the
        // add-card screen. With more than one, nothing is selected here.
        if (mUserId != null) {
            int savedCards = mCardListFragment.getSavedCards();
            if (savedCards == 1) {
                setSelectedCard(mCardListFragment.mItems.get(0));
            }

            if (savedCards == 0) {
                Intent i = new Intent(this, AddCreditCardActivity.class);
                i.putExtra("uin", mUin);
                startActivityForResult(i, ADD_CC);
            }
        } else {
            // With no user id, stored cards are cleared before the add-card screen opens, so only
            // the newly added card can be used.
            mCardListFragment.deleteAllCards();
            Intent i = new Intent(this, AddCreditCardActivity.class);
            i.putExtra("uin", mUin);
            startActivityForResult(i, ADD_CC);
        }
    }

    private void updateCardList() {
        if (mCardListFragment.mItems != null && mCardListFragment.mItems.size() - 1 == 1) {
            setSelectedCard(mCardListFragment.mItems.get(0));
        }
    }

    /**
     * Passing null shows "None" and disables Pay Now; a non-null card shows its title and enables
     * it.
     */
    public void setSelectedCard(CardItem card) {
        mSelectedCard = card;
        if (card != null) {
            mSelectedCardTextView.setText(card.title);
            mPayNowButton.setEnabled(true);
        } else {
            mSelectedCardTextView.setText("None");
            mPayNowButton.setEnabled(false);
        }
    }

    public Bundle processTransactionErrorData() {
        return mProcessTransactionResponse;
    }

    @Override
    public void onErrorDialogPositiveClick(DialogFragment dialog, String tag) {

    }

    @Override
    public void onErrorDialogNegativeClick(DialogFragment dialog, String tag) {

    }

    /**
     * cancel(false) does not interrupt work already running. Clearing the field lets a later Pay
     * Now click create a fresh task.
     */
    @Override
    public void onLoadingDialogCancelled(DialogFragment dialog) {
        if (mPreauthTask != null && mPreauthTask.getStatus() != AsyncTask.Status.FINISHED) {
            mPreauthTask.cancel(false);
            mPreauthTask = null;
        }
    }

    @Override
    public void onErrorDialogCancelled(DialogFragment dialog, String tag) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EMAIL_RETURN) {
            Log.v("AddIlliniCash", "Back from email.");
        }
        if (requestCode == ADD_CC) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(MyCheckoutActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_OK) {
                // The new card is saved in this activity's private preferences under mUserId. The
                // list is then refreshed, and the stored item is looked up by the wallet's proxy
                // card PAN so it becomes the selection.
                FullWallet fullWallet = data.getParcelableExtra("EXTRA_CUSTOM_FULL_WALLET");
                if (fullWallet != null) {
                    try {
                        CardVault.addCard(fullWallet, mUserId, getPreferences(MODE_PRIVATE));
                        Toast.makeText(MyCheckoutActivity.this, "New card added.", Toast.LENGTH_SHORT).show();
                        mCardListFragment.getSavedCards();
                        setSelectedCard(CardVault.getCardItem(fullWallet.getProxyCard().getPan(), mUserId, getPreferences(MODE_PRIVATE)));
                    } catch (CardVaultException e) {
                        e.printStackTrace();
                        // A vault failure leaves the previous selection unchanged.
                        Toast.makeText(MyCheckoutActivity.this, "Error adding card.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MyCheckoutActivity.this, "Operation Cancelled", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(MyCheckoutActivity.this, "Couldn't add card", Toast.LENGTH_LONG).show();
            }
        }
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

    public String getUserNetId() {
        return mUserId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Going back without calling setResult returns RESULT_CANCELED to the caller.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
