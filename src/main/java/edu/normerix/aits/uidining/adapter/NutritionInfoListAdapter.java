/*
 * Shows each RowItem in the platform's two-line layout, with its title on the first line and its
 * description on the second.
 */
package edu.normerix.aits.uidining.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Nutrition rows: the fact's name with its amount below it.
 */
public class NutritionInfoListAdapter extends ArrayAdapter<RowItem> {

    public NutritionInfoListAdapter(Context context, List<RowItem> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView is not used, because ArrayAdapter expects each row to be a single TextView
        // and this layout holds two text views.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_list_item_2, parent, false);
        }
        // Recycled rows are rebound in full, both lines each time.
        RowItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getDescription());
        return view;
    }
}
