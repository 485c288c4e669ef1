package edu.normerix.aits.uidining.adapter;

import android.content.Context;

import edu.normerix.aits.uidining.R;

import java.util.List;

/**
 * Schedule rows: the meal (the RowItem's title) over its time range (its description).
 */
public class ScheduleListAdapter extends CustomBaseAdapter {

    public ScheduleListAdapter(Context context, List<RowItem> schedules) {
        super(context, schedules, R.layout.list_item_schedule);
    }
}
