/*
 * Shows one menu item's nutrition facts as a list of title and description rows. onActivityCreated
 * reads FormalName and ItemID from the fragment arguments, sets the screen title, and hands the
 * rows from buildList to a NutritionInfoListAdapter. buildList reads the first
 * NutritionInformation row for the item from the local DiningDB and walks its columns by position.
 * process turns each recognised position into a labelled row, often formatted as "amount
 * (percent)". The position constants must therefore match the column order of the table.
 */
package edu.normerix.aits.uidining.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.NutritionInfoListAdapter;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.database.DiningDB;

import java.util.ArrayList;
import java.util.List;

public class NutritionInformationFragment extends ListFragment {
    /**
     * Positions of columns in a NutritionInformation row queried with all columns; process
     * switches on these, so positions not listed here, such as 0, 1, 6 or 11, produce no row,
     * while percent values are read by column name instead.
     */
    private static final int NUTRITION_FACTS_SERVING_SIZE = 2;
    private static final int NUTRITION_FACTS_CALORIES = 3;
    private static final int NUTRITION_FACTS_CALORIES_FROM_FAT = 4;
    private static final int NUTRITION_FACTS_TOTAL_FAT = 5;
    private static final int NUTRITION_FACTS_SATURATED_FAT = 7;
    private static final int NUTRITION_FACTS_TRANS_FAT = 8;
    private static final int NUTRITION_FACTS_POLY_UNSATURATED_FAT = 9;
    private static final int NUTRITION_FACTS_CHOLESTEROL = 10;
    private static final int NUTRITION_FACTS_SODIUM = 12;
    private static final int NUTRITION_FACTS_TOTAL_CARBOHYDRATES = 14;
    private static final int NUTRITION_FACTS_DIETARY_FIBER = 16;
    private static final int NUTRITION_FACTS_SUGARS = 18;
    private static final int NUTRITION_FACTS_PROTEIN = 20;
    private static final int NUTRITION_FACTS_CALCIUM = 22;
    private static final int NUTRITION_FACTS_IRON = 23;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance across activity re-creation and registers it to take part
        // in the options menu.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the list straight away without the progress animation, since the data below is
        // read synchronously from the local database.
        setListShownNoAnimation(true);
        getActivity().setTitle(getArguments().getString("FormalName"));

        // -1 is used when the argument is absent; buildList then queries for ItemID -1 and the
        // list is empty if no row matches.
        int itemID = getArguments().getInt("ItemID", -1);

        final ListView lv = getListView();
        lv.setFastScrollEnabled(true);
        // The adapter receives the fully built list, so all database work runs on the calling
        // thread before the list is populated.
        lv.setAdapter(new NutritionInfoListAdapter(getActivity(), buildList(itemID)));
    }

    /**
     * Returns one RowItem per recognised column of the first matching row, in column order, or an
     * empty list when no row has this ItemID.
     */
    private List<RowItem> buildList(int itemID) {
        final List<RowItem> rowItems = new ArrayList<RowItem>();
        final DiningDB appData = new DiningDB(getActivity());
        final SQLiteDatabase db = appData.getReadableDatabase();

        // For itemID 42 this gives {"42"}, which is bound to the "?" placeholder in the selection.
        final String[] params = {String.valueOf(itemID)};

        // A null column list selects every column, which is what lets the column positions line up
        // with the NUTRITION_FACTS constants.
        final Cursor c = db.query("NutritionInformation", null, "ItemID = ?", params, null, null, null);
        // Only the first matching row is used; any further rows for the same ItemID are ignored.
        if (c.moveToNext()) {
            // Every column position is offered to process, which decides whether it becomes a row.
            for (int i = 0; i < c.getColumnCount(); i++) {
                final RowItem item = process(i, c);

                if (item != null)
                    rowItems.add(item);
            }
        }
        // Cursor, database and helper are closed in that order once all values have been copied
        // into the RowItems.
        c.close();
        db.close();
        appData.close();

        return rowItems;
    }

    // Maps a column index of the nutrition row to a display row; other columns are skipped.
    private RowItem process(int index, Cursor c) {
        // The item is created up front and simply dropped by the default branch when the position
        // is not a known column.
        final RowItem item = new RowItem();

        switch (index) {
            case NUTRITION_FACTS_SERVING_SIZE:
                item.setTitle(getString(R.string.serving));
                item.setDescription(c.getString(c.getColumnIndex("Serving")));
                break;
            case NUTRITION_FACTS_CALORIES:
                item.setTitle(getString(R.string.calories));
                item.setDescription(c.getString(c.getColumnIndex("Calories")));
                break;
            case NUTRITION_FACTS_CALORIES_FROM_FAT:
                item.setTitle(getString(R.string.calories_from_fat));
                item.setDescription(c.getString(c.getColumnIndex("CaloriesFromFat")));
                break;
            case NUTRITION_FACTS_TOTAL_FAT:
                item.setTitle(getString(R.string.total_fat));
                // Amount and percent share one row; for example TotalFat "10g" and TotalFatPercent
                // "15%" give the description "10g (15%)".
                item.setDescription(String.format("%s (%s)", c.getString(c.getColumnIndex("TotalFat")),
                        c.getString(c.getColumnIndex("TotalFatPercent"))));
                break;
            case NUTRITION_FACTS_SATURATED_FAT:
                item.setTitle(getString(R.string.saturated_fat));
                // Single-value rows still pass through String.format with "%s", which yields the
                // value's string form.
                item.setDescription(String.format("%s", c.getString(c.getColumnIndex("SaturatedFat"))));
                break;
            case NUTRITION_FACTS_TRANS_FAT:
                item.setTitle(getString(R.string.trans_fat));
                item.setDescription(String.format("%s", c.getString(c.getColumnIndex("TransFat"))));
                break;
            case NUTRITION_FACTS_POLY_UNSATURATED_FAT:
                item.setTitle(getString(R.string.poly_unsaturated_fat));
                item.setDescription(String.format("%s", c.getString(c.getColumnIndex("PolyUnsaturatedFat"))));
                break;
            case NUTRITION_FACTS_CHOLESTEROL:
                item.setTitle(getString(R.string.cholesterol));
                item.setDescription(String.format("%s (%s)", c.getString(c.getColumnIndex("Cholesterol")),
                        c.getString(c.getColumnIndex("CholesterolPercent"))));
                break;
            case NUTRITION_FACTS_SODIUM:
                item.setTitle(getString(R.string.sodium));
                item.setDescription(String.format("%s (%s)", c.getString(c.getColumnIndex("Sodium")),
                        c.getString(c.getColumnIndex("SodiumPercent"))));
                break;
            case NUTRITION_FACTS_TOTAL_CARBOHYDRATES:
                item.setTitle(getString(R.string.total_carbs));
                item.setDescription(String.format("%s (%s)", c.getString(c.getColumnIndex("TotalCarbs")),
                        c.getString(c.getColumnIndex("TotalCarbsPercent"))));
                break;
            case NUTRITION_FACTS_DIETARY_FIBER:
                item.setTitle(getString(R.string.dietary_fiber));
                item.setDescription(String.format("%s (%s)", c.getString(c.getColumnIndex("DietaryFiber")),
                        c.getString(c.getColumnIndex("DietaryFiberPercent"))));
                break;
            case NUTRITION_FACTS_SUGARS:
                item.setTitle(getString(R.string.sugars));
                item.setDescription(String.format("%s (%s)", c.getString(c.getColumnIndex("Sugars")),
                        c.getString(c.getColumnIndex("SugarsPercent"))));
                break;
            case NUTRITION_FACTS_PROTEIN:
                item.setTitle(getString(R.string.protein));
                item.setDescription(String.format("%s (%s)", c.getString(c.getColumnIndex("Protein")),
                        c.getString(c.getColumnIndex("ProteinPercent"))));
                break;
            case NUTRITION_FACTS_CALCIUM:
                item.setTitle(getString(R.string.calcium));
                // Calcium and iron rows show only their percent columns, with no separate amount.
                item.setDescription(String.format("%s", c.getString(c.getColumnIndex("CalciumPercent"))));
                break;
            case NUTRITION_FACTS_IRON:
                item.setTitle(getString(R.string.iron));
                item.setDescription(String.format("%s", c.getString(c.getColumnIndex("IronPercent"))));
                break;
            // Returning null tells buildList to skip this column.
            default:
                return null;
        }

        return item;
    }
}
