package edu.normerix.aits.uidining.adapter;

import android.content.Context;

/**
 * The food detail list: the trait sections, each under its header row.
 */
public class FoodDetailListAdapter extends SeparatedListAdapter {

    public FoodDetailListAdapter(Context context) {
        super(context);
    }
}
