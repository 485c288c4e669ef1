package edu.normerix.aits.uidining.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Utils;

/**
 * This Activity is used to show detailed information about a specific dining location. The specific location is
 * identified by its dining option id.
 */
public class LocationDetailActivity extends NavigationDrawerActivity {

    private String mCallingActivity = null;
    private TextView mLocationDetailTextView;

    /**
     * Override of onCreate. Populates the detailed information for a dining location.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("DiningLocation");
        setTitle(title);
        setContentView(R.layout.activity_location_detail);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        mCallingActivity = getIntent().getStringExtra("calling_activity");
        // Defaults to -1 when the extra is absent, and -1 is then still used as the id in the
        // query below.
        int diningOptionId = getIntent().getIntExtra("DiningOptionID", -1);
        mLocationDetailTextView = findViewById(R.id.location_detail_text);
        populateLocationInfo(diningOptionId);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.verifyDataFreshness(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {

            try {
                // Up returns to the activity named by the calling_activity extra. CLEAR_TOP brings
                // an existing instance of it forward instead of stacking a new one. If the class
                // cannot be loaded, normal handling below runs instead.
                Intent intent = new Intent(this, Class.forName(mCallingActivity));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Private method populates the text view with the dining hall location data.
     *
     * @param locationId The dining option id of the location to retrieve data from.
     */
    private void populateLocationInfo(int locationId) {
        DiningDB diningDB = new DiningDB(this);
        SQLiteDatabase db = diningDB.getReadableDatabase();
        Cursor cursor = db.query("DiningOption",
                new String[]{"MoreInfo"},
                "DiningOptionID = ?",
                new String[]{String.valueOf(locationId)}, null,
                null, null);
        // Only the first matching row is used. With no row or a null MoreInfo, the text view keeps
        // its layout content.
        if (cursor.moveToNext()) {
            String description = cursor.getString(cursor
                    .getColumnIndex("MoreInfo"));
            if (description != null) {
                Spanned spannedDescription = Html.fromHtml(description);
                // toString() drops the HTML styling, so only the plain text is shown.
                mLocationDetailTextView.setText(spannedDescription.toString());
            }
        }

        cursor.close();
        db.close();
        diningDB.close();


    }

}
