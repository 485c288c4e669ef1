/*
 * Shows each RowItem as a single-line text row with its trait icon drawn to the left.
 */
package edu.normerix.aits.uidining.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Trait rows: the trait's icon (none when its image id is -1) before its title.
 */
public class FoodTraitsListAdapter extends ArrayAdapter<RowItem> {

    public FoodTraitsListAdapter(Context context, List<RowItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter sets the text from toString, which for a RowItem is its title.
        TextView view = (TextView) super.getView(position, convertView, parent);
        int imageId = getItem(position).getImageId();
        // -1 becomes 0, which means no left drawable.
        view.setCompoundDrawablesWithIntrinsicBounds(imageId == -1 ? 0 : imageId, 0, 0, 0);
        // The padding value is in pixels.
        view.setCompoundDrawablePadding(16);
        return view;
    }
}
