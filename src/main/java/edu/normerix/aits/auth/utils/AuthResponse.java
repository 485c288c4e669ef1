/*
 * Carries an engine's reply for one request: username, uin, token, error message and a remember-me
 * flag. Each task passes a new empty one to the engine and delivers it as its Message object.
 * Unset fields stay null or false.
 */
package edu.normerix.aits.auth.utils;

public class AuthResponse {
    private String mUsername;
    private String mUin;
    private String mToken;
    private String mErrorMessage;
    private boolean mRememberMe;

    public String getUsername() { return mUsername; }
    public void setUsername(String username) { mUsername = username; }

    public String getUin() { return mUin; }
    public void setUin(String uin) { mUin = uin; }

    public String getToken() { return mToken; }
    public void setToken(String token) { mToken = token; }

    public String getErrorMessage() { return mErrorMessage; }
    public void setErrorMessage(String errorMessage) { mErrorMessage = errorMessage; }

    public boolean getRememberMe() { return mRememberMe; }
    public void setRememberMe(boolean rememberMe) { mRememberMe = rememberMe; }
}
