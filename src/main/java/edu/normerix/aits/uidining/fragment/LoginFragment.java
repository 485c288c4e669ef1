/*
 * Runs the dining login screen and the meal balance fetch behind it. The login button opens
 * AuthenticationActivity with an options bundle, and its result goes to the host activity. On each
 * start, if a dining token is stored, retrieveBalances shows a loading dialog and runs a
 * RetrieveBalancesTask. The task reports back by sending a message to mBalancesHandler, which
 * dismisses the loading dialog and then either replaces the content pane with MyBalancesFragment
 * or shows an error dialog. Every dialog is looked up by its tag string, and the dialog callbacks
 * retry the fetch, finish the activity, cancel the task, or just dismiss.
 */
package edu.normerix.aits.uidining.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import edu.normerix.aits.auth.utils.Constants;
import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.AuthenticationActivity;
import edu.normerix.aits.uidining.utils.ErrorDialog;
import edu.normerix.aits.billing.utils.LoadingDialog;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.uidining.utils.RetrieveBalancesTask;

public class LoginFragment extends Fragment implements
        NetworkErrorDialog.NetworkErrorDialogListener,
        LoadingDialog.LoadingDialogListener,
        ErrorDialog.ErrorDialogListener {
    /**
     * Holds the task started most recently. The loading dialog's cancel callback and onDestroy use
     * it to cancel that task, and each call to retrieveBalances replaces it.
     */
    private RetrieveBalancesTask mBalancesTask;
    /* Used to communicate with the task that retrieves meal balances. */
    @SuppressLint("HandlerLeak")
    private Handler mBalancesHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds this fragment, so
        // handleMessage runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            /* Dismiss the loading dialog. */
            dismissDialog(LOADING_DIALOG);
            // msg.what carries one of the task's result codes. For any other code, only the
            // loading dialog is dismissed.
            switch (msg.what) {
                case RetrieveBalancesTask.BALANCES_RETRIEVED:
                    MyBalancesFragment fragment = new MyBalancesFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    /* Replace the detail pane with MyBalancesFragment. */
                    ft.replace(R.id.content, fragment, "2");
                    // The reply can arrive after the activity has saved its state, and a plain
                    // commit would then throw IllegalStateException. This variant accepts that the
                    // replacement may be lost when the activity is restored.
                    ft.commitAllowingStateLoss();
                    break;
                // Each failure code maps to one dialog tag, and showDialog builds the matching
                // dialog from that tag.
                case RetrieveBalancesTask.BALANCES_SESSION_EXPIRED:
                    showDialog(SESSION_EXPIRED_DIALOG);
                    break;
                case RetrieveBalancesTask.BALANCES_REQUEST_ERROR:
                    showDialog(NETWORK_ERROR_DIALOG);
                    break;
                case RetrieveBalancesTask.BALANCES_NO_MEAL_PLAN:
                    showDialog(NO_MEAL_PLAN_DIALOG);
                    break;
                case RetrieveBalancesTask.BALANCES_GENERIC_ERROR:
                    showDialog(GENERIC_ERROR_DIALOG);
                    break;

            }
        }
    };

    /* Dialog tags. */
    private static final String LOADING_DIALOG = "loading_dialog";
    /**
     * These tags also key the dialogs in the fragment manager. The error dialogs receive their tag
     * back, so one callback can dismiss whichever dialog was clicked.
     */
    private static final String NETWORK_ERROR_DIALOG = "network_error_dialog";
    private static final String SESSION_EXPIRED_DIALOG = "session_expired_dialog";
    private static final String NO_MEAL_PLAN_DIALOG = "no_meal_plan_dialog";
    private static final String GENERIC_ERROR_DIALOG = "generic_error_dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including mBalancesTask and the handler that points at it, across
        // configuration changes, so a running task still reports to the same fragment.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_my_dining_login,
                container, false);
        final Button login = view.findViewById(R.id.login_button);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Retrieve a Dining Token. */
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                Bundle options = new Bundle();
                options.putBoolean("verbose", false);
                SharedPreferences preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                boolean remember = preferences.getBoolean("rememeber_me", false);
                String netId = preferences.getString("netid", null);
                // The NetID is prefilled only when the remember flag is true and an ID is stored.
                // Otherwise no username or remember option is sent.
                if (remember && netId != null) {
                    options.putString("username", netId);
                    options.putBoolean("remember_me", remember);
                }
                options.putString("url", "https://auth.example/ws/security/");
                options.putInt("timeout", 6000);
                options.putString("disclaimer_text", LoginFragment.this.getString(R.string.disclaimer_text));
                options.putInt("engine", Constants.ENGINE_SITEMINDER);
                intent.putExtras(options);
                // With SINGLE_TOP, an AuthenticationActivity already on top of the stack gets the
                // new intent instead of a second copy being started.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The activity starts the request, not the fragment, so the result with request
                // code 1 goes to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The fetch starts by itself only when a dining token is stored. Without a token, the
        // login button is the way in.
        if (preferences.getString("dining_token", null) != null) {
            retrieveBalances(true);
        }
    }

    @Override
    public void onDestroy() {
        // A closed screen takes no late balances reply.
        if (mBalancesTask != null) mBalancesTask.cancel(false);
        super.onDestroy();
    }

    public synchronized void retrieveBalances(boolean reuse) {
        showDialog(LOADING_DIALOG);
        // A new task is built on every call because an AsyncTask can execute only once.
        mBalancesTask = new RetrieveBalancesTask(mBalancesHandler, getActivity());
        mBalancesTask.execute();
    }

    void showDialog(String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any dialog already showing under the same tag is removed in the same transaction, so the
        // same dialog never stacks twice.
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment df = null;
        if (tag.equals(LOADING_DIALOG)) {
            df = LoadingDialog.newInstance(this, getString(R.string.login_message));
        } else if (tag.equals(NETWORK_ERROR_DIALOG)) {
            df = NetworkErrorDialog.newInstance(this, getString(R.string.exit));
        } else if (tag.equals(SESSION_EXPIRED_DIALOG)) {
            df = ErrorDialog.newInstance(this, getString(R.string.session_expired), tag);
        } else if (tag.equals(GENERIC_ERROR_DIALOG)) {
            df = ErrorDialog.newInstance(this, getString(R.string.generic_balances_error), tag);
        } else if (tag.equals(NO_MEAL_PLAN_DIALOG)) {
            df = ErrorDialog.newInstance(this, getString(R.string.no_meal_plan_error), tag);
        }
        // Container id 0 adds the DialogFragment without placing it in a layout, so it shows in
        // its own window.
        ft.add(0, df, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes dialog by tag.
     *
     * @param tag of the dialog which will be removed.
     */
    void dismissDialog(String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The cast assumes that every tag passed here belongs to a DialogFragment.
        DialogFragment df = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
        if (df != null) {
            // Dismissing with state loss allowed closes the dialog even after the activity has
            // saved its state.
            df.dismissAllowingStateLoss();
            ft.remove(df);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onNetworkErrorDialogPositiveClick(DialogFragment df) {
        dismissDialog(NETWORK_ERROR_DIALOG);
        SharedPreferences preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // A retry passes whether a dining token is currently stored as the reuse flag.
        retrieveBalances(preferences.getString("dining_token", null) != null);
    }

    @Override
    public void onNetworkErrorDialogNegativeClick(DialogFragment df) {
        dismissDialog(NETWORK_ERROR_DIALOG);
        // Choosing the negative option leaves the screen by finishing the host activity.
        getActivity().finish();
    }

    @Override
    public void onNetworkErrorDialogCancelled(DialogFragment df) {
        //Do nothing
    }

    @Override
    public void onLoadingDialogCancelled(DialogFragment df) {
        // cancel(false) does not interrupt a background thread that is running; it only marks the
        // task cancelled. A finished task is left alone.
        if ((mBalancesTask != null) && (mBalancesTask.getStatus() != AsyncTask.Status.FINISHED)) {
            mBalancesTask.cancel(false);
        }
        dismissDialog(LOADING_DIALOG);
    }

    @Override
    public void onErrorDialogPositiveClick(DialogFragment df, String tag) {
        // The tag comes back from the error dialog, so this one handler serves the
        // session-expired, no-meal-plan and generic error dialogs.
        dismissDialog(tag);
    }

    @Override
    public void onErrorDialogCancelled(DialogFragment df, String tag) {

    }
}
