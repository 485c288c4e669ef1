/*
 * Lists balance RowItems in the platform's two-line layout, with each item's title on the first
 * line and its description on the second.
 */
package edu.normerix.aits.uidining.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Balance rows: the title above its value.
 */
public class MyBalancesAdapter extends BaseAdapter {

	private Context mContext;
	private List<RowItem> mRowItems;

	public MyBalancesAdapter(Context context, List<RowItem> rowItems) {
		mContext = context;
		mRowItems = rowItems;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
	 * show the new items.
	 */
	public void setRowItems(List<RowItem> rowItems) {
		mRowItems = rowItems;
	}

	@Override
	public int getCount() {
		return mRowItems.size();
	}

	@Override
	public RowItem getItem(int position) {
		return mRowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and both text lines are rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		RowItem item = mRowItems.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getDescription());
		return convertView;
	}
}
