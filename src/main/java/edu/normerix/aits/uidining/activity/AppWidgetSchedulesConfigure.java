package edu.normerix.aits.uidining.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.fragment.LocationFragment;
import edu.normerix.aits.uidining.widget.AppWidgetSchedulesProvider;

/**
 * Launched to setup a AppWidgetSchedule widget.
 *
 */
public class AppWidgetSchedulesConfigure extends AppCompatActivity
        implements LocationFragment.OnLocationItemClickedListener {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appwidget_schedules_configure);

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
            finish();
        }

        // Only the first creation adds the fragment and shows the hint. On recreation the restored
        // fragment is reused and the toast is not repeated.
        if (savedInstanceState == null) {
            LocationFragment fragment = new LocationFragment();
            Bundle fragArgs = new Bundle();
            // Hide the options menu
            fragArgs.putBoolean("show_options_menu", false);
            fragment.setArguments(fragArgs);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment).commit();

            Toast.makeText(this, getString(R.string.schedule_hint), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The provider builds the widget for the chosen dining option before the host is told
     * RESULT_OK.
     */
    @Override
    public void onLocationMenuItemClicked(RowItem item) {

        // Set up the widget for the chosen dining option.
        AppWidgetSchedulesProvider.getInstance().defaultAppWidget(this, mAppWidgetId,
                item.getDiningOptionId(), item.getTitle());

        // Report success to the widget host and be done.
        Intent result = new Intent();
        // The widget host expects the same widget id back in the result extras to accept the
        // placement.
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }
}
