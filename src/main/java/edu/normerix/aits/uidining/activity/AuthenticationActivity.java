package edu.normerix.aits.uidining.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.AuthenticationFragment;

/**
 * Fragment container for the authentication process.
 */
public class AuthenticationActivity extends AppCompatActivity {

    /**
     * Only hosts AuthenticationFragment, handing it the launching intent's extras as its
     * arguments. The result stays RESULT_CANCELED unless something sets another.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Default if user presses button on fragment to go back.
        setResult(RESULT_CANCELED);

        ActionBar actionBar = getSupportActionBar();
        // Transparent icon
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setTitle(getString(R.string.login));

        // On recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it.
        if (savedInstanceState == null) {

            // Add the fragment to the screen
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            AuthenticationFragment fragment = AuthenticationFragment.newInstance(getIntent().getExtras());
            // android.R.id.content is a ViewGroup, where fragments get added
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }
    }
}
