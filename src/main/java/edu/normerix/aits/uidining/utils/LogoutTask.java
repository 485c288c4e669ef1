package edu.normerix.aits.uidining.utils;

import android.content.Context;
import android.content.SharedPreferences;

import edu.normerix.aits.auth.utils.Constants;
import edu.normerix.aits.auth.utils.HttpOptions;
import edu.normerix.aits.uidining.widget.AppWidgetBalancesProvider;

/**
 * Ends the stored sign-in session (session_ID) through the sign-in library, with the options
 * LoginFragment signs in with. Runs without a Handler and touches no UI, so it may be started
 * from a background task too. The stored dining session is cleared at once: RetrieveBalancesTask
 * stores whatever token a failed request answers with before it logs out. The balances widget is
 * told of the sign-out.
 */
public class LogoutTask extends edu.normerix.aits.auth.tasks.LogoutTask {

	public LogoutTask(Context context) {
		super(context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("session_ID", null),
				null, options());

		SharedPreferences.Editor editor = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE).edit();
		editor.remove("dining_token");
		editor.commit();
		AppWidgetBalancesProvider.getInstance().notifyChange(context, AppWidgetBalancesProvider.LOGOUT);
	}

	private static HttpOptions options() {
		HttpOptions options = new HttpOptions();
		options.setUrl("https://auth.example/ws/security/");
		options.setTimeout(6000);
		options.setEngine(Constants.ENGINE_SITEMINDER);
		return options;
	}
}
