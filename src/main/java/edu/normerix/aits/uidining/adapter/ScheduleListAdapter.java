package edu.normerix.aits.uidining.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;

import java.util.List;

/**
 * Schedule rows: the meal (the RowItem's title) over its time range (its description).
 */
public class ScheduleListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<RowItem> mSchedules;

    public ScheduleListAdapter(Context context, List<RowItem> schedules) {
        mInflater = LayoutInflater.from(context);
        mSchedules = schedules;
    }

    @Override
    public int getCount() {
        return mSchedules.size();
    }

    @Override
    public Object getItem(int position) {
        return mSchedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_schedule, parent, false);
        }
        RowItem schedule = mSchedules.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(schedule.getTitle());
        ((TextView) convertView.findViewById(R.id.description)).setText(schedule.getDescription());
        return convertView;
    }
}
