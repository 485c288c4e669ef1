package edu.normerix.aits.uidining.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.AboutActivity;
import edu.normerix.aits.uidining.adapter.CustomBaseAdapter;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.adapter.SeparatedListAdapter;
import edu.normerix.aits.uidining.loader.LocationLoader;

import java.util.HashMap;
import java.util.List;

public class LocationFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<HashMap<String, List<RowItem>>> {
    private SeparatedListAdapter mAdapter;
    boolean mShowOptionsMenu;

    /* The activity that creates an instance of this fragment must
    *  implement this interface in order to receive event callbacks.
    *  Each method passes the RowItem that was selected. */
    public interface OnLocationItemClickedListener {
        public void onLocationMenuItemClicked(RowItem locationItem);
    }

    /* Used to update View when local time changes. */
    private BroadcastReceiver mIntentListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends ACTION_TIME_TICK once a minute, so the list reloads every minute
            // while the fragment is started.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                refreshList();
            }
        }
    };

    /* Actual implementation of OnLocationItemClickedListener. */
	private OnLocationItemClickedListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time with a message naming the activity, rather than at the
			// first click.
			mListener = (OnLocationItemClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnLocationItemClickedListener");
		}
	}
	
	/* Fragment lifecycle methods. */
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* The options menu is shown unless the arguments turn it off. */
        mShowOptionsMenu = true;
        if (getArguments() != null) {
            // getBoolean returns false when the key is absent, so arguments without
            // "show_options_menu" hide the menu.
            mShowOptionsMenu = getArguments().getBoolean("show_options_menu");
        }
        setRetainInstance(true);
        setHasOptionsMenu(mShowOptionsMenu);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/* Enables fast scrolling and sets the OnItemClickListener for the
		 * ListView. */
        setListShownNoAnimation(true);
		mAdapter = new SeparatedListAdapter(getActivity());
		ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /* Calls the implementation of OnLocationItemClickedListener
             * and passes the RowItem that was selected. */
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Assumes every clickable item in the adapter is a RowItem.
                RowItem item = (RowItem) parent.getAdapter()
                        .getItem(position);
                mListener.onLocationMenuItemClicked(item);
            }
        });
        listView.setFastScrollEnabled(true);
		/* Call onCreateLoader. */
		getLoaderManager().initLoader(0, null, this);
	}

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.title_locations);
        // Reloads on every start so the rows reflect time that passed while the fragment was
        // stopped.
        refreshList();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered in onStart and unregistered in onStop so the pair stays balanced;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(mIntentListener,
                new IntentFilter(filter));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mIntentListener);
    }

	/* UI components and Loader lifecycle methods. */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(mShowOptionsMenu){
			inflater.inflate(R.menu.main_activity_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			return true;
        case R.id.menu_search:
            getActivity().onSearchRequested();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Uses id 0, the same as initLoader, so this replaces the current load. Results arrive again
     * in onLoadFinished.
     */
    public synchronized void refreshList() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /* Creates the loader that delivers the location rows,
     * keyed by building name. */
	@Override
	public Loader<HashMap<String, List<RowItem>>> onCreateLoader(int id,
			Bundle args) {
		return new LocationLoader(getActivity(), null);
	}

	@Override
	public void onLoadFinished(Loader<HashMap<String, List<RowItem>>> loader,
			HashMap<String, List<RowItem>> dataMap) {
        // Sections appear in this array's order, not in the HashMap's, which has no fixed order.
        // Each string must equal the key the loader uses, or that building gets no rows.
        String[] names = {getString(R.string.title_arc),
                getString(R.string.title_busey_evans),
                getString(R.string.title_florida_avenue),
                getString(R.string.title_ikenberry_commons),
                getString(R.string.title_illini_union),
                getString(R.string.title_illinois_street),
                getString(R.string.title_lincoln_allen),
                getString(R.string.title_pennsylvania_avenue)};
		for (int i = 0; i < names.length; i++) {
            /* Returns a List of RowItems associated with the given key. */
			List<RowItem> rowItems = dataMap.get(names[i]);
            /* Instantiates a CustomBaseAdapter for the List of RowItems
            * and adds it to the SeparatedListAdapter as a section
            * keyed by the building name. */
            CustomBaseAdapter adapter = new CustomBaseAdapter(getActivity(), rowItems);
            // Every load adds eight sections to the same mAdapter built in onActivityCreated.
            mAdapter.addSection(names[i], adapter);
		}
        /* Links the data with the ListView the first time; afterwards
         * only notifies the adapter of the change. */
        if (getListAdapter() == null) {
            setListAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public void onLoaderReset(Loader<HashMap<String, List<RowItem>>> loader) {
		// Do nothing
	}
}
