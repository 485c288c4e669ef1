/*
 * Hosts a LocationFilterFragment inside the navigation-drawer shell, titled with the location
 * filter string. Its up arrow simply finishes the activity, returning to whatever screen launched
 * it. Each resume rechecks data freshness.
 */
package edu.normerix.aits.uidining.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.LocationFilterFragment;
import edu.normerix.aits.uidining.utils.Utils;

public class LocationFilterActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_location_filters);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Add the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, new LocationFilterFragment());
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
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
