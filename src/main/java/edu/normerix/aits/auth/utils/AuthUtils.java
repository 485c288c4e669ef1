/*
 * Helper statics for the auth screens. They switch HttpsURLConnection to the system trust store,
 * expose the platform hostname check, show or remove tagged dialog fragments, close connections
 * and readers without throwing, and log only when verbose. showDialog stores an application
 * context that the private string lookup depends on.
 */
package edu.normerix.aits.auth.utils;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import edu.normerix.aits.auth.R;
import edu.normerix.aits.billing.utils.LoadingDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class AuthUtils implements Constants {
    private static Context mContext;

    // Platform hostname verifier, captured before anything can replace the default
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    // Delegates to the platform's standard hostname verification
    public static final HostnameVerifier STANDARD_VERIFIER = new HostnameVerifier() {
        // Hands each check to the verifier captured at class load, so a later change of the
        // process default does not alter this one.
        public boolean verify(String hostname, SSLSession session) {
            return DEFAULT_VERIFIER.verify(hostname, session);
        }
    };

    /*
     * Install a default socket factory that validates server certificates
     * against the system trust store
     */
    public static void useSystemTrustStore() {
        // Replaces the process-wide default socket factory, so it affects HttpsURLConnection
        // instances opened after this call.
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            tmf.init((KeyStore) null);

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // On any failure the previous default factory stays in place and only a stack trace is
            // printed.
            e.printStackTrace();
        }
    }

    public static void showDialog(Context context, Fragment fragment, String type) {
        // Must be set before the getString calls below. The application's context, so the field
        // keeps no activity alive.
        mContext = context.getApplicationContext();

        // Create dialog
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();

        // Removing a dialog with the same tag in this same transaction keeps at most one dialog
        // per tag on screen.
        Fragment prev = fragment.getFragmentManager().findFragmentByTag(type);
        if (prev != null){
            ft.remove(prev);
        }

        DialogFragment dialog = null;
        if (type.equals(NETWORK_ERROR_DIALOG))
            dialog = NetworkErrorDialog.newInstance(fragment, getString(android.R.string.ok));
        else if (type.equals(MAX_ATTEMPTS_DIALOG))
            dialog = ErrorDialog.newInstance(fragment, getString(R.string.generic_error_title), getString(R.string.max_attempts_message), null, type);
        else if (type.equals(INVALID_CREDENTIALS_DIALOG))
            dialog = ErrorDialog.newInstance(fragment, getString(R.string.invalid_credentials_title), getString(R.string.invalid_credentials_message), null, type);
        else if (type.equals(GENERIC_ERROR_DIALOG))
            dialog = ErrorDialog.newInstance(fragment, getString(R.string.generic_error_title), getString(R.string.generic_error_message), null, type);
        else if (type.equals(LOADING_DIALOG))
            dialog = LoadingDialog.newInstance(fragment, getString(R.string.loading_message));

        // The tag passed here is what dismissDialog and the prev lookup search for. The login's
        // reply may come after the host has saved its state.
        ft.add(0, dialog, type);
        // Allows the commit even after the host's state is saved; such a dialog may not come back
        // after a restore.
        ft.commitAllowingStateLoss();
    }

    public static void dismissDialog(Fragment fragment, String type) {
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();

        // The cast throws ClassCastException if a fragment with this tag is not a DialogFragment.
        DialogFragment prev = (DialogFragment)fragment.getFragmentManager().findFragmentByTag(type);
        if (prev != null) {
            prev.dismissAllowingStateLoss();
            ft.remove(prev);
        }

        // Committed even when nothing was found, which just runs an empty transaction.
        ft.commitAllowingStateLoss();
    }

    private static String getString(int id) {
        // mContext is set only by showDialog, so calling this before any showDialog fails with a
        // NullPointerException.
        return mContext.getString(id);
    }

    public static void closeHttpURLConnection(HttpURLConnection httpURLConnection) {
        if (httpURLConnection != null)
            httpURLConnection.disconnect();
    }

    public static void closeBufferedReader(BufferedReader bufferedReader) {
        if (bufferedReader != null)
            try {
                bufferedReader.close();
            } catch (IOException e) {
                // ignored
            }
    }

    public static void LogMessage(String msg, boolean verbose) {
        // String.valueOf turns a null message, which exception messages can be, into the text
        // "null" rather than failing.
        if (verbose)
            Log.d("AuthUtils", String.valueOf(msg));
    }
}
