/*
 * Collects a card number, MMYY expiry and CVV, checks them locally, then runs three background
 * steps, each triggered by the previous step's handler: a verify/store call, a preauth against the
 * returned billing id, and a process-transaction call. The verify/store handler masks the returned
 * card number and starts the preauth. The preauth handler starts the process task with the card's
 * last four digits and shows a progress dialog, which the process handler dismisses. Billing
 * errors are kept in mVerifyAndStoreResponse (read through getLastError) and process results in
 * mProcessTransactionResponse. Every process outcome finishes the activity with a result for the
 * caller.
 */
package edu.normerix.aits.uidining.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import edu.normerix.aits.billing.engine.BillingBundle;
import edu.normerix.aits.billing.engine.BillingResponse;
import edu.normerix.aits.billing.engine.tclink.TCBadDataResponse;
import edu.normerix.aits.billing.tasks.CustomPreauthTask;
import edu.normerix.aits.billing.tasks.CustomVerifyCardTask;
import edu.normerix.aits.billing.utils.BillingUtils;
import edu.normerix.aits.billing.utils.ErrorDialog;
import edu.normerix.aits.billing.utils.LoadingDialog;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.billing.wallet.FullWallet;
import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.utils.ProcessTransactionTask;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that collects credit card information (CC number, exp date, cvv). When the user presses
 * the 'Pay Now' button, credit card information is sent for verification/storage. On success, we
 * preauthorize against the billing id returned from verify/store and then process the
 * transaction. The result is returned to the caller.
 */
public class MyAnonymousCheckoutActivity extends AppCompatActivity
    implements LoadingDialog.LoadingDialogListener, ErrorDialog.ErrorDialogListener,
    NetworkErrorDialog.NetworkErrorDialogListener {

  /**
   * Request code for email request.
   */
  private static final int EMAIL_RETURN = 1;

  /**
   * Engine selector put into the verify/store bundle in the Pay Now click listener.
   */
  public static final int ENGINE_TCLINK = 1;
  public static final String LOADING_DIALOG = "loading_dialog";
  public static final String INVALID_CREDENTIALS_DIALOG = "invalid_credentials_dialog";
  public static final String GENERIC_ERROR_DIALOG = "generic_error_dialog";
  public static final String NETWORK_ERROR_DIALOG = "network_error_dialog";
  /**
   * Dialog tags passed to BillingUtils.showDialog so each error dialog is shown under its own tag.
   */
  public static final String PROCESS_TRANSACTION_ERROR_DIALOG = "PROCESS_TRANSACTION_ERROR_DIALOG";

  /**
   * Task that runs the verify/store card call.
   */
  private CustomVerifyCardTask mVerifyAndStoreTask;

  /**
   * Task that runs the actual preauth call.
   */
  private CustomPreauthTask mPreauthTask;

  /**
   * Handles the verifyAndStore information.
   */
  @SuppressLint("HandlerLeak")
  private Handler mVerifyAndStoreHandler = new Handler() {
    // Dispatches on msg.what: 0 is success, 1 is invalid credentials, 2 is bad or rejected data
    // and 3 is a network failure; any other value does nothing.
    @Override
    public void handleMessage(Message msg) {
      // Stays null unless msg.obj is a BillingResponse; the success branch casts msg.obj directly
      // instead.
      BillingResponse response = null;
      if (msg.obj instanceof BillingResponse) {
        response = (BillingResponse) msg.obj;
      }
      if (msg.what == 0) {
        /*
         * SUCCESS on verifyAndStore! Fire off preauth with the billing id
         * returned from verifyAndStore.
        */

        FullWallet wallet = storeCardInfo((BillingResponse) msg.obj);

        // The preauth bundle carries only name, amount and billing id; the card itself is referred
        // to by the billing id from verify/store.
        BillingBundle bundle = new BillingBundle();
        bundle.setVerbose(true);
        // With uin "123" and the string resource "2.1", the name becomes
        // "123-Android-Version-2.1".
        bundle.setName(mUin + "-" + "Android-Version-" + getString(
            R.string.bundle));
        // String.valueOf on the double gives e.g. "12.5", not the two-decimal "12.50" form used
        // for the process task.
        bundle.setAmount(String.valueOf(mPaymentAmount));

        bundle.setBillingId(wallet.getBillingId());

        mPreauthTask = new CustomPreauthTask(mPreauthHandler, MyAnonymousCheckoutActivity.this,
            MyAnonymousCheckoutActivity.this, bundle);
        mPreauthTask.execute();
      }

      /*
       * Something went wrong with verifyAndStore, check error then show
       * relevant error.
      */

      else if (msg.what == 1 || msg.what == 2 || msg.what == 3) {
        if (msg.what == 1) {
          BillingUtils.showDialog(MyAnonymousCheckoutActivity.this, MyAnonymousCheckoutActivity.this,
              MyAnonymousCheckoutActivity.INVALID_CREDENTIALS_DIALOG);
        } else if (msg.what == 2) {

          // The error bundle is rebuilt only for a TCBadDataResponse; for other errors it keeps
          // whatever an earlier failure stored, or null.
          if (response.getError() instanceof TCBadDataResponse) {
            TCBadDataResponse errorResponse = (TCBadDataResponse) response.getError();
            Log.e(TCBadDataResponse.class.getSimpleName(), errorResponse.toString());
            mVerifyAndStoreResponse = new Bundle();
            mVerifyAndStoreResponse.putString("error", errorResponse.getError());
            mVerifyAndStoreResponse.putString("offenders", errorResponse.getOffenders());
            mVerifyAndStoreResponse.putString("status", errorResponse.getStatus());
          }

          BillingUtils.showDialog(MyAnonymousCheckoutActivity.this, MyAnonymousCheckoutActivity.this,
              MyAnonymousCheckoutActivity.GENERIC_ERROR_DIALOG);
        } else if (msg.what == 3) {
          BillingUtils.showDialog(MyAnonymousCheckoutActivity.this, MyAnonymousCheckoutActivity.this,
              MyAnonymousCheckoutActivity.NETWORK_ERROR_DIALOG);
        }
      }
    }

    // Overwrites the proxy card's PAN with its masked form, e.g. "VISA-1111", before the wallet's
    // billing id is used.
    private FullWallet storeCardInfo(BillingResponse response) {
      FullWallet wallet = response.getFullWallet();
      String ccNumber = maskCreditCard(wallet.getProxyCard().getPan());
      wallet.getProxyCard().setPan(ccNumber);
      return response.getFullWallet();
    }

    private FullWallet updateCardInfo(BillingResponse bResponse) {
      return null;
    }
  };

  /**
   * Stores the process transaction response or error data (may be null).
   */
  private Bundle mProcessTransactionResponse;

  /**
   * Stores the verify/store or preauth error data (may be null).
   */
  private Bundle mVerifyAndStoreResponse;

  /**
   * Credit card number edit text.
   */
  private EditText mCardNumberEditText;

  /**
   * Authorization code text copied from the preauth response and passed to the process task.
   */
  private String mAuthcodeString;

  /**
   * Exp date month and year edit text.
   */
  private EditText mExpMMYYEditText;

  /**
   * CVV edit text.
   */
  private EditText mCvvEditText;

  /**
   * String for transaction id.
   */
  private String mTransId;

  /**
   * Int for approval code.
   */
  private int mAuthCode;

  /**
   * Payment amount passed in by the caller.
   */
  private double mPaymentAmount;

  /**
   * Email, uin and names come from the caller's extras and are null when absent; all are handed to
   * the process task, and the uin also goes into each billing bundle's name.
   */
  private String mEmailAddress;

  private String mUin;
  private String mFirstName;

  private String mLastName;

  /**
   * Text view that displays the payment amount.
   */
  private TextView mPaymentTextView;

  /**
   * Pay now button that fires off the tasks to verify the card and begin checkout.
   */
  private Button mPayNowButton;

  /**
   * Shown just before the process task starts and dismissed first thing in the process handler.
   */
  private ProgressDialog mProgressDialog;
  private ProcessTransactionTask mProcessTransactionTask;

  //region: OnCreate

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_activity_anonymous_checkout);

    // Show action bar with up navigation.
    final ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setTitle(R.string.checkout_title);

    // Get views.
    mPaymentTextView = findViewById(R.id.paymentTextView);
    mCvvEditText = findViewById(R.id.cvvEditText);
    mCardNumberEditText = findViewById(R.id.creditCardNumberEditText);
    mExpMMYYEditText = findViewById(R.id.expDateEditText);

    // Get payment amount, email address and customer info from extras.
    mPaymentAmount = getIntent().getDoubleExtra("paymentAmount", -1.0);

    // A missing paymentAmount extra leaves the amount at -1.0, shown as "-1.00".
    mEmailAddress = getIntent().getStringExtra("emailAddress");
    mUin = getIntent().getStringExtra("uin");

    mFirstName = getIntent().getStringExtra("firstName");
    mLastName = getIntent().getStringExtra("lastName");

    // Show payment amount with two decimals.
    mPaymentTextView.setText(String.format("%.2f", mPaymentAmount));

    // Setup pay now button.
    mPayNowButton = findViewById(R.id.payNowButton);
    // Hides the keyboard, validates, then builds a verify/store bundle with storeCard set; the
    // task's result comes back through mVerifyAndStoreHandler, which drives the rest of the flow.
    mPayNowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideKeyboard(MyAnonymousCheckoutActivity.this);
        if (validateInput()) {
          BillingBundle bundle = new BillingBundle();
          bundle.setVerbose(true);
          bundle.setStoreCard(true);
          bundle.setCvv(mCvvEditText.getText().toString());
          // Both substrings depend on validateInput having accepted exactly four digits once
          // trimmed, as it checks them: "0925" gives month 9 and year 25.
          bundle.setExpirationMonth(
              Integer.parseInt(mExpMMYYEditText.getText().toString().trim().substring(0, 2)));
          bundle.setExpirationYear(
              Integer.parseInt(mExpMMYYEditText.getText().toString().trim().substring(2, 4)));
          bundle.setCreditCard(mCardNumberEditText.getText().toString());
          bundle.setEngine(ENGINE_TCLINK);
          bundle.setName(mUin + "-" + "Android-Version-" + getString(
              R.string.bundle));
          // The handler passed here receives the task's what codes 0 to 3.
          mVerifyAndStoreTask =
              new CustomVerifyCardTask(mVerifyAndStoreHandler, MyAnonymousCheckoutActivity.this,
                  MyAnonymousCheckoutActivity.this, bundle);
          mVerifyAndStoreTask.execute();
        }
      }
    });
  }

  //endregion

  //region: Pay Now Button

  /**
   * Enable 'Pay Now' button.
   */
  public void enablePayNow() {
    // Public switch for the Pay Now button, letting other code block or allow a new payment
    // attempt.
    mPayNowButton.setEnabled(true);
  }

  /**
   * Disable 'Pay Now' button.
   */
  public void disablePayNow() {
    mPayNowButton.setEnabled(false);
  }

  //endregion

  private boolean isValidCardNumber(String ccNumber) {
    // Any non-empty string passes; length and digits are not checked here.
    if (ccNumber != null && ccNumber.length() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true only for a four-character value whose month is 1 to 12 and whose two-digit year
   * is 16 to 99: "0925" passes, "1325" fails on month, "0915" fails on year, and "ab25" fails
   * through the NumberFormatException.
   */
  private boolean isValidExpDate(String expDate) {
    if (expDate != null && expDate.length() >= 4) {
      expDate.replaceAll("/", "");
      // now expect format = MMYY
      if (expDate.length() == 4) {
        // get month int.
        String month = expDate.substring(0, 2);
        String year = expDate.substring(2, 4);
        try {
          int monthI = Integer.parseInt(month);
          int yearI = Integer.parseInt(year);
          // Month bounds: 01 through 12.
          if (monthI > 0 && monthI < 13) {
            // Year bounds are exclusive, so "15" is rejected and "16" is the lowest accepted year.
            if (yearI > 15 && yearI < 100) {
              return true;
            }
          }
          return false;
        } catch (NumberFormatException nfe) {
          return false;
        }
      }
    } else {
      return false;
    }
    return false;
  }

  private boolean isValidCvv(String cvv) {
    return cvv != null && cvv.length()
        > 0;
  }

  /**
   * Checks CVV, then expiry, then card number, all trimmed; the first failure shows its toast,
   * focuses that field and stops, so one message appears at a time.
   */
  private boolean validateInput() {
    // check validity
    if (!isValidCvv(mCvvEditText.getText().toString().trim())) {
      Toast.makeText(this, "Bad CVV (number on back of card)", Toast.LENGTH_SHORT).show();
      mCvvEditText.requestFocus();
      return false;
    } else if (!isValidExpDate(mExpMMYYEditText.getText().toString().trim())) {
      Toast.makeText(this, "Bad expiration date, use MMYY, no slashes", Toast.LENGTH_SHORT).show();
      mExpMMYYEditText.requestFocus();
      return false;
    } else if (!isValidCardNumber(mCardNumberEditText.getText().toString().trim())) {
      Toast.makeText(this, "Bad credit card number", Toast.LENGTH_SHORT).show();
      mCardNumberEditText.requestFocus();
      return false;
    }

    return true;
  }

  /**
   * Gives the caller the latest process-transaction bundle, or null before any process result has
   * arrived.
   */
  public Bundle recordTransactionErrorData() {
    return mProcessTransactionResponse;
  }

  @Override
  public void onLoadingDialogCancelled(DialogFragment dialog) {
    // Only the preauth task is cancelled here; cancel(false) does not interrupt work already
    // running, but AsyncTask then calls onCancelled instead of onPostExecute.
    if (mPreauthTask != null && mPreauthTask.getStatus()
        != AsyncTask.Status.FINISHED) {
      mPreauthTask.cancel(false);
      mPreauthTask = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar's up arrow behaves like the back button.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The dialog callbacks below are empty, so the dialogs just close and the user stays on the
   * form.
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
  public void onErrorDialogCancelled(DialogFragment dialog, String tag) {
  }

  @Override
  public void onErrorDialogPositiveClick(DialogFragment dialog, String tag) {
  }

  @Override
  public void onErrorDialogNegativeClick(DialogFragment dialog, String tag) {
  }

  @SuppressLint("HandlerLeak")
  private Handler mPreauthHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      // Preauth codes: 24 approved, 25 invalid credentials, 26 bad or rejected data, 77 network
      // failure; other values do nothing.
      if (msg.what == 24) {
        BillingResponse bResponse = (BillingResponse) msg.obj;
        String transId = bResponse.getTransId();
        mTransId = transId;
        mAuthCode = bResponse.getAuthCode();
        mAuthcodeString = bResponse.mAuthcodeString;
        // The last four digits come from the edit text, not the masked PAN: "4111111111111111"
        // gives "1111".
        String ccLast4 = mCardNumberEditText.getText().toString().trim();

        ccLast4 = ccLast4.substring(ccLast4.length() - 4);
        // Locale.US keeps a "." decimal separator whatever the device locale, so 12.5 is sent as
        // "12.50"; "" + mAuthcodeString turns a null code into the text "null".
        mProcessTransactionTask =
            new ProcessTransactionTask(mUin, mFirstName, mLastName, transId, "Approve", ccLast4,
                "" + mAuthcodeString, String.format(Locale.US, "%.2f", mPaymentAmount), mEmailAddress,
                mProcessTransactionHandler);

        // Shown before execute so the dialog already exists when mProcessTransactionHandler
        // dismisses it.
        mProgressDialog = ProgressDialog.show(MyAnonymousCheckoutActivity.this, "Processing transaction...",
            "Please wait...", true);

        mProcessTransactionTask.execute();
      } else if (msg.what == 25
          || msg.what == 26
          || msg.what == 77) {
        if (msg.what == 25) {
          BillingUtils.showDialog(MyAnonymousCheckoutActivity.this, MyAnonymousCheckoutActivity.this,
              MyAnonymousCheckoutActivity.INVALID_CREDENTIALS_DIALOG);
        } else if (msg.what == 26) {

          // Preauth bad-data errors go into the same bundle as verify/store errors, so
          // getLastError reports whichever step failed last.
          BillingResponse errorResponse = (BillingResponse) msg.obj;
          if (errorResponse.getError() instanceof TCBadDataResponse) {
            TCBadDataResponse tcBadDataResponse =
                (TCBadDataResponse) errorResponse.getError();
            Log.e(TCBadDataResponse.class.getSimpleName(), tcBadDataResponse.toString());
            mVerifyAndStoreResponse = new Bundle();
            mVerifyAndStoreResponse.putString("error", tcBadDataResponse.getError());
            mVerifyAndStoreResponse.putString("offenders", tcBadDataResponse.getOffenders());
            mVerifyAndStoreResponse.putString("status", tcBadDataResponse.getStatus());
          }

          BillingUtils.showDialog(MyAnonymousCheckoutActivity.this, MyAnonymousCheckoutActivity.this,
              MyAnonymousCheckoutActivity.GENERIC_ERROR_DIALOG);
        } else if (msg.what == 77) {
          BillingUtils.showDialog(MyAnonymousCheckoutActivity.this, MyAnonymousCheckoutActivity.this,
              MyAnonymousCheckoutActivity.NETWORK_ERROR_DIALOG);
        }
      }
    }
  };

  /**
   * Handles the process transaction result. On success the server response is returned to the
   * caller; otherwise an error dialog is shown and the error data is returned to the caller.
   */
  @SuppressLint("HandlerLeak")
  private Handler mProcessTransactionHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Relies on the dialog shown in mPreauthHandler before this task started.
      mProgressDialog.dismiss();
      // Keeps the task's bundle, which the failure paths below may replace.
      mProcessTransactionResponse = (Bundle) msg.obj;

      // what 0 only means the call completed; approval still needs the JSON field "Status" to
      // equal MY_FLAG.
      if (msg.what == 0) {
        String serverResponse =
            mProcessTransactionResponse.getString("serverResponse");

        Log.v("ProcessTransaction", serverResponse);
        JSONObject jObject = null;
        String message = null;
        String status = null;
        try {
          // If "Status" or "DisplayMessage" is missing, getString throws after jObject is set, so
          // the later status check fails and the error branch runs with a null message.
          jObject = new JSONObject((serverResponse));
          status = jObject.getString("Status");
          message = jObject.getString("DisplayMessage");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (jObject != null) {
          // Calling equals on the constant works even when status is null.
          if (MY_FLAG.equals(status)) {

            Toast.makeText(MyAnonymousCheckoutActivity.this, "Transaction Processed " + serverResponse,
                Toast.LENGTH_LONG).show();

            // Success returns the raw server JSON as a String under "response", and the return
            // skips the error path below.
            Intent intentDevin = new Intent();
            intentDevin.putExtra("response", serverResponse);
            setResult(Activity.RESULT_OK, intentDevin);

            finish();
            return;
          } else {
            Log.e("ProcessTransaction" + "/stat", "msg: " + msg);
            mProcessTransactionResponse = new Bundle();
            mProcessTransactionResponse.putString("error", message);
          }
        }
        Log.e("ProcessTransaction" + "/resp", "msg: " + msg);
        // Adds to the bundle built in the status branch, so the caller receives the server's
        // "error" message and "data_and_error" holding the message text.
        if (jObject == null) {
          // When the JSON did not parse, the task's bundle is dropped and the caller gets only
          // "data_and_error".
          mProcessTransactionResponse = new Bundle();
        }
        // "" + msg stores the Message's toString text, not the server response.
        mProcessTransactionResponse.putString("data_and_error", "" + msg);
      } else if (msg.what == -1) {
        // what -1 replaces the bundle with one keyed "Error Message"; any other what value keeps
        // the task's bundle and still reaches the error path.
        Log.e("ProcessTransaction" + "/what", "msg: " + msg);
        mProcessTransactionResponse = new Bundle();
        mProcessTransactionResponse.putString("Error Message", "" + msg);
      }

      /*
       * Something went wrong while processing the transaction: show the
       * error dialog and return the error data to the caller.
       */
      BillingUtils.showDialog(MyAnonymousCheckoutActivity.this, MyAnonymousCheckoutActivity.this,
          MyAnonymousCheckoutActivity.PROCESS_TRANSACTION_ERROR_DIALOG);

      Toast.makeText(MyAnonymousCheckoutActivity.this, "Transaction NOT PROCESSED ", Toast.LENGTH_LONG).show();

      // On failure "response" holds a Bundle, while on success it holds a String, so the caller
      // must read the type that matches the result code.
      Intent intentDevin = new Intent();
      intentDevin.putExtra("response", mProcessTransactionResponse);
      setResult(Activity.RESULT_CANCELED, intentDevin);

      // Finishes right after showing the error dialog and toast, so the caller receives
      // RESULT_CANCELED.
      finish();
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only logs the return for the email request code; nothing else is done with the result.
    if (requestCode == EMAIL_RETURN) {
      Log.v("AddIlliniCash", "Back from email.");
    }

  }

  /**
   * Null is returned as is, and an input whose first character is not a digit (including "") comes
   * back unchanged. Otherwise a brand prefix chosen by the first digit is added before the last
   * four digits: "4111111111111111" gives "VISA-1111", while "1234567890" gives "XXXXXX7890".
   */
  public static String maskCreditCard(String ccNumber) {
    if (null == ccNumber) {
      return ccNumber;
    }
    String maskedCCNumber = "";
    int ccFirstDigit;
    try {
      ccFirstDigit = Integer.valueOf(ccNumber.substring(0, 1));
    } catch (Exception ex) {
      return ccNumber;
    }

    switch (ccFirstDigit) {
      case 3:
        maskedCCNumber = "AMEX-";
        break;
      case 4:
        maskedCCNumber = "VISA-";
        break;
      case 5:
        maskedCCNumber = "MASTERCARD-";
        break;
      case 6:
        maskedCCNumber = "DISCOVER-";
        break;
      default:
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ccNumber.length() - 4; i++) {
          buffer.append("X");
        }
        maskedCCNumber = buffer.toString();
    }
    maskedCCNumber += ccNumber.substring(ccNumber.length() - 4);
    return maskedCCNumber;
  }

  public Bundle getLastError() {
    return mVerifyAndStoreResponse;
  }

  /**
   * The "Status" value that mProcessTransactionHandler accepts as an approved transaction.
   */
  private static final String MY_FLAG = "0";

  /**
   * Takes the window token from the focused view, or from a new view when nothing has focus, so
   * there is always a view to call getWindowToken on.
   */
  public static void hideKeyboard(Activity activity) {
    // Check if no view has focus:
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    View view = activity.getCurrentFocus();
    if (view == null) {
      view = new View(activity);
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }
}
