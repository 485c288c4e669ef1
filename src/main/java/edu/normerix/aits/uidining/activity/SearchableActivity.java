package edu.normerix.aits.uidining.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.SearchableFragment;
import edu.normerix.aits.uidining.utils.Utils;

/**
 * Receives the app's search (android.intent.action.SEARCH) and shows SearchableFragment for it.
 * A picked suggestion carries its ItemID as the intent's extra data; a typed query has none and
 * searches by phrase (-1).
 */
public class SearchableActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the retained fragment is restored by the fragment manager.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.verifyDataFreshness(this);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            String itemId = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            int id = itemId == null ? -1 : Integer.parseInt(itemId);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, SearchableFragment.newInstance(query, id))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes, returning to the screen the search started from.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
