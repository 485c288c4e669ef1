/*
 * Presents several child adapters as one list. A position is walked section by section, and each
 * section takes its header row, if it has one, plus its adapter's rows; the remainder goes to the
 * matching child. View types use 0 for headers and shift each child's types past those of earlier
 * children, so a recycled view only comes back to the child that made it.
 */
package edu.normerix.aits.uidining.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens several adapters into one list. The first section may come without a header; every
 * section added with addSection gets a header row before it, which cannot be clicked.
 */
public class DetailListAdapter extends BaseAdapter {

    public static final int TYPE_SECTION_HEADER = 0;

    private final LayoutInflater mInflater;
    /* A null header means the section has no header row. */
    private final List<String> mHeaders = new ArrayList<String>();
    private final List<Adapter> mSections = new ArrayList<Adapter>();

    public DetailListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addFirstSection(Adapter adapter) {
        // Each call inserts at the front, so a later call places its section before an earlier
        // one; headers and sections stay index-aligned.
        mHeaders.add(0, null);
        mSections.add(0, adapter);
    }

    public void addSection(String section, Adapter adapter) {
        mHeaders.add(section);
        mSections.add(adapter);
    }

    /* Rows the section takes, its header row included. */
    private int sectionSize(int section) {
        return mSections.get(section).getCount() + (mHeaders.get(section) == null ? 0 : 1);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (int s = 0; s < mSections.size(); s++) {
            total += sectionSize(s);
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (int s = 0; s < mSections.size(); s++) {
            int offset = mHeaders.get(s) == null ? 0 : 1;
            // Example: sections A with 3 items and B with 2, both with headers, give 7 rows.
            // Position 4 fails 4 < 4 in A, becomes 0 in B and returns header B, while position 5
            // returns B's item 0.
            if (offset == 1 && position == 0) {
                return mHeaders.get(s);
            } else if (position < sectionSize(s)) {
                return mSections.get(s).getItem(position - offset);
            }
            position -= sectionSize(s);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type is reserved for headers, plus every type of every child.
        int total = 1;
        for (Adapter adapter : mSections) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (int s = 0; s < mSections.size(); s++) {
            Adapter adapter = mSections.get(s);
            int offset = mHeaders.get(s) == null ? 0 : 1;
            if (offset == 1 && position == 0) {
                return TYPE_SECTION_HEADER;
            } else if (position < sectionSize(s)) {
                // Example: if the first child has 2 view types, they map to 1 and 2, and the
                // second child's types start at 3.
                return type + adapter.getItemViewType(position - offset);
            }
            position -= sectionSize(s);
            type += adapter.getViewTypeCount();
        }
        // Returns -1 only for a position past the last row.
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int s = 0; s < mSections.size(); s++) {
            int offset = mHeaders.get(s) == null ? 0 : 1;
            if (offset == 1 && position == 0) {
                // A header position only receives a recycled header view, because headers have
                // their own view type.
                TextView header = (TextView) (convertView != null ? convertView
                        : mInflater.inflate(R.layout.list_header, parent, false));
                header.setText(mHeaders.get(s));
                return header;
            } else if (position < sectionSize(s)) {
                return mSections.get(s).getView(position - offset, convertView, parent);
            }
            position -= sectionSize(s);
        }
        return null;
    }
}
