/*
 * Hosts a FilterFragment inside the navigation-drawer screen, titled for food filters and showing
 * an Up arrow. The fragment is added only on first creation, the data freshness check runs on
 * every resume, and Up just finishes this screen.
 */
package edu.normerix.aits.uidining.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.FilterFragment;
import edu.normerix.aits.uidining.utils.Utils;

public class FilterActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_food_filters);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null saved state means first creation; after rotation the fragment manager restores
        // the existing FilterFragment, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            FilterFragment fragment = new FilterFragment();
            ft.add(R.id.content, fragment);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs each time the screen returns to the front, not only when it is created.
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
