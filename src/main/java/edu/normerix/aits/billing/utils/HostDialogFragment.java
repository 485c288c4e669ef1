package edu.normerix.aits.billing.utils;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * A dialog that reports its events to the host it was made for, looked up at each event so that
 * a host recreated after a configuration change or a process restore gets them.
 */
abstract class HostDialogFragment extends DialogFragment {

    // The host fragment given to newInstance, until onCreate keeps it as the target fragment
    Fragment mHostFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host in the dialog's own manager is kept as its target, which is saved and restored
        // with it; a host holding the dialog in its child manager is its parent fragment.
        if (mHostFragment != null && mHostFragment != getParentFragment()) {
            setTargetFragment(mHostFragment, 0);
        }
    }

    /**
     * The calling fragment, kept as the target fragment or holding the dialog in its child
     * manager, or else the activity.
     */
    Object host() {
        Fragment host = getTargetFragment() != null ? getTargetFragment() : getParentFragment();
        return host != null ? host : getActivity();
    }
}
