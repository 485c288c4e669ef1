/*
 * Adapts SecurityAuthentication to the Engine contract. Each method gets the object from
 * SecurityAuthentication.getInstance and copies the verbose flag, timeout and URL from HttpOptions
 * onto it. It then makes one call, copies that call's results into the AuthResponse, and turns the
 * boolean result into a Constants status code. IOExceptions from the call reach the caller
 * unchanged.
 */
package edu.normerix.aits.auth.engine;

import edu.normerix.aits.auth.SecurityAuthentication;
import edu.normerix.aits.auth.utils.AuthResponse;
import edu.normerix.aits.auth.utils.HttpOptions;

import java.io.IOException;
import java.net.MalformedURLException;

public class EASEngine extends AbstractEngine {

	@Override
	public int login( final HttpOptions httpOptions, final AuthResponse authResponse, final String username, final String password ) throws MalformedURLException, IOException {

		final SecurityAuthentication authentication = SecurityAuthentication.getInstance();
		authentication.setVerbose( httpOptions.getVerbose() );
		authentication.setTimeout( httpOptions.getTimeout() );
		authentication.setWebServiceURL( httpOptions.getUrl() );

		// On success the token, uin and username go into authResponse; the username is the one
		// passed in, not one reported by the service.
		if( authentication.postLogin( username, password ) ) {
			authResponse.setToken( authentication.getEnterpriseSessionId() );
			authResponse.setUsername( username );
			authResponse.setUin( authentication.getUin() );
			return LOGIN_SUCCESSFUL;
		}

		// On failure only the error message is set: NOT_AUTHENTICATED becomes a readable text, and
		// any other message, null included, is passed on as it is.
		String authError = authentication.getErrorMessage();
		if( authError != null && authError.equals( "NOT_AUTHENTICATED" ) ) {
			authError = "Invalid credentials.";
		}

		authResponse.setErrorMessage( authError );
		return LOGIN_FAILED;
	}

	@Override
	public int logout( final HttpOptions httpOptions, final AuthResponse authResponse, final String token ) throws MalformedURLException, IOException {
		final SecurityAuthentication authentication = SecurityAuthentication.getInstance();
		authentication.setVerbose( httpOptions.getVerbose() );
		authentication.setTimeout( httpOptions.getTimeout() );
		authentication.setWebServiceURL( httpOptions.getUrl() );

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
		final SecurityAuthentication authentication = SecurityAuthentication.getInstance();
		authentication.setVerbose( httpOptions.getVerbose() );
		authentication.setTimeout( httpOptions.getTimeout() );
		authentication.setWebServiceURL( httpOptions.getUrl() );

		boolean loggedIn = authentication.isLoggedIn( username, token );
		// The uin is copied whether or not the token was accepted.
		authResponse.setUin( authentication.getUin() );

		if( loggedIn ) {
			return AUTHENTICATED_SUCCESSFUL;
		}

		return AUTHENTICATED_FAILED;
	}
}
