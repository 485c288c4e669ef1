/*
 * Shows the search results for one food. On first creation it copies the FormalName and _id extras
 * of its starting intent into a SearchResultsFragment's arguments and adds that fragment to the
 * drawer screen's content area. Each resume checks whether the stored dining data is still fresh,
 * and Up closes the screen.
 */
package edu.normerix.aits.uidining.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.SearchResultsFragment;
import edu.normerix.aits.uidining.utils.Utils;

/**
 * Hosts SearchResultsFragment for one searched food (FormalName and its SearchItem _id) inside
 * the navigation drawer screen. singleTop, so Up from a menu brings this instance back.
 */
public class SearchResultsActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment that was already added, so
        // adding another here would stack a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("FormalName", getIntent().getStringExtra("FormalName"));
            // Stays -1 when the intent carries no _id.
            args.putInt("_id", getIntent().getIntExtra("_id", -1));

            SearchResultsFragment fragment = new SearchResultsFragment();
            fragment.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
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
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
