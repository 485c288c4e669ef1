package edu.normerix.aits.uidining.activity;

import android.support.v4.app.Fragment;

import edu.normerix.aits.uidining.fragment.NutritionInformationFragment;

/**
 * Hosts NutritionInformationFragment: one food item's nutrition facts; otherwise as
 * FoodDetailActivity.
 */
public class NutritionInformationActivity extends FoodDetailActivity {

    @Override
    protected Fragment newFragment() {
        return new NutritionInformationFragment();
    }
}
