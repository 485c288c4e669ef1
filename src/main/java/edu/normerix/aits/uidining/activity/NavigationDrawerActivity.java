package edu.normerix.aits.uidining.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.NavigationDrawerAdapter;

/**
 * Base activity for drawer screens. Subclass layouts are placed inside the drawer's content frame,
 * and the checked drawer position is passed to every activity started from here.
 */
public class NavigationDrawerActivity extends AppCompatActivity implements NavigationDrawerAdapter.ItemAccess {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mDrawerTitles;
    private int mCurrentSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because the override below inflates into R.id.content,
        // which exists only once this layout is set.
        super.setContentView(R.layout.activity_navigation_drawer);

        mTitle = mDrawerTitle = getTitle();
        mDrawerTitles = getResources().getStringArray(R.array.drawer_items);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new NavigationDrawerAdapter(this, this));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Set up a toggle to show navigation drawer icon on action bar
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                // The drawer indicator is shown only while the drawer is open.
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                mDrawerToggle.syncState();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // set initial nav item (first launch)
        if (savedInstanceState == null) {
            // Only on first launch; after recreation, the restored list state is left alone.
            mDrawerList.setItemChecked(getIntent().getIntExtra("drawer_position", 0), true);
            mDrawerLayout.closeDrawer(mDrawerList);
        }

        // Read on every creation so getSelectedItemIndex matches the position the launching
        // activity passed.
        mCurrentSelectedPosition = getIntent().getIntExtra("drawer_position", 0);
    }

    // Intercepts any intent sent from this activity
    // and passes the currently checked drawer position along with it.
    @Override
    public void startActivity(Intent intent) {
        // Requires onCreate to have run, since mDrawerList is used here. If nothing is checked,
        // ListView reports -1.
        intent.putExtra("drawer_position", mDrawerList.getCheckedItemPosition());
        super.startActivity(intent);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle = title;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclasses must call super.onCreate before setContentView, or the content frame is not
        // found.
        FrameLayout contentFrame = findViewById(R.id.content);
        getLayoutInflater().inflate(layoutResID, contentFrame);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Context getActionBarThemedContextCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getActionBar().getThemedContext();
        } else {
            return this;
        }
    }

    // The click listener for ListView in the navigation drawer
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setNavDrawerItemNormal();
            ((TextView) view.findViewById(R.id.txtvTitle)).setTypeface(null, Typeface.BOLD);
            selectItem(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setNavDrawerItemNormal() {
        // Only rows currently laid out are children of the list, so off-screen rows are not reset
        // here.
        for (int i = 0; i < mDrawerList.getChildCount(); i++) {
            ((TextView) mDrawerList.getChildAt(i).findViewById(R.id.txtvTitle)).setTypeface(null, Typeface.NORMAL);
        }
    }

    private void selectItem(int position) {
        // the search item opens search and restores the previous selection and title
        if (position == 4) {
            onSearchRequested();
            // Restores the position from the launching intent rather than the one just tapped.
            mDrawerList.setItemChecked(getIntent().getIntExtra("drawer_position", 0), true);
            setTitle(mDrawerTitles[getIntent().getIntExtra("drawer_position", 0)]);
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerList);
            // Return to the main activity
            Intent i = new Intent(this, MainActivity.class);
            // An existing MainActivity in the task is reused and the activities above it are
            // finished. Going through the startActivity override also carries the checked position
            // along.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public int getSelectedItemIndex() {
        return mCurrentSelectedPosition;
    }

}
