/*
 * Flattens an ordered set of named sub-adapters into one list in which each section is a header
 * row followed by that section's rows. Every position lookup walks the sections in insertion order
 * and subtracts each section's span (its item count plus one for the header) until the position
 * falls inside one. It then hands off to the header adapter or to that section's adapter with the
 * local offset. Headers and sections are kept in step only by adding them together through
 * addSection.
 */
package edu.normerix.aits.uidining.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import edu.normerix.aits.uidining.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

    public static final int TYPE_SECTION_HEADER = 0;

    /**
     * Insertion order matters here: getView picks a header by counting sections, so this map's
     * iteration order has to match the order in which names went into headers.
     */
    public Map<String,Adapter> sections = new LinkedHashMap<>();
    public ArrayAdapter<String> headers;

    public SeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<>(context, R.layout.list_header);
    }

    public void addSection (String section, Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    public void removeAllSections(Context context) {
        headers = new ArrayAdapter<>(context, R.layout.list_header);
        sections = new LinkedHashMap<>();
    }

    @Override
    public Object getItem(int i) {
        for(Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            //Check if position inside this section
            if(i == 0){
                return section;
            } else if(i < size){
                return adapter.getItem(i - 1);
            }

            //Otherwise jump into next section
            i -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for(Adapter adapter : sections.values()){
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        //assume that headers count as one
        int total = 1;
        for(Adapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for(Object section : sections.keySet()){
            Adapter adapter = sections.get(section);
            // Child types are shifted past header type 0 and past every earlier section's types.
            // For example, if the first section has 2 items and 1 type, it spans 3 positions;
            // position 4 becomes 1 in the second section, type becomes 2, and the result is 2 plus
            // that adapter's type for its item 0.
            int size = adapter.getCount() + 1;

            if(position == 0) {
                return TYPE_SECTION_HEADER;
            } else if(position < size){
                return type + adapter.getItemViewType(position - 1);
            }

            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        int sectionNum = 0;
        for(Object section : sections.keySet()) {

            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (i == 0){
                return headers.getView(sectionNum, view, parent);
            } else if(i < size) {
                return adapter.getView(i -1, view, parent);
            }

            //otherwise jump into the next section
            i -= size;
            sectionNum ++;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just flattened positions, so they change whenever sections before a row change.
        return i;
    }
}
