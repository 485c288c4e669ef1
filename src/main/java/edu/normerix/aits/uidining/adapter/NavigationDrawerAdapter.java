/*
 * Lists the drawer titles loaded once from the R.array.drawer_items resource and marks the
 * selected one in bold. The selection is not stored here: each bound row asks the ItemAccess host
 * for the selected index.
 */
package edu.normerix.aits.uidining.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;

/**
 * Rows of the navigation drawer, one per entry of R.array.drawer_items. The row of the host's
 * selected position is shown in bold.
 */
public class NavigationDrawerAdapter extends BaseAdapter {

    /* The host that knows which drawer position is selected. */
    public interface ItemAccess {
        int getSelectedItemIndex();
    }

    private final LayoutInflater mInflater;
    private final String[] mTitles;
    private final ItemAccess mItemAccess;

    public NavigationDrawerAdapter(Context context, ItemAccess itemAccess) {
        mInflater = LayoutInflater.from(context);
        // Read once at construction, so the count and titles stay fixed for the adapter's life.
        mTitles = context.getResources().getStringArray(R.array.drawer_items);
        mItemAccess = itemAccess;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
        }
        TextView title = convertView.findViewById(R.id.txtvTitle);
        title.setText(mTitles[position]);
        // The style is set on every bind, to bold or to normal, because recycled rows keep the
        // style of their last item; a new selection shows only once the rows are bound again.
        title.setTypeface(null, position == mItemAccess.getSelectedItemIndex() ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }
}
