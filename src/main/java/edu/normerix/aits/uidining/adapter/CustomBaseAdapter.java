/*
 * Adapts a list of RowItems to rows of a given layout, binding each item's image, title and
 * description into the views with ids icon, title and description. The default layout is
 * list_item_icon; ScheduleListAdapter passes list_item_schedule.
 */
package edu.normerix.aits.uidining.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;

import java.util.List;

/**
 * Rows with an icon, a title and a description, one per RowItem.
 */
public class CustomBaseAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<RowItem> mRowItems;
    private final int mLayoutId;

    public CustomBaseAdapter(Context context, List<RowItem> rowItems) {
        this(context, rowItems, R.layout.list_item_icon);
    }

    /** Rows of another layout with the same title and description views; its icon is optional. */
    protected CustomBaseAdapter(Context context, List<RowItem> rowItems, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mRowItems = rowItems;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mRowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mRowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; a recycled one is rebound in full below.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
        }
        RowItem rowItem = mRowItems.get(position);
        ImageView icon = convertView.findViewById(R.id.icon);
        // Layouts without an icon view skip the image, but every layout still needs title and
        // description views.
        if (icon != null) {
            icon.setImageResource(rowItem.getImageId());
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(rowItem.getTitle());
        ((TextView) convertView.findViewById(R.id.description)).setText(rowItem.getDescription());
        return convertView;
    }
}
