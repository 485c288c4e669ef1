package edu.normerix.aits.uidining.activity;

import android.support.v4.app.Fragment;

import edu.normerix.aits.uidining.fragment.ServiceUnitFragment;

/**
 * Hosts ServiceUnitFragment: the food stations open for one meal; otherwise as MenuActivity.
 */
public class ServiceUnitActivity extends MenuActivity {

    @Override
    protected Fragment newFragment() {
        return new ServiceUnitFragment();
    }
}
