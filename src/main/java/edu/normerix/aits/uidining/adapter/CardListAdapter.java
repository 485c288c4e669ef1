/*
 * Binds each CardItem of the list to a card_list_item row, setting its image, title and subtitle
 * views.
 */
package edu.normerix.aits.uidining.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;

import java.util.List;

/**
 * Shows the saved cards (and the "Add a new card" row) with their image, title and subtitle.
 */
public class CardListAdapter extends ArrayAdapter<CardItem> {

	private Activity mActivity;

	public CardListAdapter(Activity activity, List<CardItem> items) {
		super(activity, R.layout.card_list_item, items);
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its three views are rebound, so every one of them must
		// be set for every item.
		View row = convertView;
		if (row == null) {
			// Inflated against the parent for its layout params but not attached; the list
			// attaches the returned row.
			row = mActivity.getLayoutInflater().inflate(R.layout.card_list_item, parent, false);
		}
		CardItem item = getItem(position);
		((ImageView) row.findViewById(R.id.cardImageView)).setImageDrawable(item.pic);
		((TextView) row.findViewById(R.id.cardTitleTextView)).setText(item.title);
		((TextView) row.findViewById(R.id.cardSubtitleTextView)).setText(item.subtitle);
		return row;
	}
}
