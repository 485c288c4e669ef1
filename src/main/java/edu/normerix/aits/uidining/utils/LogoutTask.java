package edu.normerix.aits.uidining.utils;

import android.content.Context;
import android.content.SharedPreferences;

import edu.normerix.aits.auth.utils.Constants;
import edu.normerix.aits.auth.utils.HttpOptions;

/**
 * Ends the stored sign-in session (session_ID) through the sign-in library, with the options
 * LoginFragment signs in with. Runs without a Handler and touches no UI, so it may be started
 * from a background task too. The stored dining session and sign-in session are cleared at once,
 * so nothing reuses them after a logout.
 */
public class LogoutTask extends edu.normerix.aits.auth.tasks.LogoutTask {

	public LogoutTask(Context context) {
		super(context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("session_ID", null),
				null, options());

		SharedPreferences.Editor editor = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE).edit();
		editor.remove("dining_token");
		editor.remove("session_ID");
		editor.commit();
	}

	private static HttpOptions options() {
		HttpOptions options = new HttpOptions();
		options.setUrl("https://auth.example/ws/security/");
		options.setTimeout(6000);
		options.setEngine(Constants.ENGINE_SITEMINDER);
		return options;
	}
}
