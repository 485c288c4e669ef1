/*
 * Checks how Utils.loadOptionAndScheduleData merges a DiningSchedule table from a settings reply.
 * New schedules get status 2 and kept ones status 1. Schedules missing from the reply are deleted
 * along with their Menus rows. A cancelled JSONParserTask leaves nothing stored. settings() builds
 * the reply for given ScheduleIDs, and statuses() dumps the result.
 */
package edu.normerix.aits.uidining.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.normerix.aits.uidining.database.DiningDB;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final long DAY = 1700000000;
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Every row has option 1, date DAY and the Lunch period; a comma goes before each row but the
     * first.
     */
    private static String settings(int... scheduleIds) {
        StringBuilder rows = new StringBuilder();
        for (int id : scheduleIds) {
            rows.append(rows.length() == 0 ? "" : ",").append("{\"ScheduleID\":").append(id)
                    .append(",\"DiningOptionID\":1,\"EventDate\":").append(DAY)
                    .append(",\"TimePeriod\":\"Lunch\",\"StartTime\":").append(DAY + 39600)
                    .append(",\"EndTime\":").append(DAY + 50400).append("}");
        }
        return "{\"Data\":{\"Table\":[{\"name\":\"DiningSchedule\",\"Row\":[" + rows + "]}]}}";
    }

    /**
     * Returns "ScheduleID:Status " pairs in ID order, then "menus" and the Menus row count.
     */
    private String statuses() {
        SQLiteDatabase db = new DiningDB(mContext).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT ScheduleID, Status FROM DiningSchedule ORDER BY ScheduleID", null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(c.getInt(0)).append(':').append(c.getInt(1)).append(' ');
        }
        c = db.rawQuery("SELECT COUNT(*) FROM Menus", null);
        c.moveToFirst();
        s.append("menus ").append(c.getInt(0));
        db.close();
        return s.toString();
    }

    @Test
    public void scheduleMergeMarksNewAndKeptRowsAndDropsVanishedOnesWithTheirMenus() throws Exception {
        // Passed to the load but never executed; the second test shows that its cancelled state
        // matters.
        JSONParserTask task = new JSONParserTask(mContext, "", null);
        Utils.loadOptionAndScheduleData(mContext, settings(101, 102), task);
        SQLiteDatabase db = new DiningDB(mContext).getWritableDatabase();
        ContentValues menu = new ContentValues();
        menu.put("DiningOptionID", 1);
        menu.put("ScheduleID", 102);
        menu.put("EventDate", DAY);
        menu.put("FormalName", "Soup");
        // A menu for schedule 102 lets the second load show that deleting a schedule also deletes
        // its menus.
        db.insert("Menus", null, menu);
        db.close();
        assertEquals("101:2 102:2 menus 1", statuses());

        Utils.loadOptionAndScheduleData(mContext, settings(101, 103), task);
        // 101 is in both replies and drops to 1, 103 is new at 2, and 102 goes with its menu.
        assertEquals("101:1 103:2 menus 0", statuses());
    }

    @Test
    public void cancelledParseRollsBack() throws Exception {
        JSONParserTask task = new JSONParserTask(mContext, "", null);
        // Cancelled before the load, so neither schedules nor menus are kept.
        task.cancel(false);
        Utils.loadOptionAndScheduleData(mContext, settings(101), task);
        assertEquals("menus 0", statuses());
    }
}
