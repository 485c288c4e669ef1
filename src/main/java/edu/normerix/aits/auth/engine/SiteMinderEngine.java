/*
 * Adapts the SecurityAuthenticationSM singleton to the Engine contract. Each method sets verbose,
 * timeout and URL on the one shared instance before its single HTTP POST; a null URL keeps the URL
 * set before. The boolean result of each call becomes a Constants status code.
 */
package edu.normerix.aits.auth.engine;

import edu.normerix.aits.auth.SecurityAuthenticationSM;
import edu.normerix.aits.auth.utils.AuthResponse;
import edu.normerix.aits.auth.utils.HttpOptions;

import java.io.IOException;
import java.net.MalformedURLException;

public class SiteMinderEngine extends AbstractEngine {

	@Override
	public int login( final HttpOptions httpOptions, final AuthResponse authResponse, final String username, final String password ) throws MalformedURLException, IOException {

		// getInstance returns the same lazily created object each time, so the fields read below
		// are the ones stored by its last call.
		final SecurityAuthenticationSM authentication = SecurityAuthenticationSM.getInstance();
		authentication.setVerbose( httpOptions.getVerbose() );
		authentication.setTimeout( httpOptions.getTimeout() );
		authentication.setWebServiceURL( httpOptions.getUrl() );

		// login first clears the stored session id, uin and error fields; a null or blank username
		// or password returns false without a request.
		if( authentication.login( username, password ) ) {
			authResponse.setToken( authentication.getsiteminderSessionId() );
			authResponse.setUsername( username );
			authResponse.setUin( authentication.getUin() );
			return LOGIN_SUCCESSFUL;
		}

		// Taken from error.message in the JSON reply, or null when the reply has none.
		String authError = authentication.getErrorMessage();
		if( authError != null && authError.equals( "NOT_AUTHENTICATED" ) ) {
			authError = "Invalid credentials.";
		}

		authResponse.setErrorMessage( authError );
		return LOGIN_FAILED;
	}

	@Override
	public int logout( final HttpOptions httpOptions, final AuthResponse authResponse, final String token ) throws MalformedURLException, IOException {
		final SecurityAuthenticationSM authentication = SecurityAuthenticationSM.getInstance();
		authentication.setVerbose( httpOptions.getVerbose() );
		authentication.setTimeout( httpOptions.getTimeout() );
		authentication.setWebServiceURL( httpOptions.getUrl() );

		// A null or blank token gives false with no request; a successful reply also clears the
		// instance's stored session id and uin.
		boolean loggedOut = authentication.logout( token );
		// Null after a successful logout, otherwise this token; never a token the shared instance
		// kept from another user's login.
		authResponse.setToken( loggedOut ? null : token );

		if( loggedOut ) {
			return LOGOUT_SUCCESSFUL;
		}

		return LOGOUT_FAILED;
	}

	@Override
	public int status( final HttpOptions httpOptions, final AuthResponse authResponse, final String username, final String token ) throws MalformedURLException, IOException {
		final SecurityAuthenticationSM authentication = SecurityAuthenticationSM.getInstance();
		authentication.setVerbose( httpOptions.getVerbose() );
		authentication.setTimeout( httpOptions.getTimeout() );
		authentication.setWebServiceURL( httpOptions.getUrl() );

		// A reply without a boolean success throws JSONException, which reaches the caller wrapped
		// in an IOException.
		boolean loggedIn = authentication.isLoggedIn( username, token );
		// The uin the service reports for this token, or null; isLoggedIn sets it.
		authResponse.setUin( authentication.getUin() );

		if( loggedIn ) {
			return AUTHENTICATED_SUCCESSFUL;
		}

		return AUTHENTICATED_FAILED;
	}
}
