/*
 * Sends a token to the configured engine for logout on a background thread and reports the
 * resulting code to an optional Handler. A missing or empty token yields LOGOUT_FAILED (1) with no
 * engine call. Exceptions become 200 for a malformed address and 300 for other I/O errors. The
 * task's own AuthResponse is filled by the engine and passed along as the message object.
 */
package edu.normerix.aits.auth.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import edu.normerix.aits.auth.engine.AbstractEngine;
import edu.normerix.aits.auth.utils.AuthResponse;
import edu.normerix.aits.auth.utils.AuthUtils;
import edu.normerix.aits.auth.utils.Constants;
import edu.normerix.aits.auth.utils.HttpOptions;

import java.io.IOException;
import java.net.MalformedURLException;

public class LogoutTask extends AsyncTask<Void, Void, Integer> implements Constants {
    private String mToken;
    private Handler mHandler;
    private HttpOptions mOptions;
    private AuthResponse mResponse;

    public LogoutTask(String token) {
        this(token, null, new HttpOptions());
    }

    public LogoutTask(String token, Handler handler) {
        this(token, handler, new HttpOptions());
    }

    public LogoutTask(String token, Handler handler, HttpOptions options) {
        mToken = token;
        mHandler = handler;
        mOptions = options;
        mResponse = new AuthResponse();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // If there is no token, automatically fail
        if (mToken == null || mToken.length() <= 0) {
            return LOGOUT_FAILED;
        }

        try {
            // MalformedURLException is caught ahead of IOException because it is a subclass of it
            // and needs its own code.
            return AbstractEngine.getEngine(mOptions.getEngine()).logout(mOptions, mResponse, mToken);
        }
        catch(MalformedURLException e) {
            AuthUtils.LogMessage(e.getMessage(), mOptions.getVerbose());
            return LOGOUT_FAILED_GENERIC_ERROR;
        }
        catch(IOException e) {
            AuthUtils.LogMessage(e.getMessage(), mOptions.getVerbose());
            return LOGOUT_FAILED_NETWORK_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Integer what) {
        // This print runs before the handler check, so the code reaches standard output even when
        // no handler was given.
        System.out.println("what: " + what);

        if (mHandler == null)
            return;

        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = mResponse;
        mHandler.sendMessage(msg);
    }
}
