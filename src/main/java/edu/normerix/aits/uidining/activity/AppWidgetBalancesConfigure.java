package edu.normerix.aits.uidining.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.AppWidgetBalancesConfigureFragment;

/**
 * Add app widget configuration page.  Configuration (logging in) is actually
 * handled in {@link AppWidgetBalancesConfigureFragment}
 *
 */
public class AppWidgetBalancesConfigure extends AppCompatActivity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to
        // cancel out of the widget placement if the user presses the back
        // button.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not end onCreate, so the steps below still run after it.
            finish();
        }

        // On recreation the fragment manager restores the fragment. Adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {

            SharedPreferences prefs = this.getSharedPreferences("preferences", MODE_PRIVATE);
            // check the meal plans token...they must be logged in
            String diningToken = prefs.getString("dining_token", null);
            // A stored dining_token counts as logged in. The widget is accepted at once with
            // RESULT_OK and no login screen.
            if (diningToken != null) {
                // user is already logged in, set the result and bail
                Intent result = new Intent();
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, result);
                finish();
            }
            else {
                // no meal plans token, they must login first
                Bundle args = new Bundle();
                // Set verbose to true to see logcat messages.
                args.putBoolean("verbose", false);

                // The preference key is read exactly as spelled, so it must match whatever writes
                // it. The fragment receives the flag under "remember_me".
                boolean rememberMe = prefs.getBoolean("rememeber_me", false);
                String username = prefs.getString("netid", null);

                // The username is prefilled only when remember-me is set and a netid is stored.
                if (rememberMe && username != null) {
                    args.putString("username", username);
                    args.putBoolean("remember_me", rememberMe);
                }
                args.putString("url", "https://webservices.example/ws/security/");

                // Login timeout in milliseconds
                args.putInt("timeout", 6000);
                args.putString("disclaimer_text", getString(R.string.disclaimer_text));
                args.putInt("engine", 2);

                // On this path the result stays RESULT_CANCELED here. The widget id is handed to
                // the fragment with the login arguments.
                args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // android.R.id.content is a ViewGroup, where fragments get added
                ft.add(android.R.id.content, AppWidgetBalancesConfigureFragment.newInstance(args));
                ft.commit();
            }
        }
    }

}
