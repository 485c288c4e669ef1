/*
 * Shows a FutureSchedulesFragment for one dining option, passing the caller's DiningOptionID and
 * has_pods extras on as fragment arguments. As in the filter screen, the fragment is added only on
 * first creation and freshness is checked on each resume. Up starts DetailActivity with CLEAR_TOP
 * instead of finishing.
 */
package edu.normerix.aits.uidining.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.FutureSchedulesFragment;
import edu.normerix.aits.uidining.utils.Utils;

public class FutureSchedulesActivity extends NavigationDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_more_schedules);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();

            // Pass in the selected dining option id
            int diningOptionId = getIntent().getIntExtra("DiningOptionID", -1);
            // A caller that sends no DiningOptionID gets -1 passed through unchanged under the
            // same key.
            args.putInt("DiningOptionID", diningOptionId);
            // If the extra is absent, has_pods is false.
            args.putBoolean("has_pods", getIntent().getBooleanExtra("has_pods", false));

            FutureSchedulesFragment fragment = new FutureSchedulesFragment();

            fragment.setArguments(args);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.content, fragment);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.verifyDataFreshness(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Return to the detail screen
                Intent upIntent = new Intent(this, DetailActivity.class);
                // With CLEAR_TOP, a DetailActivity already in the task is brought forward and the
                // activities above it, this one included, are closed. The new intent carries no
                // extras.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
}
