/*
 * Shows one food item: its name as the title, a header with nutrition buttons, two icon sections
 * built from a comma-separated trait string, and a footer text. onActivityCreated splits the
 * Traits argument and sorts each trait into one of two sections. A trait equal to one of the first
 * six FILTER_PREFERENCE_VALUES goes to the dietary preference section; any other trait goes to the
 * ingredients section, with "Local" left out of both. Icons come from Constants.TRAIT_ICONS
 * through getResId. makeHeader wires the buttons and queries NutritionInformation to choose
 * between the nutrition button and a missing-data text.
 */
package edu.normerix.aits.uidining.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.NutritionInformationActivity;
import edu.normerix.aits.uidining.adapter.FoodDetailListAdapter;
import edu.normerix.aits.uidining.adapter.FoodTraitsListAdapter;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FoodDetailFragment extends ListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept across configuration changes, with options-menu callbacks enabled.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A custom layout for a ListFragment must contain a ListView with the list id for
		// getListView to work.
		return inflater.inflate(R.layout.fragment_food_detail, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getActivity().setTitle(getArguments().getString("FormalName"));
		
		final String traitsText = getArguments().getString("Traits");
		
		String[] traits;
		// A blank trait string gives no traits, so both sections fall back to their single
		// placeholder row.
		if(traitsText.trim().equals("")) {
			traits = new String[0];
		} else {
			// Spaces around each comma go with it, so " Vegan" is compared as "Vegan" below. Empty
			// trailing pieces are dropped by split.
			traits = traitsText.split("\\s*,\\s*");
		}
		
		final FoodDetailListAdapter adapter = new FoodDetailListAdapter(getActivity());
		
		List<RowItem> containsIcons = new ArrayList<RowItem>();
		// Ingredients pass: every trait except the six preference values and "Local".
		for(int i = 0; i < traits.length; i++) {
			if(!(Constants.FILTER_PREFERENCE_VALUES.get(0).equals(traits[i]) || 
					Constants.FILTER_PREFERENCE_VALUES.get(1).equals(traits[i]) || 
					Constants.FILTER_PREFERENCE_VALUES.get(2).equals(traits[i]) ||
					Constants.FILTER_PREFERENCE_VALUES.get(3).equals(traits[i]) || 
					Constants.FILTER_PREFERENCE_VALUES.get(4).equals(traits[i]) ||
					Constants.FILTER_PREFERENCE_VALUES.get(5).equals(traits[i]) ||
					"Local".equals(traits[i])) ) {
				// The trimmed copy is used for the empty check and the icon lookup, while the row
				// title keeps the raw piece. A leading comma, as in ",X", splits into an empty
				// first piece that this check drops.
				String trait = traits[i].trim();
				
				if(trait.length() > 0) {
					RowItem rowItem = new RowItem();
					// getResId gives -1 when the trait has no icon entry; the row is added either
					// way.
					rowItem.setImageId(getResId(trait));
					rowItem.setTitle(traits[i]);
					containsIcons.add(rowItem);
				}
			}
		}  
		
		// An empty section still appears, as one plain row with placeholder text.
		if(containsIcons.size() == 0) {
			final ArrayAdapter<String> ingredientsAdapter = 
					new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] {getString(R.string.no_ingredients)});
			adapter.addSection(getString(R.string.contains_ingredients), ingredientsAdapter);
		} else {
			final FoodTraitsListAdapter ingredientsAdapter = new FoodTraitsListAdapter(getActivity(), containsIcons);
			adapter.addSection(getString(R.string.contains_ingredients), ingredientsAdapter);
		}
		
		List<RowItem> preferenceIcons = new ArrayList<RowItem>();
		for(int i = 0; i < traits.length; i++) {		
			// Preference pass: the same six values as above, without "Local".
			if(Constants.FILTER_PREFERENCE_VALUES.get(0).equals(traits[i]) || 
					Constants.FILTER_PREFERENCE_VALUES.get(1).equals(traits[i]) || 
					Constants.FILTER_PREFERENCE_VALUES.get(2).equals(traits[i]) ||
					Constants.FILTER_PREFERENCE_VALUES.get(3).equals(traits[i]) || 
					Constants.FILTER_PREFERENCE_VALUES.get(4).equals(traits[i]) ||
					Constants.FILTER_PREFERENCE_VALUES.get(5).equals(traits[i])) {
				int imageResId = getResId(traits[i].trim());
				// Unlike the ingredients pass, a preference trait without an icon is left out.
				if(imageResId != -1) {
					RowItem rowItem = new RowItem();
					rowItem.setImageId(imageResId);
					rowItem.setTitle(traits[i]);
					preferenceIcons.add(rowItem);
				}
			}
		}
		
		if(preferenceIcons.size() == 0) {
			final ArrayAdapter<String> preferenceAdapter = 
					new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] {getString(R.string.no_dietary_preference)});
			adapter.addSection(getString(R.string.dietary_preference), preferenceAdapter);
		} else {
			final FoodTraitsListAdapter preferenceAdapter = new FoodTraitsListAdapter(getActivity(), preferenceIcons);
			adapter.addSection(getString(R.string.dietary_preference), preferenceAdapter);
		}
		
		final ListView listView = this.getListView();
		// ItemID defaults to -1, which makeHeader uses as is for the nutrition lookup.
		listView.addHeaderView(makeHeader(getArguments().getInt("ItemID", -1), getArguments().getString("FormalName")));
		
		// Non-clickable bold footer text shown below both sections.
		TextView textView = new TextView(getActivity());
		textView.setClickable(false);
		textView.setPadding(20, 5, 20, 5);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor("#20427e"));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setText(getString(R.string.food_more_information));
		listView.addFooterView(textView);
		
        listView.setAdapter(adapter);
	}
	
	private int getResId(String resource) {
		// Lookup is by exact key, so the trimmed trait must match a TRAIT_ICONS key in case and
		// spelling.
		Integer id = Constants.TRAIT_ICONS.get(resource);
		if(id == null) {
			return -1;
		} else {
			return id.intValue();
		}
	}
	
	
	/**
	 * Creates the header view with the nutrition information and EatSmart buttons
	 */
	private View makeHeader(final int itemId, final String formalName) {       
        // Both button handlers capture the item's ID and name from the parameters.
        LinearLayout header = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.food_detail_header, null);
        
        Button nutritionInformationButton = header.findViewById(R.id.nutrition_info_button);
        nutritionInformationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NutritionInformationActivity.class);
	    		intent.putExtra("FormalName", formalName);
	    		intent.putExtra("ItemID", itemId);
                startActivity(intent);
			}
        });
        
        Button eatSmartButton = header.findViewById(R.id.eatsmart_button);
        eatSmartButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// ActivityNotFoundException is swallowed, so if no app can open the page the tap
				// has no effect.
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse("https://nutrition.example/NetNutrition/46/Mobile/Mobile"));
		        try {
		                startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		        	/* do nothing */
		        }
			}
        });
        
        TextView nutritionInformationMissingText = header.findViewById(R.id.nutrition_info_missing_text);
        
        DiningDB diningDB = new DiningDB(getActivity());
		// Any row for this ItemID counts; its columns are not read here.
		Cursor c = diningDB.getReadableDatabase().query("NutritionInformation", null, "ItemID = ?", new String[] { String.valueOf(itemId) }, null, null, null);
		if (c.moveToNext()) {
			// The nutrition button and the missing-data text are shown alternately, never both.
			nutritionInformationButton.setVisibility(View.VISIBLE);
			nutritionInformationMissingText.setVisibility(View.GONE);
		} else {
			nutritionInformationButton.setVisibility(View.GONE);
			nutritionInformationMissingText.setVisibility(View.VISIBLE);
		}
		c.close();
		diningDB.close();
		
        return header;
    }
}
