/*
 * Checks that Utils.parseMenus, given an option, a day and a menus JSON reply, replaces that
 * option-day's Menus rows and sets Status 4 on that option-day's DiningSchedule rows, while
 * leaving other days and options alone. The test seeds DiningSchedule directly and calls
 * parseMenus twice. After each call it compares sorted text dumps of both tables.
 */
package edu.normerix.aits.uidining.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import edu.normerix.aits.uidining.database.DiningDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the menus: what Utils.parseMenus stores, keeps, drops and marks. */
@RunWith(RobolectricTestRunner.class)
public class ParseMenusTest {

    /**
     * Shared by the seeded schedules and every item's EventDate; DAY + 86400 gives a second date
     * that must stay untouched.
     */
    private static final long DAY = 1765000000L;

    @Test
    public void parseMenusInsertsUpdatesDeletesAndMarksTheDaysSchedules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DiningDB(context).getWritableDatabase();
        // Option 5 on DAY has schedules 1 (status 2) and 2 (status 1); option 5 on the other date
        // and option 6 on DAY are controls.
        schedule(db, 5, 1, DAY, 2);
        schedule(db, 5, 2, DAY, 1);
        schedule(db, 5, 1, DAY + 86400, 2);
        schedule(db, 6, 1, DAY, 2);
        db.close();

        Utils.parseMenus(context, 5, DAY, menus(item(1, "Pancakes", "Eggs,Milk"),
                item(1, "Oatmeal", "Vegan"), item(2, "Soup", "Milk")));
        // Traits are stored wrapped in commas, so "Vegan" becomes ",Vegan,"; sorting by schedule
        // then name puts Oatmeal before Pancakes.
        assertEquals("[1 Oatmeal ,Vegan,, 1 Pancakes ,Eggs,Milk,, 2 Soup ,Milk,]",
                menuRows(context));
        // Both of option 5's rows on DAY end at 4 whether they began at 2 or 1, while the other
        // date and option keep 2.
        assertEquals("[5-1-" + DAY + ":4, 5-1-" + (DAY + 86400) + ":2, 5-2-" + DAY + ":4, 6-1-"
                + DAY + ":2]", statuses(context));

        // Again: a changed item is updated, a missing one deleted, a repeated one stored once
        Utils.parseMenus(context, 5, DAY, menus(item(1, "Pancakes", "Eggs,Milk,Wheat"),
                item(2, "Soup", "Milk"), item(2, "Soup", "Milk")));
        // Oatmeal is deleted, Pancakes carries the new traits, and the two Soup entries, which
        // share ItemID 4, leave one row.
        assertEquals("[1 Pancakes ,Eggs,Milk,Wheat,, 2 Soup ,Milk,]", menuRows(context));
    }

    private static void schedule(SQLiteDatabase db, int option, int schedule, long date,
                                 int status) {
        ContentValues values = new ContentValues();
        values.put("DiningOptionID", option);
        values.put("ScheduleID", schedule);
        values.put("EventDate", date);
        values.put("Status", status);
        db.insert("DiningSchedule", null, values);
    }

    /**
     * ItemID is the name's length (Pancakes 8, Oatmeal 7, Soup 4), so equal names share an ID;
     * EventDate is always DAY.
     */
    private static String item(int schedule, String name, String traits) {
        return "{\"ScheduleID\":" + schedule + ",\"EventDate\":" + DAY + ",\"DiningMenuID\":\"7\","
                + "\"ServiceUnit\":\"Grill Serving\",\"Course\":\"Entrees\",\"CourseSort\":\"1\","
                + "\"Traits\":\"" + traits + "\",\"FormalName\":\"" + name + "\","
                + "\"Meal\":\"Lunch\","
                + "\"DiningOptionID\":\"5\",\"ItemID\":" + name.length() + "}";
    }

    private static String menus(String... items) {
        return "{\"Menus\":{\"Item\":[" + String.join(",", items) + "]}}";
    }

    /**
     * Dumps Menus as "ScheduleID FormalName Traits" in a fixed order, opening and closing its own
     * DiningDB connection.
     */
    private static String menuRows(Context context) {
        SQLiteDatabase db = new DiningDB(context).getReadableDatabase();
        Cursor c = db.query("Menus", new String[]{"ScheduleID", "FormalName", "Traits"}, null,
                null, null, null, "ScheduleID, FormalName");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        db.close();
        return rows.toString();
    }

    /**
     * Dumps DiningSchedule as option-schedule-date:status, ordered by all three keys.
     */
    private static String statuses(Context context) {
        SQLiteDatabase db = new DiningDB(context).getReadableDatabase();
        Cursor c = db.query("DiningSchedule", new String[]{"DiningOptionID", "ScheduleID",
                "EventDate", "Status"}, null, null, null, null,
                "DiningOptionID, ScheduleID, EventDate");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + "-" + c.getInt(1) + "-" + c.getLong(2) + ":" + c.getInt(3));
        }
        c.close();
        db.close();
        return rows.toString();
    }
}
