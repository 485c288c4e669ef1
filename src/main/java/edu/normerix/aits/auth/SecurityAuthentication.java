package edu.normerix.aits.auth;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enterprise Authentication Service (EAS) Authentication, the default engine's counterpart of
 * SecurityAuthenticationSM.
 */
public class SecurityAuthentication {

    /**
     * As in SecurityAuthenticationSM, the path constants are appended straight to m_webService,
     * so a URL given to setWebServiceURL must end with "/". The one shared instance keeps the uin,
     * session id and error fields of the most recent call.
     */
    private static final String AUTHENTICATION = "login/";
    private static final String LOGOUT = "logout/";
    private static final String VALIDATE_TOKEN = "validateToken/";
    private static SecurityAuthentication m_instance = null;
    private static String m_webService = "https://webservices.example/ws/security/";
    private String m_enterpriseSessionId = null;
    private String m_uin = null;
    private int m_timeout = 10000; // default is 10 second
    private boolean m_verbose = false;
    private String m_errorMessage = null;

    /**
     * Returns the instance of SecurityAuthentication. If it hasn't been
     * instantiated, it will be created.
     *
     * @return an instance of SecurityAuthentication
     */
    public static synchronized SecurityAuthentication getInstance() {
        if (m_instance == null) {
            m_instance = new SecurityAuthentication();
        }
        return m_instance;
    }

    /**
     * This sets the URL of the web service. A null URL is ignored.
     *
     * @param url - web service URL
     */
    public void setWebServiceURL(String url) {
        if (url != null) {
            m_webService = url;
        }
    }

    /**
     * This sets the timeout (in milliseconds) used as connect and read timeout.
     *
     * @param timeout - Wait no longer than this value on an HTTP connection
     */
    public void setTimeout(int timeout) {
        m_timeout = timeout;
    }

    /**
     * When set to true, additional information will be written to System.out.
     *
     * @param verbose - when true, set to verbose mode
     */
    public void setVerbose(boolean verbose) {
        m_verbose = verbose;
    }

    /**
     * Logs the user in; the user name and password go in the form-encoded body, never in the URL.
     * A null or blank argument returns false without a request.
     *
     * @return true if successful, otherwise false
     * @throws IOException
     */
    public boolean postLogin(String username, String password) throws IOException {
        m_errorMessage = null;
        m_enterpriseSessionId = null;
        m_uin = null;

        if (username == null || password == null || username.trim().length() <= 0 || password.trim().length() <= 0) {
            return false;
        }

        JSONObject json = post(AUTHENTICATION, "username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));

        if (json.has("uin")) {
            m_uin = json.optString("uin", null);
        }
        if (json.has("token")) {
            m_enterpriseSessionId = json.optString("token", null);
        }
        JSONObject errorObject = json.optJSONObject("error");
        if (errorObject != null) {
            m_errorMessage = errorObject.optString("message", null);
        }
        return json.optBoolean("success", false);
    }

    /**
     * Returns true if the session has been logged off; the stored session id and uin are then
     * cleared. A null or blank id returns false without a request.
     *
     * @throws IOException
     */
    public boolean logout(String enterpriseSessionId) throws IOException {
        if (enterpriseSessionId == null || enterpriseSessionId.trim().length() <= 0) {
            return false;
        }

        if (post(LOGOUT + enterpriseSessionId, null).optBoolean("success", false)) {
            m_enterpriseSessionId = null;
            m_uin = null;
            return true;
        }
        return false;
    }

    /**
     * Returns true if the session id is logged in for the user, and sets the uin the service
     * reports for it (null when it reports none).
     *
     * @throws IOException
     */
    public boolean isLoggedIn(String username, String enterpriseSessionId) throws IOException {
        m_uin = null;

        if (username == null || enterpriseSessionId == null || username.trim().length() <= 0 || enterpriseSessionId.trim().length() <= 0) {
            return false;
        }

        JSONObject json = post(VALIDATE_TOKEN + username + "/" + enterpriseSessionId, null);
        if (json.has("uin")) {
            m_uin = json.optString("uin", null);
        }
        return json.optBoolean("success", false);
    }

    /**
     * POSTs to the service path (with the form, if any) and parses the JSON answer, read from the
     * error stream on 4xx/5xx responses (empty when there is none).
     */
    private JSONObject post(String path, String form) throws IOException {
        // Output the path to logging without the session id
        if (m_verbose) {
            System.out.println("URL is: " + m_webService + path.substring(0, path.indexOf('/') + 1) + "######");
            System.out.println("timeout: " + m_timeout);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(m_webService + path).openConnection();
        try {
            connection.setReadTimeout(m_timeout);
            connection.setConnectTimeout(m_timeout);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            connection.setRequestProperty("Accept", "*/*");

            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }

            int responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in != null ? in : new ByteArrayInputStream(new byte[0]), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            if (m_verbose) {
                System.out.println("SecurityAuthentication: " + responseCode + " " + sb);
            }

            return new JSONObject(sb.length() > 0 ? sb.toString() : "{}");
        } catch (JSONException e) {
            throw new IOException("Unreadable answer: " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns the Enterprise Session Id
     */
    public String getEnterpriseSessionId() {
        return m_enterpriseSessionId;
    }

    /**
     * Returns the uin
     */
    public String getUin() {
        return m_uin;
    }

    /**
     * Returns the error message for the last login attempt, or null if there was none
     */
    public String getErrorMessage() {
        return m_errorMessage;
    }
}
