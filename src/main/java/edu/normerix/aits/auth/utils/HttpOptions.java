/*
 * Holds request settings for the tasks and engines: token, username, URL, timeout, remember-me,
 * verbose logging and engine number. The no-argument constructor sets the defaults. The Bundle
 * constructor applies them first, then overrides only the values the bundle actually carries.
 */
package edu.normerix.aits.auth.utils;

import android.os.Bundle;

public class HttpOptions implements Constants {
    private String mToken;
    private String mUsername;
    private String mUrl;
    private int mTimeout;
    private boolean mRememberMe;
    private boolean mVerbose;
    private int mEngine;

    public HttpOptions() {
        // Defaults: timeout 10000, both flags off, engine ENGINE_EAS; token, username and URL
        // start null.
        mTimeout = 10000;
        mRememberMe = false;
        mVerbose = false;
        mEngine = ENGINE_EAS;
    }

    public HttpOptions(Bundle bundle) {
        this();

        // A missing string key returns null from getString, so absent keys keep their defaults.
        // The bundle itself must not be null.
        if (bundle.getString(EXTRA_TOKEN) != null)
            mToken = bundle.getString(EXTRA_TOKEN);
        if (bundle.getString(EXTRA_USERNAME) != null)
            mUsername = bundle.getString(EXTRA_USERNAME);
        if (bundle.getString(EXTRA_URL) != null)
            mUrl = bundle.getString(EXTRA_URL);
        // -1 marks a missing int, so a bundle with timeout 5000 and no engine gives timeout 5000
        // and engine ENGINE_EAS; an explicit -1 is treated as absent.
        if (bundle.getInt(EXTRA_TIMEOUT, -1) != -1)
            mTimeout = bundle.getInt(EXTRA_TIMEOUT);
        // Only a true value changes a flag; false or absent leaves it false.
        if (bundle.getBoolean(EXTRA_REMEMBER_ME, false))
            mRememberMe = true;
        if (bundle.getBoolean(EXTRA_VERBOSE, false))
            mVerbose = true;
        if (bundle.getInt(EXTRA_ENGINE, -1) != -1)
            mEngine = bundle.getInt(EXTRA_ENGINE, -1);
    }

    public String getToken() { return mToken; }
    public void setToken(String token) { mToken = token; }

    public String getUsername() { return mUsername; }
    public void setUsername(String username) { mUsername = username; }

    public String getUrl() { return mUrl; }
    public void setUrl(String url) { mUrl = url; }

    public int getTimeout() { return mTimeout; }
    public void setTimeout(int timeout) { mTimeout = timeout; }

    public boolean getRememberMe() { return mRememberMe; }
    public void setRememberMe(boolean rememberMe) { mRememberMe = rememberMe; }

    public boolean getVerbose() { return mVerbose; }
    public void setVerbose(boolean verbose) { mVerbose = verbose; }

    public int getEngine() { return mEngine; };
    public void setEngine(int engine) { mEngine = engine; }
}
