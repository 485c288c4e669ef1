/*
 * Handles the ordinary sign-in screen. After a good token it stores net id, uin, token and the
 * remember-me flag in "preferences", then finishes the activity with RESULT_OK so the caller knows
 * login succeeded.
 */
package edu.normerix.aits.uidining.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import edu.normerix.aits.auth.utils.AuthResponse;

/**
 * Login fragment that stores the session details and finishes the activity after a successful login
 */
public class AuthenticationFragment extends edu.normerix.aits.auth.AuthenticationFragment {

	public static AuthenticationFragment newInstance(Bundle args) {
		AuthenticationFragment fragment = new AuthenticationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onSuccessfulLogin(AuthResponse response) {
		super.onSuccessfulLogin(response);

		String token = null;
		String netId = null;
		String uin = null;
		boolean rememberMe = false;
		if (response != null) {
			netId = response.getUsername();
			token = response.getToken();
			uin = response.getUin();
			rememberMe = response.getRememberMe();
		}

		// A null, empty or "NOT_AUTHENTICATED" token writes nothing and leaves the activity open.
		if (token != null && token.length() > 0 && !token.equals("NOT_AUTHENTICATED")) {
			SharedPreferences prefs = getActivity().getSharedPreferences("preferences",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("netid", netId);
			editor.putString("uin", uin);
			editor.putString("session_ID", token);
			editor.putBoolean("rememeber_me", rememberMe);
			editor.commit();
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

}
