/*
 * Shared keys and codes for the auth package; the tasks, HttpOptions and AuthUtils take them by
 * implementing this interface. The login, logout and status codes use the same values: 0 success,
 * 1 failure, 200 generic error, 300 network error. A handler can therefore test msg.what the same
 * way for any task.
 */
package edu.normerix.aits.auth.utils;

public interface Constants {
    public static final int AUTHENTICATED_SUCCESSFUL = 0;
    public static final int AUTHENTICATED_FAILED = 1;
    public static final int AUTHENTICATED_FAILED_NETWORK_ERROR = 300;
    public static final int AUTHENTICATED_FAILED_GENERIC_ERROR = 200;
    public static final int LOGIN_SUCCESSFUL = 0;
    public static final int LOGIN_FAILED = 1;
    public static final int LOGIN_FAILED_NETWORK_ERROR = 300;
    public static final int LOGIN_FAILED_GENERIC_ERROR = 200;
    public static final int LOGOUT_SUCCESSFUL = 0;
    public static final int LOGOUT_FAILED = 1;
    public static final int LOGOUT_FAILED_NETWORK_ERROR = 300;
    public static final int LOGOUT_FAILED_GENERIC_ERROR = 200;

    /**
     * Bundle keys read by HttpOptions(Bundle); a missing key keeps that option's default.
     */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_REMEMBER_ME = "remember_me";
    public static final String EXTRA_TIMEOUT = "timeout";
    public static final String EXTRA_VERBOSE = "verbose";
    public static final String EXTRA_ENGINE = "engine";
    public static final String EXTRA_DISCLAIMER_TEXT = "disclaimer_text";

    /**
     * These strings are used as fragment tags; showDialog picks the dialog by comparing against
     * them, and dismissDialog finds it by the same tag.
     */
    public static final String LOADING_DIALOG = "loading_dialog";
    public static final String NETWORK_ERROR_DIALOG = "network_error_dialog";
    public static final String GENERIC_ERROR_DIALOG = "generic_error_dialog";
    public static final String INVALID_CREDENTIALS_DIALOG = "invalid_credentials_dialog";
    public static final String MAX_ATTEMPTS_DIALOG = "max_attemps_dialog";

    /**
     * Values for HttpOptions' engine field, which the tasks pass to AbstractEngine.getEngine;
     * ENGINE_EAS is the default.
     */
    public static final int ENGINE_EAS = 1;
    public static final int ENGINE_SITEMINDER = 2;
}
