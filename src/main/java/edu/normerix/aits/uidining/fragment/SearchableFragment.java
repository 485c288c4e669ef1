/*
 * Runs a search for the query passed in the arguments and shows the matches in a list. If there is
 * exactly one match, it opens SearchResultsActivity directly and finishes the host activity.
 * newInstance packs the query and item id into the arguments. onActivityCreated reads them,
 * records the query as a recent suggestion and starts a SearchableTask that reports back through
 * mHandler. The instance is retained, so mSearchableTask survives a configuration change and the
 * search is not started twice.
 */
package edu.normerix.aits.uidining.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.SearchResultsActivity;
import edu.normerix.aits.uidining.adapter.SearchResult;
import edu.normerix.aits.uidining.utils.SearchableTask;

import java.util.ArrayList;
import java.util.List;

public class SearchableFragment extends ListFragment {

	// Id of the empty view that ListFragment creates internally
	private static final int INTERNAL_EMPTY_ID = 0x00ff0001;

	/**
	 * Stays null until the search starts. Because the instance is retained, a non-null value after
	 * recreation tells onActivityCreated that the task was already launched.
	 */
	private SearchableTask mSearchableTask;

	public static SearchableFragment newInstance(
			String query, int itemId) {
		SearchableFragment f = new SearchableFragment();
		Bundle args = new Bundle();
		args.putString("query", query);
		args.putInt("item_id", itemId);
		f.setArguments(args);
		return f;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message message) {
			List<SearchResult> results = (List<SearchResult>) message.obj;
			// A failed search (null) shows the service error in the empty view instead of
			// no_results.
			if (results == null) {
				setEmptyText(getString(R.string.rest_request_error));
				results = new ArrayList<SearchResult>();
			}
			// A null result has been turned into an empty list by this point, so it takes the else
			// branch. An empty adapter then makes the empty view show its text: the error message
			// for a failed request, or no_results for a search that found nothing.
			if(results.size()==1){
				// Launch Results Activity if Only 1 result
				SearchResult sr = results.get(0);
				Intent intent = new Intent(getActivity(),
						SearchResultsActivity.class);
				intent.putExtra("FormalName", sr.getTitle());
				intent.putExtra("_id", sr.getItemId());
				getActivity().startActivity(intent);
				// Finishing the host removes the search screen from the back stack, so pressing
				// back from the single result goes past it.
				getActivity().finish();
			}else{
				ArrayAdapter<SearchResult> adapter = new ArrayAdapter<SearchResult>(
						getActivity(), android.R.layout.simple_list_item_1,
						results);
				setListAdapter(adapter);
				// Reverses setListShown(false) from onActivityCreated, replacing the progress
				// indicator with the list or the empty view.
				setListShown(true);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// The empty view is looked up by ListFragment's internal id. no_results is only its
		// default text; mHandler replaces it with the error text on failure.
		TextView empty = root.findViewById(INTERNAL_EMPTY_ID);
		empty.setText(getString(R.string.no_results));

		ListView lv = root.findViewById(android.R.id.list);
		lv.setEmptyView(empty);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Handle list item clicks
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				SearchResult rowItem = (SearchResult) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						SearchResultsActivity.class);
				intent.putExtra("FormalName", rowItem.getTitle());
				intent.putExtra("_id", rowItem.getItemId());
				getActivity().startActivity(intent);
			}
		});

		// Start SearchTask
		String query = getArguments().getString("query");
		int itemId = getArguments().getInt("item_id");
		// With a null query nothing is started. With a task already present, the retained fragment
		// keeps whatever results it already has.
		if (query != null && mSearchableTask == null) {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					getActivity(),
					"edu.normerix.aits.uidining.provider.SearchProvider",
					1);
			suggestions.saveRecentQuery(query, null);

			// Shows the progress indicator until mHandler delivers results.
			setListShown(false);
			mSearchableTask = new SearchableTask(getActivity(), mHandler, query, itemId);
			mSearchableTask.execute();
		}

	}

}
