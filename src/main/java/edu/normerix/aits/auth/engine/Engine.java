/*
 * Contract for the authentication back ends: each call takes connection settings from HttpOptions,
 * writes its results into the given AuthResponse, and returns one of the status codes inherited
 * from Constants.
 */
package edu.normerix.aits.auth.engine;

import edu.normerix.aits.auth.utils.AuthResponse;
import edu.normerix.aits.auth.utils.Constants;
import edu.normerix.aits.auth.utils.HttpOptions;

import java.io.IOException;
import java.net.MalformedURLException;

public interface Engine extends Constants {

	int login( final HttpOptions httpOptions, final AuthResponse authResponse, final String username, final String password ) throws MalformedURLException, IOException;

	int logout( final HttpOptions httpOptions, final AuthResponse authResponse, final String token ) throws MalformedURLException, IOException;

	int status( final HttpOptions httpOptions, final AuthResponse authResponse, final String username, final String token ) throws MalformedURLException, IOException;
}
