package edu.normerix.aits.billing.utils;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import edu.normerix.aits.uidining.R;

/**
 * Shows and dismisses the billing dialogs by tag. Each tag picks which dialog class is built and
 * is also the FragmentManager tag the dialog is stored under.
 */
public class BillingUtils implements Constants {

    // The current context
    private static Context mContext;

    public BillingUtils() {
    }

    /**
     * Display a dialog box to inform the user that an error has occurred or inform the user when a
     * process is running
     * @param ctx The context used to resolve string resources
     * @param activity The current activity
     * @param tag The dialog box tag
     */
    public static void showDialog(Context ctx, AppCompatActivity activity, String tag) {

        // Set current context; the application's, so the field keeps no activity alive
        mContext = ctx.getApplicationContext();

        // Any fragment already holding this tag is removed in the same transaction that adds the
        // new one, so at most one dialog per tag is on screen.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);

        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment dialogFragment = null;
        // Tags are compared with equals, so the value passed must match one of the dialog tags in
        // Constants exactly.
        if (tag.equals(NETWORK_ERROR_DIALOG)) {
            dialogFragment = NetworkErrorDialog.newInstance(activity, getString(android.R.string.ok));
        } else if (tag.equals(MAX_ATTEMPTS_DIALOG)) {
            dialogFragment = ErrorDialog.newInstance(activity, getString(R.string.generic_error_title),
                    getString(R.string.max_attempts_message), null, tag);
        } else if (tag.equals(INVALID_CREDENTIALS_DIALOG)) {
            dialogFragment = ErrorDialog.newInstance(activity, getString(R.string.invalid_credentials_title),
                    getString(R.string.invalid_credentials_message), null, tag);
        } else if (tag.equals(GENERIC_ERROR_DIALOG)) {
            dialogFragment = ErrorDialog.newInstance(activity, "Error",
                    "Can't complete the operation at this time.", null, tag);
        } else if (tag.equals(PROCESS_TRANSACTION_ERROR_DIALOG)) {
            dialogFragment = ErrorDialog.newInstance(activity, getString(R.string.generic_error_title),
                    getString(R.string.generic_error_message), null, tag);
        } else if (tag.equals(LOADING_DIALOG)) {
            dialogFragment = LoadingDialog.newInstance(activity, getString(R.string.loading_message));
        }

        // Container id 0 adds the dialog without placing it in a view, and DialogFragment shows it
        // in its own window. The change is applied later on the main thread, also when a task's
        // reply comes after the host has saved its state.
        ft.add(0, dialogFragment, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Display a dialog box to inform the user that an error has occurred or inform the user when a
     * process is running
     * @param ctx The context used to resolve string resources
     * @param fragment The current fragment
     * @param tag The dialog box tag
     */
    public static void showDialog(Context ctx, Fragment fragment, String tag) {

        // Set current context; the application's, so the field keeps no activity alive
        mContext = ctx.getApplicationContext();

        // This uses the manager that holds the host fragment, not that fragment's child manager.
        // The host fragment itself becomes the dialog's listener.
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        Fragment prev = fragment.getFragmentManager().findFragmentByTag(tag);

        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment dialogFragment = null;
        if (tag.equals(NETWORK_ERROR_DIALOG)) {
            dialogFragment = NetworkErrorDialog.newInstance(fragment, getString(android.R.string.ok));
        } else if (tag.equals(MAX_ATTEMPTS_DIALOG)) {
            dialogFragment = ErrorDialog.newInstance(fragment, getString(R.string.generic_error_title),
                    getString(R.string.max_attempts_message), null, tag);
        } else if (tag.equals(INVALID_CREDENTIALS_DIALOG)) {
            dialogFragment = ErrorDialog.newInstance(fragment, getString(R.string.invalid_credentials_title),
                    getString(R.string.invalid_credentials_message), null, tag);
        } else if (tag.equals(GENERIC_ERROR_DIALOG)) {
            dialogFragment = ErrorDialog.newInstance(fragment, getString(R.string.generic_error_title),
                    getString(R.string.generic_error_message), null, tag);
        } else if (tag.equals(LOADING_DIALOG)) {
            dialogFragment = LoadingDialog.newInstance(fragment, getString(R.string.loading_message));
        }

        ft.add(0, dialogFragment, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Dismiss a dialog box from the specified activity
     * @param activity The activity hosting the dialog
     * @param tag The dialog box tag
     */
    public static void dismissDialog(AppCompatActivity activity, String tag) {

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The cast throws ClassCastException if the tag belongs to a fragment that is not a
        // DialogFragment.
        DialogFragment frag = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);

        if (frag != null) {
            frag.dismissAllowingStateLoss();
            ft.remove(frag);
        }

        // When no fragment has the tag, an empty transaction is still committed.
        ft.commitAllowingStateLoss();
    }

    /**
     * Dismiss a dialog box from the specified fragment
     * @param fragment The fragment hosting the dialog
     * @param tag The dialog box tag
     */
    public static void dismissDialog(Fragment fragment, String tag) {

        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        DialogFragment frag = (DialogFragment) fragment.getFragmentManager().findFragmentByTag(tag);

        if (frag != null) {
            frag.dismissAllowingStateLoss();
            ft.remove(frag);
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Get the string resource with the given id using the current context
     * @param value The string resource id
     * @return The resolved string
     */
    private static String getString(int value) {
        // mContext is only set by showDialog, so this must not run before the first showDialog
        // call. Each showDialog call replaces the context used by later lookups.
        return mContext.getString(value);
    }

    /**
     * Log a debug message under the "AuthUtils" tag when printLog is true
     *
     * @param message The message to log
     * @param printLog Whether the message should be logged
     */
    public static void LogMessage(String message, boolean printLog) {
        // Messages are written at debug level only when the caller passes true.
        if (printLog) {
            Log.d("AuthUtils", String.valueOf(message));
        }
    }
}
