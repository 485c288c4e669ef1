/*
 * Sets up the navigation drawer screen, titled from the "FormalName" extra, and adds the fragment
 * given by newFragment, passing it the starting Intent's extras. The data freshness check runs on
 * each resume, and up closes the screen.
 */
package edu.normerix.aits.uidining.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.FoodDetailFragment;
import edu.normerix.aits.uidining.utils.Utils;

/**
 * Hosts FoodDetailFragment: one food item's traits, inside the navigation drawer screen.
 */
public class FoodDetailActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("FormalName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation, since after a configuration change the fragment manager restores
        // the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = newFragment();
            // The extras keep their types, so EventDate stays a long.
            fragment.setArguments(getIntent().getExtras());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, fragment);
            ft.commit();
        }
    }

    /** The fragment this screen hosts. */
    protected Fragment newFragment() {
        // Subclasses can override this to host another fragment with the same title, extras and up
        // handling.
        return new FoodDetailFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, not only at creation.
        Utils.verifyDataFreshness(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up closes this screen
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
}
