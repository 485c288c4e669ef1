/*
 * Checks three Utils entry points against DiningDB. parseSearchResults stores the hits for a
 * search term in SearchItem and their schedules in SearchSchedule. An upgrade from schema version
 * 2 recreates those tables. parseOffersData turns an offers JSON array into arrays of fields.
 * ITEMS is one shared reply with two foods, and names() lists a term's stored foods in name order.
 */
package edu.normerix.aits.uidining.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import edu.normerix.aits.uidining.database.DiningDB;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under search and offers: what Utils stores from a search and reads from offers. */
@RunWith(RobolectricTestRunner.class)
public class SearchParseTest {

    /**
     * Two foods sharing the word Rice: Chicken and Rice on schedule 7 and Rice Pilaf on schedule
     * 8, both on EventDate 1000.
     */
    private static final String ITEMS = "{\"Data\":{\"Table\":[{\"name\":\"ItemList\",\"Row\":["
            + "{\"FormalName\":\"Chicken and Rice\",\"ScheduleIDs\":[{\"ScheduleID\":7,\"DiningOptionID\":3,\"EventDate\":1000}]},"
            + "{\"FormalName\":\"Rice Pilaf\",\"ScheduleIDs\":[{\"ScheduleID\":8,\"DiningOptionID\":4,\"EventDate\":1000}]}]}]}}";

    @Test
    public void searchResultsFilterExactMatchesAndReuseStoredItems() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // A scrubbed phrase keeps only foods holding every word of the typed term
        Utils.parseSearchResults(context, ITEMS, "Chicken and Rice", true);
        // Rice Pilaf lacks "Chicken" and "and", so with the flag set it is dropped.
        assertEquals("[Chicken and Rice]", names(context, "Chicken and Rice"));

        // Otherwise every food is stored; a food already stored for the term keeps its row
        Utils.parseSearchResults(context, ITEMS, "Chicken and Rice", false);
        // Chicken and Rice still appears once, so its row was reused and only Rice Pilaf was
        // added.
        assertEquals("[Chicken and Rice, Rice Pilaf]", names(context, "Chicken and Rice"));
        SQLiteDatabase db = new DiningDB(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT ScheduleID FROM SearchSchedule WHERE Item_IntID ="
                + " (SELECT _id FROM SearchItem WHERE FormalName = ?)", new String[]{"Chicken and Rice"});
        // The reused item now has two schedule rows, one per parse; the = subquery relies on a
        // single matching SearchItem row.
        assertEquals(2, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void aVersion2DatabaseGainsTheSearchTablesOnUpgrade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DiningDB(context).getWritableDatabase();
        // With these tables gone and version set to 2, the next DiningDB open runs its upgrade
        // path, which must recreate the search tables before the parse can store anything.
        db.execSQL("DROP TABLE SearchItem");
        db.execSQL("DROP TABLE SearchSchedule");
        db.execSQL("DROP TABLE Balance");
        db.setVersion(2);
        db.close();
        Utils.parseSearchResults(context, ITEMS, "Rice", false);
        assertEquals("[Chicken and Rice, Rice Pilaf]", names(context, "Rice"));
    }

    @Test
    public void offersKeepMissingFieldsEmpty() {
        ArrayList<Object[]> offers = Utils.parseOffersData(
                "[{\"OfferID\":4,\"Title\":\"Free Cookie\",\"OfferText\":\"With any meal\",\"StartDate\":\"12/1/2026\"}]");
        assertEquals(1, offers.size());
        // Index 0 is OfferID as an Integer, 1 Title and 3 StartDate; index 4 has no field in the
        // input and stays null.
        assertEquals(4, offers.get(0)[0]);
        assertEquals("Free Cookie", offers.get(0)[1]);
        assertEquals("12/1/2026", offers.get(0)[3]);
        assertNull(offers.get(0)[4]);
        // Input that is not JSON yields an empty list rather than an exception.
        assertEquals(0, Utils.parseOffersData("not json").size());
    }

    private static String names(Context context, String term) {
        SQLiteDatabase db = new DiningDB(context).getReadableDatabase();
        Cursor c = db.query("SearchItem", new String[]{"FormalName"}, "SearchTerm = ?",
                new String[]{term}, null, null, "FormalName");
        ArrayList<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        db.close();
        return names.toString();
    }
}
