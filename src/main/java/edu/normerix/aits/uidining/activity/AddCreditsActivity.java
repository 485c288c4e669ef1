package edu.normerix.aits.uidining.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.utils.CheckFullEligibilityTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Add Credits activity performs the account lookup and collects the
 * information needed before the user can proceed on to the payment-processing
 * activity.  If the payment-processing activity returns a successful result,
 * this screen is finished.
 *
 */
public class AddCreditsActivity extends AppCompatActivity {

    // Request codes for calling startActivityForResult
    private static final int REQ_MY_CHECKOUT = 2;

    private EditText dollarAmountEditText;
    private EditText m_emailAddressEditText;
    private EditText m_firstNameEditText;
    private EditText m_lastNameEditText;
    private EditText m_uinEditText;

    private CheckFullEligibilityTask mCheckEligibilityTask;

    private ProgressDialog mProgressDialog;

    /**
     * Both come from shared preferences and may be null. A null minimum skips the minimum-amount
     * check in checkoutAction.
     */
    private String minimumAmt;
    private String minimumAmtError;
    private String m_emailAddress;
    private String m_firstName;
    private String m_lastName;
    private String m_amount;
    private String m_uin;
    private String m_token;
    private String m_userId;

    /**
     * The onCreate method initializes the activity to the saved state.
     *
     * @param savedInstanceState Bundle containing the activity's saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_credits);

        // Set up the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.add_credits_title);

        // Extras are optional. Without them the UIN and name fields stay editable, and m_token
        // stays null, which later routes to the anonymous checkout.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_userId = bundle.getString("userId");
            m_uin = bundle.getString("uin");
            m_uinEditText = findViewById(R.id.uinEditText);
            m_uinEditText.setText(m_uin);
            // Values that come from the launching intent are disabled, so checkoutAction validates
            // exactly what was passed in.
            m_uinEditText.setEnabled(false);
            m_firstName = bundle.getString("firstName");
            m_firstNameEditText = findViewById(R.id.firstNameEditText);
            m_firstNameEditText.setText(m_firstName);
            m_firstNameEditText.setEnabled(false);
            m_lastName = bundle.getString("lastName");
            m_lastNameEditText = findViewById(R.id.lastNameEditText);
            m_lastNameEditText.setText(m_lastName);
            m_lastNameEditText.setEnabled(false);
            m_token = bundle.getString("EXTRA_SESSION_ID");
        }

        SharedPreferences prefs = this.getSharedPreferences(
                "preferences", MODE_PRIVATE);
        // and show the minimum in the dollar amount hint
        this.minimumAmt = prefs.getString("minimum_amt", null);
        this.minimumAmtError = prefs.getString("minimum_amt_error", null);

        String dollarAmountHint = getString(R.string.dollar_amount, minimumAmt);
        this.dollarAmountEditText = findViewById(R.id.dollarAmountEditText);
        this.dollarAmountEditText.setHint(dollarAmountHint);
    }

    /**
     * Listener for the "View Terms and Conditions" button.
     *
     * @param view The view that has been clicked.
     */
    public void viewTermsAndConditionsAction(View view) {
        Intent intent = new Intent(this, TermsAndConditionsActivity.class);
        startActivity(intent);
    }

    /**
     * Listener for the "Continue to Checkout" button.
     *
     * @param view The view that has been clicked.
     */
    public void checkoutAction(View view) {
        // Get values from all the widgets
        EditText uinEditText = findViewById(R.id.uinEditText);
        String uin = uinEditText.getText().toString().trim();

        EditText firstNameEditText = findViewById(R.id.firstNameEditText);
        String firstName = firstNameEditText.getText().toString().trim();

        EditText lastNameEditText = findViewById(R.id.lastNameEditText);
        String lastName = lastNameEditText.getText().toString().trim();


        m_emailAddressEditText = findViewById(R.id.emailEditText);
        String emailAddress = m_emailAddressEditText.getText().toString().trim();
        String dollarAmount = dollarAmountEditText.getText().toString().trim();
        CheckBox agreeCheckBox = findViewById(R.id.agreeTermsAndConditionsCheckBox_add_credits);


        // First validate the agree checkbox and the entered values before performing the eligibility check

        if (!agreeCheckBox.isChecked()) {
            // The checkbox isn't checked
            Toast.makeText(this,
                    "You must agree to the terms and conditions",
                    Toast.LENGTH_SHORT).show();

            // Set focus on the checkbox.
            agreeCheckBox.requestFocus();
            return;
        }

        // Each check returns on its first failure, so only one toast shows and focus lands on the
        // first bad field. An m_ field is only overwritten once its value passes.
        if(!this.isValidUin(uin)){
            // Invalid UIN
            Toast.makeText(this,
                    "UIN is invalid",
                    Toast.LENGTH_SHORT).show();
            uinEditText.requestFocus();

            // Clearing the text makes this hint visible. It states the rule UIN_PATTERN enforces.
            uinEditText.setHint("Valid UIN is 9 digits");
            uinEditText.setText("");

            return;
        } else {
            m_uin = uin;
        }

        if(!this.isValidFirstName(firstName)){
            // Invalid first name
            Toast.makeText(this,
                    "First name is invalid",
                    Toast.LENGTH_SHORT).show();
            firstNameEditText.requestFocus();

            return;
        } else {
            m_firstName = firstName;
        }

        if(!this.isValidLastName(lastName)){
            // Invalid last name
            Toast.makeText(this,
                    "Last name is invalid",
                    Toast.LENGTH_SHORT).show();
            lastNameEditText.requestFocus();

            return;
        } else {
            m_lastName = lastName;
        }

        Log.i("***AddCreditsActivity", "Minimum Amount: " + minimumAmt);

        if (!this.isValidDollarAmount(dollarAmount)) {
            // Invalid dollar amount
            Toast.makeText(this,
                    "Dollar amount is invalid",
                    Toast.LENGTH_SHORT).show();

            dollarAmountEditText.requestFocus();
            return;
        } else if (minimumAmt != null && Float.parseFloat(dollarAmount) < Float.parseFloat(minimumAmt)) {
            Toast.makeText(this,
                    minimumAmtError,
                    Toast.LENGTH_SHORT).show();
            dollarAmountEditText.requestFocus();
            return;
        } else {
            m_amount = dollarAmount;
        }


        if (!this.isValidEmailAddress(emailAddress)) {
            // Invalid email address
            Toast.makeText(this,"Email address is invalid",Toast.LENGTH_SHORT).show();
            m_emailAddressEditText.requestFocus();
            return;
        } else {
            m_emailAddress = emailAddress;
        }

        // Finally, do the eligibility check
        mProgressDialog = ProgressDialog.show(this, "Checking eligibility...", "Please wait...", true);
        // The check runs asynchronously. Its outcome arrives as a Message on
        // mCheckEligibilityHandler, which dismisses the progress dialog.
        mCheckEligibilityTask = new CheckFullEligibilityTask(uin, firstName, lastName,
                emailAddress, getApplicationContext(), mCheckEligibilityHandler);
        mCheckEligibilityTask.execute();
    }

    @Override
    protected void onDestroy() {
        // A rotated or closed screen drops its running check and its progress dialog.
        if (mCheckEligibilityTask != null) mCheckEligibilityTask.cancel(false);
        if (mProgressDialog != null) mProgressDialog.dismiss();
        super.onDestroy();
    }

    private boolean isValidEmailAddress(String emailAddress){
        //TODO: Do actual email address validation
        if(emailAddress == null || !emailAddress.contains("@") || !emailAddress.contains(".")){
            return false;
        }

        return true;
    }

    /**
     * matches() must cover the whole input, so exactly nine ASCII digits are required. "12345678"
     * and "1234567890" both fail.
     */
    final Pattern UIN_PATTERN = Pattern.compile("[0-9]{9}");

    private boolean isValidUin(String uin){
        Matcher m = UIN_PATTERN.matcher(uin);

        return m.matches();
    }

    /**
     * One non-whitespace character is enough.
     */
    private boolean isValidFirstName(String firstName){
        if(firstName == null || "".equals(firstName.trim())){
            return false;
        }

        return true;
    }

    private boolean isValidLastName(String lastName){
        if(lastName == null || "".equals(lastName.trim())){
            return false;
        }

        return true;
    }


    /**
     * Accepts any text Double.parseDouble takes whose value is above zero. "0.01" and "10.50"
     * pass; "", "0", "-5" and "abc" fail.
     */
    private boolean isValidDollarAmount(String dollarAmount){
        if(dollarAmount == null || "".equals(dollarAmount.trim())){
            return false;
        }

        double amount;

        try {
            amount = Double.parseDouble(dollarAmount);
        } catch (NumberFormatException e) {
            return false;
        }

        if(amount <= 0){
            // Amount is 0 or negative
            return false;
        }

        return true;
    }


    /**
     * Parses the field's current text rather than m_amount. It relies on checkoutAction having
     * validated that text.
     */
    private double getPaymentAmount() {
        return Double.parseDouble(String.valueOf(((EditText)findViewById(R.id.dollarAmountEditText)).getText()).trim());
    }


    /**
     * We are returning from either MyCheckoutActivity.java or MyAnonymousCheckoutActivity.java.
     * The result code tells us whether or not the operation was "successful."
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        String response = null;

        // On RESULT_OK only a JSON "Status" of "0" finishes this screen with refresh=true. A
        // missing response shows just the "OK" toast, and the screen stays open.
        if (resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), "OK", Toast.LENGTH_SHORT).show();
            if (data != null) {
                response = data.getStringExtra("response");
            }
            if (response != null) {
                Log.v("AddCreditsActivity", "response=" + response);
                String str = null;
                try {
                    JSONObject body = new JSONObject(response);
                    // A missing key or unparseable JSON leaves str null, which takes the ERROR
                    // branch.
                    str = body.getString("Status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success is 0
                if ("0".equals(str)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("refresh", true);
                    // setting the result to be this returnIntent object flags it to be handled in the parent
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
                }
            }
        }

        // A cancel without data leaves this screen open. With data, the "response" bundle is
        // forwarded and the screen finishes.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), "CANCELLED", Toast.LENGTH_SHORT).show();
            // make sure this is not an empty intent
            if (data != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("refresh", true);
                Bundle b = data.getBundleExtra("response");
                if (b != null) {
                    returnIntent.putExtra("response", b);
                }
                // -99 tells the parent that the checkout was cancelled
                setResult(-99, returnIntent);
                finish();
            }
        }
    }


    // Receives the result of the eligibility check
    @SuppressLint("HandlerLeak")
    private Handler mCheckEligibilityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(".handleMessage", msg + "");
            // Dismissed before the switch so every outcome, including unknown codes, clears the
            // spinner.
            mProgressDialog.dismiss();

            switch (msg.what) {
                case CheckFullEligibilityTask.ILLINI_CASH_ELIGIBLE:
                    Log.v(".handleMessage", "ILLINI_CASH_ELIGIBLE");

                    // Choose the activity based on whether or not they have signed in (token is null or active)

                    Intent intent;

                    // m_token is only set from the launching intent's "EXTRA_SESSION_ID". Its
                    // presence selects the signed-in checkout.
                    if (m_token!=null) {
                        intent = new Intent(getApplicationContext(), MyCheckoutActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), MyAnonymousCheckoutActivity.class);
                    }

                    // paymentAmount is sent as a double. The other extras are the strings
                    // validated in checkoutAction, and userId is passed as received.
                    intent.putExtra("paymentAmount", getPaymentAmount());
                    intent.putExtra("uin", m_uin);
                    intent.putExtra("lastName", m_lastName);
                    intent.putExtra("firstName", m_firstName);
                    intent.putExtra("emailAddress", m_emailAddress);
                    intent.putExtra("userId", m_userId);

                    // onActivityResult does not check the request code, so every result returned
                    // here goes through the same handling.
                    startActivityForResult(intent, REQ_MY_CHECKOUT);
                    break;
                case CheckFullEligibilityTask.ILLINI_CASH_INELIGIBLE:
                    Log.v(".handleMessage", "ILLINI_CASH_INELIGIBLE");
                    // Appends CheckFullEligibilityTask.lastAccountStatus as it stands when this
                    // message is handled.
                    new AlertDialog.Builder(AddCreditsActivity.this)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing to do, the dialog just closes
                                }
                            }).setMessage("Sorry, this UIN is not eligible to add cash from this app. " + CheckFullEligibilityTask.lastAccountStatus)
                            .show();

                    break;
                case CheckFullEligibilityTask.BAD_EMAIL_ADDRESS:
                    Toast.makeText(AddCreditsActivity.this, "Email address is invalid", Toast.LENGTH_SHORT).show();
                    // BAD_EMAIL_ADDRESS comes from the task, after the local email check had already
                    // passed. The screen stays open for correction.
                    m_emailAddressEditText.requestFocus();
                    break;
                // Only logged. The progress dialog is already gone and no screen change follows.
                case CheckFullEligibilityTask.DECISION_RECEIVED:
                    Log.v(".handleMessage", "DECISION_RECEIVED");
                    break;
                // Any other code shows a generic error and leaves the screen open.
                default:
                    Log.v(".handleMessage", "DEFAULT");
                    new AlertDialog.Builder(AddCreditsActivity.this)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing to do, the dialog just closes
                                }
                            }).setMessage("ERROR - Can't verify eligibility.")
                            .show();
            }
        }
    };
}
