/*
 * Runs a token status check on a background thread and reports the resulting code, with the filled
 * response, to an optional Handler. The engine is picked from the options' engine number. The
 * engine's code is passed through unchanged. The task always creates its own AuthResponse, which
 * the engine writes during the background step and onPostExecute then hands on.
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

public class AuthenticatedTask extends AsyncTask<Void, Void, Integer> implements Constants {
    private String mUsername;
    private String mToken;
    private Handler mHandler;
    private HttpOptions mOptions;
    private AuthResponse mResponse;

    public AuthenticatedTask(String username, String token) {
        this(username, token, null, new HttpOptions());
    }

    public AuthenticatedTask(String username, String token, Handler handler) {
        this(username, token, handler, new HttpOptions());
    }

    public AuthenticatedTask(String username, String token, Handler handler, HttpOptions options) {
        mUsername = username;
        mToken = token;
        mHandler = handler;
        mOptions = options;
        mResponse = new AuthResponse();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // If there is no token, automatically fail
        if (mToken == null || mToken.length() <= 0) {
            return AUTHENTICATED_FAILED;
        }

        try {
            // MalformedURLException extends IOException, so it is caught first: a bad address
            // becomes the generic error code (200), and every other I/O failure becomes the
            // network error code (300).
            return AbstractEngine.getEngine(mOptions.getEngine()).status(mOptions, mResponse, mUsername, mToken);
        }
        catch(MalformedURLException e) {
            AuthUtils.LogMessage(e.getMessage(), mOptions.getVerbose());
            return AUTHENTICATED_FAILED_GENERIC_ERROR;
        }
        catch(IOException e) {
            AuthUtils.LogMessage(e.getMessage(), mOptions.getVerbose());
            return AUTHENTICATED_FAILED_NETWORK_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Integer what) {
        if (mHandler == null)
            return;

        // what carries the result code and obj the response object, even on failure, so the
        // receiver reads whatever the engine managed to set.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = mResponse;
        mHandler.sendMessage(msg);
    }
}
