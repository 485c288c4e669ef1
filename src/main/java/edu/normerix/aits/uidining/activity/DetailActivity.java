/*
 * Sets up the navigation drawer screen and adds a DetailFragment that receives the starting
 * Intent's extras as its arguments. The data freshness check runs each time the screen resumes. Up
 * returns to MainActivity.
 */
package edu.normerix.aits.uidining.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import edu.normerix.aits.uidining.fragment.DetailFragment;
import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.utils.Utils;

/**
 * Hosts DetailFragment, a dining option's day, inside the navigation drawer screen.
 */
public class DetailActivity extends NavigationDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation: after a configuration change the fragment manager restores the
        // fragment itself, and adding another one would stack two.
        if (savedInstanceState == null) {
            // The fragment reads DiningOptionID, DiningLocation and has_pods from the extras
            DetailFragment fragment = new DetailFragment();
            fragment.setArguments(getIntent().getExtras());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, fragment);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, not only at creation.
        Utils.verifyDataFreshness(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Return to the locations list
            Intent upIntent = new Intent(this, MainActivity.class);
            // If MainActivity is already in the back stack, the activities above it, this one
            // included, are finished instead of a new main screen being stacked.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
