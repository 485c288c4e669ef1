/*
 * Runs the app's home screen, where each drawer position maps to a content fragment tagged with
 * that position as a string: "0" is locations, "1" is the map, "2" is login or balances and "3" is
 * offers, while position 4 opens search instead. selectItem detaches the fragment under mTag and
 * then reattaches or adds the fragment for the new position. mTag is saved and restored, so the
 * selection survives recreation. A headless DailyLoadFragment reloads stale data and then calls
 * back so the location list refreshes and a new-version dialog can appear. Activity results from
 * the login and add-credits flows are routed to the fragment tagged "2".
 */
package edu.normerix.aits.uidining.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.NavigationDrawerAdapter;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.fragment.DailyLoadFragment;
import edu.normerix.aits.uidining.fragment.LocationFragment;
import edu.normerix.aits.uidining.fragment.LoginFragment;
import edu.normerix.aits.uidining.fragment.MapFragment;
import edu.normerix.aits.uidining.fragment.MyBalancesFragment;
import edu.normerix.aits.uidining.fragment.OffersFragment;
import edu.normerix.aits.uidining.utils.NewVersionDialog;
import edu.normerix.aits.uidining.utils.Utils;

/**
 * The Main Activity contains the navigation drawer. Selecting a drawer item
 * swaps the fragment shown in the main content view.
 */
public class MainActivity extends AppCompatActivity implements
        LocationFragment.OnLocationItemClickedListener,
        DailyLoadFragment.OnDailyLoadCompleteListener,
        NavigationDrawerAdapter.ItemAccess {


    /**
     * onActivityResult compares this to the request code, not the result code, so a request
     * launched with -99 leads to a balance refresh.
     */
    public static final int RESULT_ERROR = -99;
    /**
     * Bundle key for mTag, the current position's tag string, in saved instance state.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    private static final String NEW_VERSION_DIALOG = "new_version_dialog";

    /**
     * Used for the location permission request made in selectItem and matched in
     * onRequestPermissionsResult to build the map once access is granted. onActivityResult also
     * checks it before asking the login fragment for balances.
     */
    private static final int REQUEST_LOCATION_MAP_CODE = 1;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mDrawerTitles;
    /**
     * Reported to the drawer adapter through getSelectedItemIndex. selectItem updates it for every
     * position except search (4), and it is restored from the saved tag.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Tag of the fragment now in the content view, which is the drawer position as a string, so
     * "2" means position 2. It is null until the first selection.
     */
    private String mTag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Utils.performInitialSetup(this);

        // Both titles start as the activity title. mTitle then follows the selected section
        // through setTitle, while mDrawerTitle stays fixed and is shown only while the drawer is
        // open.
        mTitle = mDrawerTitle = getTitle();
        mDrawerTitles = getResources().getStringArray(R.array.drawer_items);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);


        // This activity is passed both as context and as the adapter's ItemAccess, so the adapter
        // can ask getSelectedItemIndex which row is current.
        mDrawerList.setAdapter(new NavigationDrawerAdapter(this, this));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
            }

            @Override
            public void onDrawerOpened(View view) {
                getSupportActionBar().setTitle(mDrawerTitle);
            }
        };

        // The toggle's title swaps and its indicator animation only run once it is registered as a
        // drawer listener.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // On recreation this block is skipped, so the restored fragments and the mTag read in
        // onRestoreInstanceState stay in place instead of resetting to position 0.
        if (savedInstanceState == null) {
            selectItem(0);

            // Open Navigation Drawer on First Run
            SharedPreferences sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
            // show_drawer defaults to true, so the drawer opens once on first run and the flag is
            // then stored as false. commit writes it synchronously.
            if (sharedPreferences.getBoolean("show_drawer", true)) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("show_drawer", false);
                editor.commit();

            }
            // Only the first launch checks here; later returns to this activity go through
            // onNewIntent.
            performLoadIfNecessary();
        }
    }

    /**
     * Runs when an existing instance is brought to the front with a new intent. It checks for
     * stale data first, then switches to drawer_position if the intent carries one; -1 means no
     * position was requested.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reload the daily data if it is out of date.
        performLoadIfNecessary();

        if (intent == null) {
            return;
        }

        int argumentDrawerPosition = intent.getIntExtra("drawer_position", -1);
        if (argumentDrawerPosition != -1) {
            selectItem(argumentDrawerPosition);
        }

        // Clears the stored intent so getIntent no longer returns this intent and its
        // drawer_position extra.
        setIntent(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("MainActivity", "onActivityResult(requestCode=" + requestCode + ",resultCode=" + resultCode);

        // Here the fragment tagged "2" is cast to LoginFragment, and retrieveBalances is called
        // with false.
        if (requestCode == REQUEST_LOCATION_MAP_CODE && resultCode == RESULT_OK) {
            LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("2");
            loginFragment.retrieveBalances(false);
        }

        // Result of AddCreditsActivity
        if (requestCode == 2) {
            Log.i("MainActivity", "resultCode==" + resultCode);
            if (resultCode == RESULT_OK) {

                Toast.makeText(this, "Illini Cash Added", Toast.LENGTH_LONG).show();
            }
            // Balances are refreshed whatever the result code, so a cancelled add still re-reads
            // the current amounts.
            refreshBalances();
        }

        if (requestCode == RESULT_ERROR) {
            refreshBalances();
        }

    }

    /**
     * Refreshes balances on MyBalancesFragment if session token is available.
     */
    public void refreshBalances() {
        SharedPreferences pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String sessionToken = pref.getString("dining_token", null);
        Log.i("MainActivity", "token present==" + (sessionToken != null));
        // A stored dining_token is what makes selectItem put MyBalancesFragment at position 2,
        // which is why the fragment tagged "2" is cast to that type here.
        if (sessionToken != null) {
            MyBalancesFragment myFragment = (MyBalancesFragment) getSupportFragmentManager().findFragmentByTag("2");
            Toast.makeText(this, "refreshing balances", Toast.LENGTH_LONG).show();
            myFragment.retrieveBalances();
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the previously serialized navigation drawer position.
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            // The saved tag is the position number as text, so it converts straight back; for
            // example, "3" restores position 3 (offers).
            mTag = savedInstanceState.getString(STATE_SELECTED_NAVIGATION_ITEM);
            mCurrentSelectedPosition = Integer.valueOf(mTag);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tag rather than the position, and onRestoreInstanceState derives the position
        // from it.
        outState.putString(STATE_SELECTED_NAVIGATION_ITEM, mTag);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes home/up presses to open or close the drawer. No other items are handled
        // here, so they fall through to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle action buttons
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets normal font style for navigation drawer item.
     */
    public void setNavDrawerItemNormal() {
        // getChildCount covers only the rows currently laid out, so rows scrolled off screen are
        // not touched here.
        int childCount = mDrawerList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = mDrawerList.getChildAt(i);
            TextView textView = v.findViewById(R.id.txtvTitle);
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Starts AddCreditsActivity for result.
     *
     * @param view View representing the view.
     */
    public void startAddCreditsActivity(View view) {
        SharedPreferences pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String sessionToken = pref.getString("dining_token", null);
        Intent intent = new Intent(this, AddCreditsActivity.class);
        // Without a dining_token, AddCreditsActivity still starts, but with no session or user
        // extras.
        if (sessionToken != null) {
            String uin = pref.getString("uin", null);
            String firstName = pref.getString("firstName", null);
            String lastName = pref.getString("lastName", null);
            String netid = pref.getString("netid", null);

            intent.putExtra("EXTRA_SESSION_ID", sessionToken);
            intent.putExtra("uin", uin);
            intent.putExtra("firstName", firstName);
            intent.putExtra("lastName", lastName);
            intent.putExtra("userId", netid);
        }
        // Request code 2 is the one onActivityResult matches to show the added-cash toast and
        // refresh balances.
        startActivityForResult(intent, 2);
    }

    /**
     * Swaps fragments in the main content view
     */
    private void selectItem(int pos) {

        // Search position
        if (pos == 4) {
            // Search does not replace the content. The row and title for the current tag are
            // re-applied so the highlight stays on the section still shown, and
            // mCurrentSelectedPosition is left unchanged.
            onSearchRequested();

            mDrawerList.setItemChecked(Integer.valueOf(mTag), true);
            setTitle(mDrawerTitles[Integer.valueOf(mTag)]);

            mDrawerLayout.closeDrawer(mDrawerList);
            return;
        } else {
            mCurrentSelectedPosition = pos;
        }

        // Reattach an existing fragment for this position, otherwise add a new one
        String newFragmentTag = String.valueOf(pos);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Detaching keeps the old fragment in the manager under its tag, so choosing that position
        // again reattaches it with its state. onDailyLoadComplete also relies on finding "0" this
        // way.
        Fragment oldFragment = fragmentManager.findFragmentByTag(mTag);
        if (oldFragment != null) {
            ft.detach(oldFragment);
        }
        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(newFragmentTag);
        // A new fragment is built for each position below, but it is only added when no fragment
        // already exists under newFragmentTag.
        Fragment fragment = null;

        if (pos == 0) {
            fragment = new LocationFragment();
        } else if (pos == 1) {
            // On API 23 and above, both location permissions must be granted at run time. If
            // either is missing, the request is made and the method returns without committing, so
            // the current section stays shown and onRequestPermissionsResult finishes the switch.
            if (Build.VERSION.SDK_INT >= 23) {
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, REQUEST_LOCATION_MAP_CODE);
                    return;

                } else {
                    fragment = new MapFragment();
                }
            } else {
                fragment = new MapFragment();
            }

        } else if (pos == 2) {
            // Login or balances is chosen by whether a dining_token is stored. An existing
            // fragment tagged "2" is reattached instead, whatever its type.
            SharedPreferences pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
            String sessionToken = pref.getString("dining_token", null);
            if (sessionToken == null) {
                fragment = new LoginFragment();

            } else {
                fragment = new MyBalancesFragment();
            }
        } else if (pos == 3) {
            fragment = new OffersFragment();
        }

        if (existingFragment == null) {
            ft.add(R.id.content, fragment, newFragmentTag).commit();
        } else {
            ft.attach(existingFragment).commit();
        }

        // Recorded so the next selectItem detaches this fragment and onSaveInstanceState persists
        // it.
        mTag = newFragmentTag;

        mDrawerList.setItemChecked(pos, true);
        setTitle(mDrawerTitles[pos]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Kept in mTitle so the drawer toggle can put it back when the drawer closes.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state after the
        // activity is created.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Any dialog already under the tag is removed first, so only one copy is added. Container id 0
     * adds the dialog fragment without placing it in a view; only NEW_VERSION_DIALOG has a builder
     * here.
     */
    void showDialog(String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = null;
        if (tag.equals(NEW_VERSION_DIALOG)) {
            newFragment = NewVersionDialog.newInstance(this);
        }
        ft.add(0, newFragment, tag);
        ft.commit();
    }

    /**
     * The transaction is committed even when no dialog is found; it is then empty.
     */
    void dismissDialog(String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        ft.commit();
    }


    /**
     * Logic for dining location item clicked.
     *
     * @param item RowItem that was clicked.
     */
    @Override
    public void onLocationMenuItemClicked(RowItem item) {

        Intent intent;
        // Locations with one or more schedules open DetailActivity, while those with none open
        // LocationDetailActivity, which shows only the MoreInfo text.
        if (item.getScheduleCount() > 0) {
            intent = new Intent(this, DetailActivity.class);
        } else {
            intent = new Intent(this, LocationDetailActivity.class);
        }

        // LocationDetailActivity's up button rebuilds an intent from this class name with
        // CLEAR_TOP, returning to this instance through onNewIntent.
        intent.putExtra("calling_activity", MainActivity.class.getName());
        intent.putExtra("DiningOptionID", item.getDiningOptionId());
        intent.putExtra("DiningLocation", item.getTitle());

        // Dining options 1 and 2 have pods
        if (item.getDiningOptionId() == 1
                || item.getDiningOptionId() == 2) {

            intent.putExtra("has_pods", true);
        } else {

            intent.putExtra("has_pods", false);
        }

        intent.putExtra("drawer_position", 0);
        startActivity(intent);

    }

    @Override
    public void onDailyLoadComplete() {
        // Expects the location list under tag "0"; detaching in selectItem keeps it there while
        // another section is shown.
        LocationFragment fragment = (LocationFragment) getSupportFragmentManager()
                .findFragmentByTag("0");
        fragment.refreshList();
        if (Utils.isNewVersionAvailable(this)) {
            showDialog(NEW_VERSION_DIALOG);
        }
    }

    /**
     * Loads when no refresh was ever recorded (-1), or when the last refresh is earlier than
     * Utils.get5am() and the current time has reached it. A refresh stored before that time
     * therefore triggers one reload once the time passes, and one stored after it does not.
     */
    private void performLoadIfNecessary() {
        SharedPreferences sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        long lastRefreshTime =
                sharedPreferences.getLong("last_refresh", -1);

        if (lastRefreshTime == -1 ||
                (lastRefreshTime < Utils.get5am() && Utils.getCurrentTime() >= Utils.get5am())) {

            // Any earlier daily_load fragment is removed first so only one headless loader is
            // attached. It is added without a container because it has no view.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("daily_load");
            if (prev != null) {
                ft.remove(prev);
            }
            DailyLoadFragment fragment = new DailyLoadFragment();
            ft.add(fragment, "daily_load");
            ft.commit();

        }
    }


    @Override
    public int getSelectedItemIndex() {
        return mCurrentSelectedPosition;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_MAP_CODE:
                // grantResults[0] is fine location, the first permission requested. A denial or an
                // empty result leaves the current section in place.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MapFragment mapfragment = new MapFragment();
                    // commitAllowingStateLoss because this callback can arrive after the state was
                    // saved. The shown fragment is detached, as in selectItem, so it stays under its
                    // tag (onDailyLoadComplete needs "0").
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(mTag);
                    if (oldFragment != null) {
                        ft.detach(oldFragment);
                    }
                    ft.add(R.id.content, mapfragment, "1").commitAllowingStateLoss();
                    mTag = "1";
                    // Matches the end of selectItem so the highlight, title and closed drawer
                    // reflect the map.
                    mDrawerList.setItemChecked(1, true);
                    setTitle(mDrawerTitles[1]);
                    mDrawerLayout.closeDrawer(mDrawerList);

                }
                return;
        }
    }

    /**
     * Handles clicks on navigation drawer items.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every visible row is reset to normal and then the tapped row is bolded. This also
            // happens for search (4), even though its content does not change.
            setNavDrawerItemNormal();
            TextView txtv = view.findViewById(R.id.txtvTitle);
            txtv.setTypeface(null, Typeface.BOLD);
            selectItem(position);
        }
    }

}
