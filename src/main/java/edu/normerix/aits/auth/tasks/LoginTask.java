/*
 * Sends a username and password to the configured engine on a background thread and reports a
 * login code to an optional Handler on the main thread. The shorter constructors use default
 * options and may leave the handler null; the code is then computed but not delivered. Empty or
 * missing credentials return LOGIN_FAILED (1) without contacting the engine. The task owns one
 * fresh AuthResponse, which the engine fills and which is sent as the message object.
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

public class LoginTask extends AsyncTask<Void, Void, Integer> implements Constants {
    private String mUsername;
    private String mPassword;
    private Handler mHandler;
    private HttpOptions mOptions;
    private AuthResponse mResponse;

    public LoginTask(String username, String password) {
        this(username, password, null, new HttpOptions());
    }

    public LoginTask(String username, String password, Handler handler) {
        this(username, password, handler, new HttpOptions());
    }

    public LoginTask(String username, String password, Handler handler, HttpOptions options) {
        mUsername = username;
        mPassword = password;
        mHandler = handler;
        mOptions = options;
        mResponse = new AuthResponse();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // If there is no username/password, automatically fail
        if (mUsername == null || mUsername.length() <= 0)
            return LOGIN_FAILED;
        else if (mPassword == null || mPassword.length() <= 0)
            return LOGIN_FAILED;

        try {
            // The engine's code is returned as is; only thrown exceptions are mapped here, a
            // malformed address to 200 and other I/O failures to 300. The subclass clause comes
            // first because MalformedURLException is an IOException.
            return AbstractEngine.getEngine(mOptions.getEngine()).login(mOptions, mResponse, mUsername, mPassword);
        }
        catch(MalformedURLException e) {
            AuthUtils.LogMessage(e.getMessage(), mOptions.getVerbose());
            return LOGIN_FAILED_GENERIC_ERROR;
        }
        catch(IOException e) {
            AuthUtils.LogMessage(e.getMessage(), mOptions.getVerbose());
            return LOGIN_FAILED_NETWORK_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Integer what) {
        if (mHandler == null)
            return;

        // The response goes out with every code, including failures, so the handler can read an
        // error message if the engine set one.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = mResponse;
        mHandler.sendMessage(msg);
    }
}
