package edu.normerix.aits.auth;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Siteminder Authentication
 */
public class SecurityAuthenticationSM {

    /**
     * Every path constant is appended straight to m_webService, so any URL given to
     * setWebServiceURL must end with "/". The one shared instance keeps the uin, session id and
     * error fields of the most recent call, so read them right after the call that set them.
     */
    private static final String AUTHENTICATION = "loginSM/";
    private static final String LOGOUT = "logoutSM/";
    private static final String VALIDATE_TOKEN = "validateTokenSM/";
    private static SecurityAuthenticationSM m_instance = null;
    /**
     * Static, so setting it through any instance changes the base URL for every later call until
     * it is set again.
     */
    private static String m_webService = "https://webservices-dev.auth.example/authWS/security/";
    private String m_siteminderSessionId = null;
    private String m_uin = null;
    /**
     * Used as both the connect and the read timeout. With 10000, connecting may take 10 s and each
     * read another 10 s. Zero means wait indefinitely. A negative value makes HttpURLConnection
     * throw IllegalArgumentException.
     */
    private int m_timeout = 10000; // default is 10 second
    private boolean m_verbose = false;
    private String m_errorCode = null;
    private String m_errorMessage = null;

    /**
     * Returns the instance of SecurityAuthenticationSM. If it hasn't been
     * instantiated, it will be created.
     *
     * @return an instance of SecurityAuthenticationSM
     */
    public static synchronized SecurityAuthenticationSM getInstance() {
        // Synchronized so two first callers cannot each create an instance.
        if (m_instance == null) {
            m_instance = new SecurityAuthenticationSM();
        }
        return m_instance;
    }

    /**
     * This sets the URL of the web service.
     *
     * @param url - web service URL
     */
    public void setWebServiceURL(String url) {
        // A null URL is ignored, and the previous base URL stays in effect.
        if (url != null) {
            m_webService = url;
        }
    }

    /**
     * This sets the timeout (in milliseconds) that will be used on all HTTP
     * connections. The default is 10 seconds.
     *
     * @param timeout - Wait no longer than this value on an HTTP connection
     */
    public void setTimeout(int timeout) {

        m_timeout = timeout;
    }

    /**
     * Call this method to set the verboseness of logging. When set to true,
     * additional information will be written to System.out.
     *
     * @param verbose - when true, set to verbose mode
     */
    public void setVerbose(boolean verbose) {
        m_verbose = verbose;
    }

    /**
     * This method returns true is the token has been successfully logged off.
     * Otherwise, it returns false.
     *
     * @param siteminderSessionId - session id you desire to log off
     * @return true if logged off, otherwise false
     * @throws IOException
     */
    public boolean logout(String siteminderSessionId) throws IOException {

        // The id goes in both the URL path and the X-token header. A null or blank id returns
        // false without any request. Stored uin and session id are cleared only when the service
        // reports success, whether or not the id matches the one from login.
        boolean returnVal = false;

        if (siteminderSessionId != null && siteminderSessionId.trim().length() > 0) {
            StringBuffer sb = new StringBuffer();

            // Output URL to logging without session id
            if (m_verbose) {
                System.out.println("logout URL is: " + m_webService + LOGOUT + "######");
                System.out.println("timeout: " + m_timeout);
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(m_webService + LOGOUT + siteminderSessionId).openConnection();

            // set a timeout on waiting for the HTTP Connection
            connection.setReadTimeout(m_timeout);
            connection.setConnectTimeout(m_timeout);

            // Method and headers must be set before getResponseCode, which sends the request.
            // Setting them afterwards throws IllegalStateException.
            connection.setRequestMethod("POST");
            connection.setDoInput(true);

            connection.setRequestProperty("X-token", siteminderSessionId);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            connection.setRequestProperty("Accept", "*/*");

            // Read the body from getErrorStream on 4xx/5xx responses, otherwise from getInputStream.
            int responseCode = connection.getResponseCode();

            if (m_verbose) {
                System.out.println("response code: " + responseCode);
            }

            readBody(connection, responseCode, sb);

            // Dump output to console
            if (m_verbose) {
                System.out.println("SecurityAuthenticationSM->logout: " + sb.toString());
            }

            // parse result
            JSONObject json = null;
            // A non-JSON body, or one without a boolean "success", makes JSONObject throw
            // JSONException, which reaches the caller as an IOException.
            if (sb != null && sb.length() > 0) try {
                json = new JSONObject(sb.toString());

                if (json != null) {
                    if (json.getBoolean("success")) {
                        returnVal = true;
                        // On a failed logout the stored session id and uin stay as they were.
                        m_siteminderSessionId = null;
                        m_uin = null;
                    }
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        return returnVal;
    }

    /**
     * This method should be called to determine if the specified siteminderSessionId is logged
     * in to the Identity Server.
     *
     * @param uin - uin to validate
     * @param siteminderSessionId - session id to validate
     * @return true if the user is logged on, otherwise false
     */
    public boolean isLoggedIn(String uin, String siteminderSessionId) throws IOException {

        // The uin goes in the URL path and X-username header, and the id in the path and X-token.
        // Null or blank arguments give false with no request. The stored uin becomes the one the
        // service reports for this id (null when it reports none); the session id is not changed.
        m_uin = null;
        boolean returnVal = false;

        if (uin != null && siteminderSessionId != null && uin.trim().length() > 0 && siteminderSessionId.trim().length() > 0) {
            StringBuffer sb = new StringBuffer();

            // Output URL to logging without session id
            if (m_verbose) {
                System.out.println("isLoggedIn URL is: " + m_webService + VALIDATE_TOKEN + uin + "/" + "######");
                System.out.println("timeout: " + m_timeout);
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(m_webService + VALIDATE_TOKEN + uin + "/" + siteminderSessionId).openConnection();

            // set a timeout on waiting for the HTTP Connection
            connection.setReadTimeout(m_timeout);
            connection.setConnectTimeout(m_timeout);

            connection.setRequestMethod("POST");
            connection.setDoInput(true);

            connection.setRequestProperty("X-username", uin);
            connection.setRequestProperty("X-token", siteminderSessionId);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            connection.setRequestProperty("Accept", "*/*");

            // Read the body from getErrorStream on 4xx/5xx responses, otherwise from getInputStream.
            int responseCode = connection.getResponseCode();

            readBody(connection, responseCode, sb);

            // Dump output to console
            if (m_verbose) {
                System.out.println("SiteminderLogin->isLoggedIn: " + sb.toString());
            }

            // parse result
            JSONObject json = null;
            // As in logout, a missing or non-boolean "success" throws JSONException.
            if (sb != null && sb.length() > 0) try {
                json = new JSONObject(sb.toString());

                if (json != null) {
                    if (json.getBoolean("success")) {
                        returnVal = true;
                    }

                    if (json.has("uin")) {
                        m_uin = json.getString("uin");
                    }
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }

            if (m_verbose) {
                if (returnVal) {
                    System.out.println("isLoggedIn returning true");
                } else {
                    System.out.println("isLoggedIn returning false");
                }
            }
        }

        return returnVal;
    }

    /**
     * This will login the user to the Identity Server.
     *
     * @param uin - uin to login
     * @param password - password for UIN
     * @return true if successful, otherwise false
     * @throws IOException
     */
    public boolean login(String uin, String password) throws IOException {

        // Cleared first so a failed attempt never leaves the previous session id, uin or error
        // behind.
        m_errorCode = null;
        m_errorMessage = null;
        m_siteminderSessionId = null;
        m_uin = null;

        // A null or whitespace-only uin or password returns false without a request. getErrorCode
        // and getErrorMessage then return null.
        boolean returnVal = false;

        // Validate parameters first
        if (uin != null && password != null && uin.trim().length() > 0 && password.trim().length() > 0) {
            StringBuffer sb = new StringBuffer();

            // Output URL to logging without password
            if (m_verbose) {
                System.out.println("login URL is: " + m_webService + AUTHENTICATION);
                System.out.println("timeout: " + m_timeout);
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(m_webService + AUTHENTICATION).openConnection();

            // set a timeout on waiting for the HTTP Connection
            connection.setReadTimeout(m_timeout);
            connection.setConnectTimeout(m_timeout);

            connection.setRequestMethod("POST");
            connection.setDoInput(true);

            connection.setRequestProperty("X-username", uin);
            // The password is sent only in this header and never in the URL, so the URL printed in
            // verbose mode does not contain it.
            connection.setRequestProperty("X-password", password);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            connection.setRequestProperty("Accept", "*/*");

            // Read the body from getErrorStream on 4xx/5xx responses, otherwise from getInputStream.
            int responseCode = connection.getResponseCode();

            readBody(connection, responseCode, sb);

            // Dump output to console
            if (m_verbose) {
                System.out.println("SecurityAuthenticationSM->login: " + sb.toString());
            }

            // parse result
            JSONObject json = null;

            if (sb != null && sb.length() > 0) try {
                json = new JSONObject(sb.toString());

                if (json != null) {
                    // has() is checked first so a response without "success" gives false instead
                    // of an exception.
                    if (json.has("success") && json.getBoolean("success")) {
                        returnVal = true;
                    }

                    // uin and token are stored whenever present, even when success is false.
                    // getUin and getsiteminderSessionId may therefore be non-null after a false
                    // return.
                    if (json.has("uin")) {
                        String uin_temp = json.getString("uin");
                        if (uin_temp != null) {
                            m_uin = uin_temp;
                        }
                    }

                    if (json.has("token")) {
                        String siteminderSessionId_temp = json.getString("token");
                        if (siteminderSessionId_temp != null) {
                            m_siteminderSessionId = siteminderSessionId_temp;
                        }
                    }

                    // See if there is an error
                    if (json.has("error")) {
                        // "error" must be a JSON object. Its code and message become getErrorCode
                        // and getErrorMessage.
                        JSONObject errorObject = json.getJSONObject("error");

                        if (errorObject.has("code")) {
                            String errorCode_temp = errorObject.getString("code");
                            if (errorCode_temp != null) {
                                m_errorCode = errorCode_temp;
                            }
                        }

                        if (errorObject.has("message")) {
                            String errorMessage_temp = errorObject.getString("message");
                            if (errorMessage_temp != null) {
                                m_errorMessage = errorMessage_temp;
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                throw new IOException(e);
            }

            if (m_verbose) {
                if (returnVal) {
                    System.out.println("login returning true");
                } else {
                    System.out.println("login returning false");
                }
            }
        }

        return returnVal;
    }

    /**
     * Appends the response body to sb and closes the connection.
     */
    private static void readBody(HttpURLConnection connection, int responseCode, StringBuffer sb) throws IOException {
        InputStreamReader isr = null;

        // getInputStream throws IOException for these codes, so the error body is read instead
        // and its JSON can still be parsed. No error body reads as an empty one.
        if ((responseCode >= 400 && responseCode <= 499) || (responseCode >= 500 && responseCode <= 599)) {
            isr = new InputStreamReader(connection.getErrorStream() != null ? connection.getErrorStream() : new ByteArrayInputStream(new byte[0]));
        } else {
            isr = new InputStreamReader(connection.getInputStream());
        }

        BufferedReader reader = new BufferedReader(isr);

        // Reads the whole body in 4095-char chunks until end of stream. An empty body leaves
        // sb empty, and the callers then return false.
        int numRead = 0;
        try {
            while (numRead != -1) {
                char cb[] = new char[4095];
                numRead = reader.read(cb, 0, cb.length);
                if (numRead != -1) {
                    for (int i = 0; i < numRead; i++) {
                        sb.append(cb[i]);
                    }
                }
            }
        } finally {
            // Also when a read fails
            reader.close();
            connection.disconnect();
        }
    }

    /**
     * Returns the Siteminder Session Id
     *
     * @return - the Siteminder Session Id
     */
    public String getsiteminderSessionId() {
        return m_siteminderSessionId;
    }

    /**
     * Returns the uin
     *
     * @return the uin
     */
    public String getUin() {
        return m_uin;
    }

    /**
     * Returns the error code for the last login attempt, or null if
     * there was none
     *
     * @return the error code for the last login attempt, or null if
     * there was none
     */
    public String getErrorCode() {
        return m_errorCode;
    }

    /**
     * Returns the error message for the last login attempt, or null
     * if there was none
     *
     * @return the error message for the last login attempt, or null
     * if there was none
     */
    public String getErrorMessage() {
        return m_errorMessage;
    }

    /**
     * Null fields print as empty strings, e.g. "sessionId: \nuin: \n" before any login.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("sessionId: ");
        sb.append((m_siteminderSessionId == null) ? "" : m_siteminderSessionId);
        sb.append("\n");
        sb.append("uin: ");
        sb.append((m_uin == null) ? "" : m_uin);
        sb.append("\n");

        return sb.toString();
    }

    /**
     * Runs real calls against the configured service in order: login, validation, bad password,
     * logout and blank inputs. The null, blank and empty cases return false before any request, so
     * their error message prints as null.
     */
    public static void main(String args[]) {
        String uin = null;
        String password = null;

        try {

            SecurityAuthenticationSM auth = SecurityAuthenticationSM.getInstance();
            auth.setVerbose(true);
            auth.setWebServiceURL(m_webService);

            // test login
            uin = "user8";
            password = "<password>";
            if (auth.login(uin, password)) {
                System.out.println("Logged on okay!");

                // Kept in a local because the bad-login test below replaces the stored session id,
                // and logout still needs this one.
                String siteminderSessionId = auth.getsiteminderSessionId();
                System.out.println("Session id: " + siteminderSessionId);

                System.out.println("Uin: " + auth.getUin());

                // test isLoggedIn
                if (auth.isLoggedIn(uin, siteminderSessionId)) {
                    System.out.println("Validated login successfully");
                    System.out.println(auth.toString());
                } else {
                    System.out.println("Unable to validate login!");
                    System.exit(0);
                }

                // test bad login
                if (auth.login(uin, "badpass")) {
                    System.out.println("################## failed: " + auth.getsiteminderSessionId());
                } else {
                    // login clears the stored id before sending, so this prints null unless the
                    // rejected response still carried a token.
                    System.out.println("############## worked: " + auth.getsiteminderSessionId());
                }

                // test bad siteminderSessionId
                if (auth.isLoggedIn(uin, "what") == false) {
                    System.out.println("Bad session worked as expected");
                } else {
                    System.out.println("Problem with bad session!");
                }

                // test logout
                if (auth.logout(siteminderSessionId)) {
                    System.out.println("Logged out successfully");
                }

                // test bad login again (with wrong password)
                System.out.println("Bad password");
                password = "<password>z";
                if (auth.login(uin, password) == false) {
                    System.out.println("Not logged in: " + auth.getErrorMessage());
                }

                // test bad login again (with space in password)
                System.out.println("Space for password");
                password = " ";
                if (auth.login(uin, password) == false) {
                    System.out.println("Not logged in: " + auth.getErrorMessage());
                }

                // null -- doesn't auth, but error not returned by Auth Service
                System.out.println("nulls");
                if (auth.login(null, null) == false) {
                    System.out.println("Not logged in: " + auth.getErrorMessage());
                }

                // spaces
                System.out.println("spaces");
                if (auth.login(" ", " ") == false) {
                    System.out.println("Not logged in: " + auth.getErrorMessage());
                }

                // empty strings
                System.out.println("empty strings");
                if (auth.login("", "") == false) {
                    System.out.println("Not logged in: " + auth.getErrorMessage());
                }
            } else {
                System.out.println("Didn't login!");
            }
        } catch (Exception e) {
            System.out.println("Error: " + e);
            e.printStackTrace();
        }
    }
}
