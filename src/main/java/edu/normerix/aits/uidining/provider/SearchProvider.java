/*
 * Serves search suggestions for food items: the typed text is matched as a substring of FormalName
 * in the NutritionInformation table. Each match becomes a suggestion row whose query text is the
 * item name and whose intent extra data is its ItemID. The base class's recent-queries setup is
 * kept, but answers come from the nutrition table.
 */
package edu.normerix.aits.uidining.provider;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import edu.normerix.aits.uidining.database.DiningDB;

public class SearchProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "edu.normerix.aits.uidining.provider.SearchProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchProvider() {
        // setupSuggestions registers the authority and mode that the base class needs, so it runs
        // in the constructor before any request is served.
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String constraint, String[] selectionArgs, String orderBy) {
        // Blank or whitespace-only text returns null, so no suggestions are shown.
        if (selectionArgs.length > 0 && selectionArgs[0].trim().equals(""))
            return null;

        DiningDB helper = new DiningDB(getContext());
        SQLiteDatabase database = helper.getReadableDatabase();
        int id = 0;

        // The search text is bound as a parameter of the LIKE pattern
        String selection = "FormalName LIKE ?";

        // Wrapping the text in % matches it anywhere in the name, and SQLite LIKE ignores ASCII
        // case, so "egg" finds "Scrambled Eggs".
        Cursor cursor = database.query("NutritionInformation", new String[] { "FormalName", "ItemID" }, selection,
                new String[] { "%" + selectionArgs[0] + "%" }, null, null, "FormalName ASC");

        MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_QUERY, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA });

        while (cursor.moveToNext()) {
            // _id counts up from 0 to give each suggestion row a distinct id within this cursor.
            matrixCursor.addRow(new Object[] { id++, cursor.getString(cursor.getColumnIndex("FormalName")),
                    cursor.getString(cursor.getColumnIndex("FormalName")),
                    cursor.getString(cursor.getColumnIndex("ItemID")) });
        }
        cursor.close();
        database.close();
        helper.close();

        return matrixCursor;
    }
}
