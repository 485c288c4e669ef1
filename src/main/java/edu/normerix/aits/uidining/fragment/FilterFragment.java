/*
 * Preference screen of food filter check boxes, loaded from XML with a disclaimer text as its list
 * footer. It also has a menu whose reset action restores a fixed default: the first five keys of
 * Constants.FILTER_PREFERENCES unchecked and every later key checked.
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

public class FilterFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected below to be called.
		this.setHasOptionsMenu(true);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		
		// Preferences are loaded here, once the activity exists, and before the footer is added to
		// their list.
		this.addPreferencesFromResource(R.xml.filter_preferences);
		
        ListView listView = getListView();
		
		TextView textView = new TextView(getActivity());		
        textView.setText(getString(R.string.food_disclaimer_text));
        textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        listView.addFooterView(textView);
	}
	
	/**
     * Creates the options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu
        inflater.inflate(R.menu.filter_fragment_menu, menu);
    }
    
    /**
     * Responsible for handling clicks on the ActionBar menu items
     */
    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	case R.id.menu_reset:
    		// Keys 0 to 4 are cleared and keys from index 5 on are set, so the reset depends on
    		// the order of the key array.
    		for(int i = 0; i < 5; i++){
            	final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(Constants.FILTER_PREFERENCES[i]);
            	checkBoxPreference.setChecked(false);
            }
            for(int i = 5; i < Constants.FILTER_PREFERENCES.length; i++){
            	final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(Constants.FILTER_PREFERENCES[i]);
            	checkBoxPreference.setChecked(true);
            }
    		// Returning true marks the reset as handled, so it is not passed on.
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }
}
