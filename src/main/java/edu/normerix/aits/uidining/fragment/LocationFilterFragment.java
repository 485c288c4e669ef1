/*
 * Preference screen of location filter check boxes, loaded from XML under a small explanatory
 * header text. A menu reset checks every key in Constants.LOCATION_FILTER_PREFERENCES.
 */
package edu.normerix.aits.uidining.fragment;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.utils.Constants;
import edu.normerix.aits.uidining.utils.PreferenceFragment;

public class LocationFilterFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for the reset menu below to be inflated and handled.
		this.setHasOptionsMenu(true);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		
		this.addPreferencesFromResource(R.xml.location_filter_preferences);
		
        ListView listView = getListView();
		
		TextView textView = new TextView(getActivity());		
        textView.setText(getString(R.string.filter_location_text));
        textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        // Added as a non-selectable header, so tapping the explanatory text does nothing.
        listView.addHeaderView(textView,null,false);
	}
	
	/**
     * Creates the options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu
        inflater.inflate(R.menu.location_filter_fragment_menu, menu);
    }
    
    /**
     * Responsible for handling clicks on the ActionBar menu items
     */
    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	case R.id.menu_reset:
    		// The reset turns every location box on; unlike the food filter reset, it clears none.
    		for(int i = 0; i < Constants.LOCATION_FILTER_PREFERENCES.length; i++){
            	final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(Constants.LOCATION_FILTER_PREFERENCES[i]);
            	checkBoxPreference.setChecked(true);
            }
    		// Returning true marks the reset as handled; other items go to the superclass.
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }
}
