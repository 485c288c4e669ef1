package edu.normerix.aits.uidining.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.MenuFragment;
import edu.normerix.aits.uidining.utils.Utils;

/**
 * Hosts MenuFragment: one meal's menu, or one food station's, inside the navigation drawer screen.
 */
public class MenuActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("TimePeriod"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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
        return new MenuFragment();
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
                // Return to the screen that opened this one
                try {
                    Intent upIntent = new Intent(this,
                            Class.forName(getIntent().getStringExtra("calling_activity")));
                    // An instance already in the task is brought forward, and the activities
                    // above it are cleared.
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                } catch (Exception e) {
                    finish();
                }
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
}
