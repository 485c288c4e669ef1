package edu.normerix.aits.auth;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import edu.normerix.aits.auth.tasks.CustomLoginTask;
import edu.normerix.aits.auth.utils.AuthResponse;
import edu.normerix.aits.auth.utils.AuthUtils;
import edu.normerix.aits.auth.utils.Constants;
import edu.normerix.aits.auth.utils.DisclaimerDialog;
import edu.normerix.aits.auth.utils.ErrorDialog;
import edu.normerix.aits.auth.utils.HttpOptions;
import edu.normerix.aits.auth.utils.NetworkErrorDialog;
import edu.normerix.aits.billing.utils.LoadingDialog;

/**
 * Login screen: user name, password, remember-me and login button. Logs in with CustomLoginTask
 * and the HttpOptions built from the arguments, and shows the library's dialogs for the result
 * codes. Subclasses act on a successful login in onSuccessfulLogin.
 */
public class AuthenticationFragment extends Fragment implements Constants,
        ErrorDialog.ErrorDialogListener,
        NetworkErrorDialog.NetworkErrorDialogListener,
        LoadingDialog.LoadingDialogListener,
        DisclaimerDialog.DisclaimerDialogListener {

    private static final String DISCLAIMER_DIALOG = "disclaimer_dialog";
    /* Failed logins in a row from which the max-attempts dialog is shown. */
    private static final int MAX_ATTEMPTS = 3;

    protected EditText mUsernameEditText;
    protected CheckBox mRememberMeCheckBox;
    private EditText mPasswordEditText;

    private HttpOptions mOptions;
    private CustomLoginTask mLoginTask;
    private int mFailedAttempts = 0;

    /* Gets the LoginTask result code, with the filled AuthResponse as obj. */
    @SuppressLint("HandlerLeak")
    private Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESSFUL:
                    mFailedAttempts = 0;
                    AuthResponse response = (AuthResponse) msg.obj;
                    response.setRememberMe(mRememberMeCheckBox.isChecked());
                    onSuccessfulLogin(response);
                    break;
                case LOGIN_FAILED:
                    mFailedAttempts++;
                    AuthUtils.showDialog(getActivity(), AuthenticationFragment.this,
                            mFailedAttempts >= MAX_ATTEMPTS ? MAX_ATTEMPTS_DIALOG : INVALID_CREDENTIALS_DIALOG);
                    break;
                case LOGIN_FAILED_NETWORK_ERROR:
                    AuthUtils.showDialog(getActivity(), AuthenticationFragment.this, NETWORK_ERROR_DIALOG);
                    break;
                default:
                    AuthUtils.showDialog(getActivity(), AuthenticationFragment.this, GENERIC_ERROR_DIALOG);
                    break;
            }
        }
    };

    public AuthenticationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so a running login reports to this instance across configuration changes.
        setRetainInstance(true);

        mOptions = new HttpOptions(getArguments());

        String disclaimer = getArguments().getString(EXTRA_DISCLAIMER_TEXT);
        if (savedInstanceState == null && disclaimer != null) {
            DisclaimerDialog dialog = DisclaimerDialog.newInstance(this, disclaimer);
            getFragmentManager().beginTransaction().add(dialog, DISCLAIMER_DIALOG).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_login, container, false);
        mUsernameEditText = view.findViewById(R.id.auth_username);
        mPasswordEditText = view.findViewById(R.id.auth_password);
        mRememberMeCheckBox = view.findViewById(R.id.auth_remember_me);

        // Fill in the remembered user
        if (mOptions.getUsername() != null) {
            mUsernameEditText.setText(mOptions.getUsername());
        }
        mRememberMeCheckBox.setChecked(mOptions.getRememberMe());

        Button login = view.findViewById(R.id.auth_login_button);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return view;
    }

    /**
     * Runs one login with the fields' values. Empty fields are left to LoginTask, which fails
     * them before any request.
     */
    private void login() {
        mLoginTask = new CustomLoginTask(mUsernameEditText.getText().toString().trim(),
                mPasswordEditText.getText().toString(), mLoginHandler, getActivity(), this, mOptions);
        mLoginTask.execute();
    }

    /**
     * Called with the filled AuthResponse (remember-me set from the check box) after a successful
     * login. Does nothing here: subclasses store what they need and decide what follows.
     */
    protected void onSuccessfulLogin(AuthResponse response) {
    }

    @Override
    public void onDisclaimerDialogPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onErrorDialogPositiveClick(DialogFragment dialog, String tag) {
        AuthUtils.dismissDialog(this, tag);
    }

    @Override
    public void onErrorDialogNegativeClick(DialogFragment dialog, String tag) {
        AuthUtils.dismissDialog(this, tag);
    }

    @Override
    public void onErrorDialogCancelled(DialogFragment dialog, String tag) {
        // Nothing to do: the user may try again
    }

    @Override
    public void onNetworkErrorDialogPositiveClick(DialogFragment dialog) {
        // Retry
        AuthUtils.dismissDialog(this, NETWORK_ERROR_DIALOG);
        login();
    }

    @Override
    public void onNetworkErrorDialogNegativeClick(DialogFragment dialog) {
        AuthUtils.dismissDialog(this, NETWORK_ERROR_DIALOG);
    }

    @Override
    public void onNetworkErrorDialogCancelled(DialogFragment dialog) {
        // Nothing to do: the user may try again
    }

    @Override
    public void onLoadingDialogCancelled(DialogFragment dialog) {
        // CustomLoginTask dismisses the loading dialog when cancelled
        if (mLoginTask != null && mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoginTask.cancel(false);
        }
    }
}
