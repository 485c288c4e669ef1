/*
 * Fetches the signed-in user's meal-plan balances off the UI thread and reports the outcome to the
 * home-screen widget and, optionally, to a caller's Handler. doInBackground builds a request URL
 * from stored preferences, calls the web service, saves the returned token and user name, and maps
 * the service's status number to one of the BALANCES_ codes. onPostExecute then runs on the UI
 * thread with that code. Because each response's token is written back to the "preferences" file,
 * the next run reuses it instead of opening a new session.
 */
package edu.normerix.aits.uidining.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import edu.normerix.aits.uidining.widget.AppWidgetBalancesProvider;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a Handler object to send information to the UI thread.
 */
public class RetrieveBalancesTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Result codes returned by doInBackground and passed on as Message.what to the Handler.
	 */
	public static final int BALANCES_RETRIEVED = 1;
	public static final int BALANCES_SESSION_EXPIRED = 2;
	public static final int BALANCES_REQUEST_ERROR = 3;
	public static final int BALANCES_NO_MEAL_PLAN = 4;
	public static final int BALANCES_GENERIC_ERROR = 5;
	
	/**
	 * Stays null when the one-argument constructor is used, so only the widget is told the result.
	 */
	private Handler mHandler = null;
	private Context mContext;

	public RetrieveBalancesTask(Context context) {
		mContext = context;
	}
	
	public RetrieveBalancesTask(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Stays the result when the request throws IOException or the status falls outside 0 to 7.
		int rc = BALANCES_REQUEST_ERROR;
		URL myURL;

		try {
			// Check previous session and load new balances
			myURL = new URL(determineURL());

			// Exits if cancelled
			if ((!isCancelled())) {
				String jsonStr = HTTPUtils.performRESTRequest(myURL);
				JSONObject bigJsonObj = new JSONObject(jsonStr);
				int status = bigJsonObj.getInt("Status");
				
				String token = bigJsonObj.getString("Token");
				String firstName = null;
				String lastName = null;
				JSONObject user = bigJsonObj.getJSONObject("UserInfo");
				if (user != null) {
					firstName = user.getString("FirstName");
					lastName = user.getString("LastName");
				}
				// Token and names are saved before the status is checked, so they are stored
				// whether the session succeeded or not.
				SharedPreferences settings = mContext.getSharedPreferences("preferences",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("dining_token", token);
				editor.putString("firstName", firstName);
				editor.putString("lastName", lastName);
				editor.commit();
				
				// Status mapping, for example 0 gives BALANCES_RETRIEVED, 4 gives
				// BALANCES_GENERIC_ERROR and 7 gives BALANCES_NO_MEAL_PLAN.
				if (status == 0) {
					Utils.parseAndStoreBalances(mContext, jsonStr);
					rc = BALANCES_RETRIEVED;
				} else if (status == 1) {
					rc = BALANCES_SESSION_EXPIRED;
				} else if (status >= 2 && status <= 6) {
					rc = BALANCES_GENERIC_ERROR;
				} else if (status == 7) {
					rc = BALANCES_NO_MEAL_PLAN;
				}
				
				// check to see if we should immediately log out
				if (status >= 1) {
					new LogoutTask(mContext).execute();
				}
			}
		} catch (JSONException e) {
			rc = BALANCES_GENERIC_ERROR;
		} catch (IOException e) {
		}

		return rc;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The widget is only updated on Honeycomb or later; a session-expired, generic-error or
		// no-meal-plan result shows as a logout there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			AppWidgetBalancesProvider awbp = AppWidgetBalancesProvider.getInstance();
			if (result.equals(BALANCES_RETRIEVED)) {
				awbp.notifyChange(mContext, AppWidgetBalancesProvider.BALANCES_RETRIEVED);
			} else if (result.equals(BALANCES_REQUEST_ERROR)) {
				awbp.notifyChange(mContext, AppWidgetBalancesProvider.BALANCES_ERROR);
			} else {
				awbp.notifyChange(mContext, AppWidgetBalancesProvider.LOGOUT);
			}
		}
		
		// If the task wasn't cancelled and a handler was given,
		// then we send the UI thread the result
		if ((!isCancelled()) && (mHandler != null)) {
			Message msg = mHandler.obtainMessage();
			msg.what = result;
			msg.obj = mContext;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Picks GetBalances with the saved token when one exists; otherwise opens a session from the
	 * stored session ID and NetID, a long one when the "rememeber_me" preference is true.
	 */
	private String determineURL(){
		// Reuse the stored token if there is one, otherwise create a new session
		SharedPreferences settings = mContext.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
		boolean longSession = settings.getBoolean("rememeber_me", false);

		String token = settings.getString("dining_token", null);
		String url = "";
		
		if (token != null){
			url = "https://dining.example/MobileDining2/WebService/MyBalances.asmx/GetBalances?k=YOUR_API_KEY&HT=" +
					settings.getString("dining_token","");
		}
		else {
			String easID = settings.getString("session_ID", "");
			String netId = settings.getString("netid", "");

			url = longSession ? 
					"https://dining.example/MobileDining2/WebService/MyBalances.asmx/CreateLongSession?k=YOUR_API_KEY&EASID=" + easID + "&NetID=" + netId :
						"https://dining.example/MobileDining2/WebService/MyBalances.asmx/CreateSession?k=YOUR_API_KEY&EASID=" + easID + "&NetID=" + netId;
		}
		
		return url;
		
	}
	
}
