package edu.normerix.aits.uidining.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import edu.normerix.aits.uidining.activity.MainActivity;
import edu.normerix.aits.uidining.database.DiningDB;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains an assortment of functions and helpers that different parts of the app need.
 */
public class Utils {

    private static Object mDBLock = new Object();

    private static int VERSION;

    private Utils() {
        //do-nothing constructor
    }
    
    /**
     * Loads the data from JSON given into the database.
     *
     * @param context		The context to use.
     * @param rawResult		The raw JSON string.
     * @param task			The AsyncTask that called this method.
     */
    public static synchronized void loadOptionAndScheduleData(Context context, String rawResult, JSONParserTask task)
            throws JSONException {
        // This method already holds the Utils class monitor, as do parseAndStoreBalances,
        // parseNutritionInformation and parseMenus, so those never run at the same time.
        // parseSearchResults does not take either lock.
        synchronized(mDBLock) {
            DiningDB dbHelper = new DiningDB(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                parseOptionAndScheduleData(context, rawResult, db);
                //Commit the result
                if(!task.isCancelled()) {
                    // If the task was cancelled, the transaction ends without being marked
                    // successful. Every table written by the parse is then rolled back together.
                    db.setTransactionSuccessful();
                }
            } finally {
                //Close database resources
                db.endTransaction();
                db.close();
                dbHelper.close();
            }
        }
    }

    /**
     * Parses the option, schedule, nutrition and version tables from JSON into the database.
     */
    private static void parseOptionAndScheduleData(Context context, String rawResult, SQLiteDatabase db)
            throws JSONException {
        //Get the Tables object from inside the Data object
        JSONObject jsonObj = new JSONObject(rawResult);
        // A response without Data or Table throws JSONException before anything is written.
        JSONObject dataObj = jsonObj.getJSONObject("Data");
        JSONArray tables = dataObj.getJSONArray("Table");
        for(int i = 0; i < tables.length(); i++) {
            JSONObject table = tables.getJSONObject(i);
            String name = table.getString("name");
            if(name.equals("DiningOption")){
                parseDiningOptions(table, db);
            } else if (name.equals("DiningSchedule")) {
                parseDiningSchedules(table, db);
            } else if(name.equals("NutritionInformation")) {
                parseNutritionInformation(table, db);
            } else if(name.equals("AppVersion")) {
                //Extract the app version and screening message
                JSONObject versionInfo = table.getJSONArray("Row").getJSONObject(0);
                // VERSION lives only in memory. Until this runs in the current process it stays 0,
                // and isNewVersionAvailable then always returns false.
                VERSION = versionInfo.getInt("AndroidAppVersion");
                String minimum_amount = null;
                String error_message = null;
                if(versionInfo.has("MinimumPurchaseAmount")) {
                    minimum_amount = versionInfo.getString("MinimumPurchaseAmount");
                }
                if(versionInfo.has("AmountErrorMessage")) {
                    error_message = versionInfo.getString("AmountErrorMessage");
                }
                //Store it in preferences
                SharedPreferences prefs = context.getSharedPreferences("preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Preferences are committed at once and are not part of the database transaction,
                // so they stay written even if the transaction is later rolled back.
                editor.putString("minimum_amt", minimum_amount);
                editor.putString("minimum_amt_error", error_message);
                editor.commit();
            }
        }
    }

    /**
     * Parses out the dining options from JSON.
     */
    private static void parseDiningOptions(JSONObject jsonObj, SQLiteDatabase db)
            throws JSONException {
        ContentValues values = new ContentValues();
        JSONArray options = jsonObj.getJSONArray("Row");
        for(int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            //This is the new ID, to check against the old one to see about updating
            String newOptionID = option.getString("DiningOptionID");
            //Put in the dining option into the values
            values.clear();
            values.put("DiningOptionID", newOptionID);
            values.put("DiningOptionName", option.getString("DiningOptionName"));
            values.put("Type", option.getString("Type"));
            values.put("DiningLocation", option.getString("DiningLocation"));
            values.put("Address", option.getString("Address"));
            values.put("MoreInfo", option.getString("MoreInfo"));
            // Options are only updated, never inserted, so an option ID that is not already in the
            // table is dropped without error.
            db.update("DiningOption", values, "DiningOptionID = ?", new String[]{newOptionID});
        }
    }

    /**
     * Parses out the dining times and processes them in a complex manner.
     */
    private static void parseDiningSchedules(JSONObject jsonObj, SQLiteDatabase db)
            throws JSONException {
        //Dictionary of previous schedules, value is based on a combination
        // of the optionid, scheduleid, and eventdate
        ArrayList<String> previousDiningSchedules = new ArrayList<String>();
        Cursor oldSchedulesRows = db.query("DiningSchedule", null, null, null, null, null, null);
        while(oldSchedulesRows.moveToNext()) {
            previousDiningSchedules.add(buildSchedulesDictionaryEntry(oldSchedulesRows));
        }
        oldSchedulesRows.close();
        //For each one in the JSON:
        //Insert a new ID with status = 2 if it didn't exist before
        //Update the existing ID if it did exist but set status = 1
        //Remove the ID from the dictionary if it did exist
        ContentValues values = new ContentValues();
        JSONArray jsonArray = jsonObj.getJSONArray("Row");
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject scheduleObj = jsonArray.getJSONObject(i);
            int newScheduleID = scheduleObj.getInt("ScheduleID");
            int newDiningOptionID = scheduleObj.getInt("DiningOptionID");
            long newEventDate = scheduleObj.getLong("EventDate");
            //Fill in the schedule info into values
            values.clear();
            values.put("ScheduleID", newScheduleID);
            values.put("DiningOptionID", newDiningOptionID);
            values.put("EventDate", newEventDate);
            values.put("TimePeriod", scheduleObj.getString("TimePeriod"));
            values.put("StartTime", scheduleObj.getLong("StartTime"));
            values.put("EndTime", scheduleObj.getLong("EndTime"));
            //Update the previous dictionary
            String formatted = newDiningOptionID + "-" + newScheduleID + "-" + newEventDate;
            // Schedules are keyed by option, schedule and event date joined with hyphens, e.g.
            // option 12, schedule 3, date 1400000000 gives "12-3-1400000000". A row not seen
            // before is inserted with Status 2. A row seen before is updated to Status 1 and
            // dropped from the list, so whatever is left afterwards was absent from the response.
            if(!previousDiningSchedules.contains(formatted)) {
                values.put("Status", 2);
                db.insert("DiningSchedule", null, values);
            } else {
                values.put("Status", 1);
                db.update("DiningSchedule", values, "DiningOptionID = ? AND ScheduleID = ? AND EventDate = ?",
                        new String[]{String.valueOf(newDiningOptionID), String.valueOf(newScheduleID), String.valueOf(newEventDate)});
                previousDiningSchedules.remove(formatted);
            }
        }
        //Now remove all of the previous entries that weren't removed from the dictionary
        for(int i = 0; i < previousDiningSchedules.size(); i++) {
            // Splitting on hyphens must give exactly the three values for the three placeholders,
            // so no part of a key may itself contain a hyphen.
            String[] fields = previousDiningSchedules.get(i).split("\\-");
            db.delete("DiningSchedule", "DiningOptionID = ? AND ScheduleID = ? AND EventDate = ?", fields);
            // Menus stored under a schedule key that no longer exists are deleted along with the
            // schedule.
            db.delete("Menus", "DiningOptionID = ? AND ScheduleID = ? AND EventDate = ?", fields);
        }
    }

    /**
     * Constructs an entry for the dictionary used to storing old schedule information.
     *
     * @return The value for use as a key in the dictionary for meals.
     */
    private static String buildSchedulesDictionaryEntry(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("DiningOptionID"))
                + "-" + cursor.getString(cursor.getColumnIndex("ScheduleID"))
                + "-" + cursor.getString(cursor.getColumnIndex("EventDate"));
    }

    public static synchronized void parseAndStoreBalances(Context context, String rawResult)
            throws JSONException {
        JSONObject jsonObj = new JSONObject(rawResult);
        jsonObj = jsonObj.getJSONObject("Balances");
        //Insert the values into the database
        DiningDB dbHelper = new DiningDB(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            //Create the values
            ContentValues values = new ContentValues();
            values.put("ExtraCredits", jsonObj.getDouble("ExtraCredits"));
            values.put("CafeCredits", jsonObj.getDouble("CafeCredits"));
            values.put("MealsEaten", jsonObj.getInt("MealsRemaining"));
            values.put("MealPlan", jsonObj.getString("MealPlan"));
            // LastUpdate is stored in seconds, as returned by getCurrentTime.
            values.put("LastUpdate", Utils.getCurrentTime());
            //Insert it
            db.delete("Balance", null, null);
            db.insert("Balance", null, values);
        } finally {
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Parses out the nutritional information from JSON.
     * Do this in a complex manner so that the items already in the database persist.
     */
    public static synchronized void parseNutritionInformation(JSONObject jsonObj, SQLiteDatabase db)
            throws JSONException {
        //Get all of the IDs and store them
        ArrayList<String> previousIds = new ArrayList<String>();
        Cursor cursor = db.query("NutritionInformation", null, null, null, null, null, null);
        while(cursor.moveToNext()) {
            previousIds.add(cursor.getString(cursor.getColumnIndex("ItemID")));
        }
        cursor.close();
        ContentValues values = new ContentValues();
        JSONArray rows = jsonObj.getJSONArray("Row");
        for(int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Iterator<String> keys = row.keys();
            // Only the first key of each row is checked; a row whose first key is not "MenuItem"
            // is skipped, even if that key appears later in the row.
            if(!keys.hasNext() || !keys.next().equals("MenuItem")) {
                continue;
            }
            JSONArray menuItem = row.getJSONArray("MenuItem");
            values.clear();
            // Fields are read by fixed position 0 to 23, so a MenuItem array with fewer than 24
            // entries throws JSONException and aborts the whole parse.
            values.put("ItemID", menuItem.getInt(0));
            values.put("FormalName", menuItem.getString(1));
            values.put("Serving", menuItem.getString(2));
            values.put("Calories", menuItem.getString(3));
            values.put("CaloriesFromFat", menuItem.getString(4));
            values.put("TotalFat", menuItem.getString(5));
            values.put("TotalFatPercent", menuItem.getString(6));
            values.put("SaturatedFat", menuItem.getString(7));
            values.put("TransFat", menuItem.getString(8));
            values.put("PolyUnsaturatedFat", menuItem.getString(9));
            values.put("Cholesterol", menuItem.getString(10));
            values.put("CholesterolPercent", menuItem.getString(11));
            values.put("Sodium", menuItem.getString(12));
            values.put("SodiumPercent", menuItem.getString(13));
            values.put("TotalCarbs", menuItem.getString(14));
            values.put("TotalCarbsPercent", menuItem.getString(15));
            values.put("DietaryFiber", menuItem.getString(16));
            values.put("DietaryFiberPercent", menuItem.getString(17));
            values.put("Sugars", menuItem.getString(18));
            values.put("SugarsPercent", menuItem.getString(19));
            values.put("Protein", menuItem.getString(20));
            values.put("ProteinPercent", menuItem.getString(21));
            values.put("CalciumPercent", menuItem.getString(22));
            values.put("IronPercent", menuItem.getString(23));
            //Determine if it's an insert or update
            if(!previousIds.contains(menuItem.getString(0))) {
                db.insert("NutritionInformation", null, values);
            } else {
                db.update("NutritionInformation", values, "ItemID = ?",
                        new String[]{menuItem.getString(0)});
                previousIds.remove(menuItem.getString(0));
            }
        }
        //Now remove anything else that still hasn't been removed
        for(int i = 0; i < previousIds.size(); i++) {
            db.delete("NutritionInformation", "ItemID = ?", new String[]{previousIds.get(i)});
        }
    }

    /**
     * Parses out all of the menus from JSON for a given data point.
     *
     * @param jsonStr The JSON string.
     */
    public static synchronized void parseMenus(Context context, int option_id, long event_date,
                                               String jsonStr)
            throws JSONException {
        //FOR DEBUGGING:
        Log.v("UIDONNIT", "eventDate==" + event_date + ", Date(eventDate==" + new Date(event_date));
        ArrayList<String> oldMenus = new ArrayList<String>();
        ArrayList<String> sessionMenus = new ArrayList<String>();
        //Get a database instance
        DiningDB dbHelper = new DiningDB(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        //Get all of the old ScheduleID's for this day
        Cursor oldMenusCursor = db.query("Menus", null, "DiningOptionID = ? AND EventDate = ?",
                new String[]{String.valueOf(option_id), String.valueOf(event_date)}, null, null, null);
        while(oldMenusCursor.moveToNext()) {
            oldMenus.add(buildMenuDictionaryEntry(oldMenusCursor));
        }
        oldMenusCursor.close();
        //Now parse this JSON menu to transfer data
        ContentValues values = new ContentValues();
        try {
            //Build the JSONObjects to get the array out of
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject menusObj = jsonObj.getJSONObject("Menus");
            JSONArray itemArray = menusObj.getJSONArray("Item");
            for(int i = 0; i < itemArray.length(); i++) {
                //BUILD A KEY STRING FOR THE ARRAY LIST TO KEEP TRACK OF INSERTS AND UPDATES
                JSONObject itemObj = itemArray.getJSONObject(i);
                //Build the fields of the menu item to insert into the database
                int scheduleID = itemObj.getInt("ScheduleID");
                String formalName = itemObj.getString("FormalName");
                String serviceUnit = itemObj.getString("ServiceUnit");
                //Add all of the fields to the values
                values.clear();
                values.put("EventDate", itemObj.getLong("EventDate"));
                values.put("DiningMenuID", itemObj.getString("DiningMenuID"));
                values.put("ServiceUnit", itemObj.getString("ServiceUnit"));
                values.put("Course", itemObj.getString("Course"));
                values.put("CourseSort", itemObj.getString("CourseSort"));
                // Each trait is bounded by commas on both sides, including the first and last;
                // e.g. "Vegan,Halal" is stored as ",Vegan,Halal,".
                values.put("Traits", "," + itemObj.getString("Traits") + ",");
                values.put("FormalName", itemObj.getString("FormalName"));
                values.put("Meal", itemObj.getString("Meal"));
                values.put("DiningOptionID", itemObj.getString("DiningOptionID"));
                values.put("ScheduleID", itemObj.getString("ScheduleID"));
                values.put("ItemID", itemObj.getInt("ItemID"));
                //Check if the menu is a duplicate from the session or not
                String key = option_id + "\t" + scheduleID + "\t" + event_date + "\t" + formalName
                        + "\t" + serviceUnit;
                // The key is built from the option_id and event_date arguments, not from the
                // item's own fields, so every item in this response is assumed to belong to that
                // option and day. The first item with a given key wins; later duplicates in the
                // same response are ignored.
                if(!sessionMenus.contains(key)) {
                    if (!oldMenus.contains(key)) {
                        //Insert it
                        db.insert("Menus", null, values);
                    } else {
                        //Update it
                        db.update("Menus", values,
                                "DiningOptionID = ? AND ScheduleID = ? AND EventDate = ? AND FormalName = ? AND ServiceUnit = ?",
                                new String[]{String.valueOf(option_id), String.valueOf(scheduleID), String.valueOf(event_date), formalName, serviceUnit});
                        //Remove it from the previous menus dictionary
                        oldMenus.remove(key);
                    }
                    //Add it to the session's dictionary
                    sessionMenus.add(key);
                }
            }
            //Remove any entries in the old dictionary that never updated
            for(int i = 0; i < oldMenus.size(); i++) {
                // Splitting on tabs must yield exactly five values for the five placeholders, so
                // FormalName and ServiceUnit must not contain tabs.
                db.delete("Menus", "DiningOptionID = ? AND ScheduleID = ? AND EventDate = ? AND FormalName = ? AND ServiceUnit = ?", oldMenus.get(i).split("\\t"));
            }
            //Now update the status of all of the DiningSchedules involved to download complete
            values.clear();
            // Every schedule for this option and day is set to Status 4 in the same transaction as
            // the menu rows, so the status and the menus change together or not at all.
            values.put("Status", 4);
            db.update("DiningSchedule", values, "DiningOptionID = ? AND EventDate = ?",
                    new String[]{String.valueOf(option_id), String.valueOf(event_date)});
            //Complete the transaction
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            //Close the database
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Constructs an entry for the dictionary used to determine duplicate and old menu items for the
     * updating of information.
     *
     * @return The value for use as a key in the dictionary for the menu items.
     */
    private static String buildMenuDictionaryEntry(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("DiningOptionID")) + "\t"
                + cursor.getString(cursor.getColumnIndex("ScheduleID")) + "\t"
                + cursor.getString(cursor.getColumnIndex("EventDate")) + "\t"
                + cursor.getString(cursor.getColumnIndex("FormalName")) + "\t"
                + cursor.getString(cursor.getColumnIndex("ServiceUnit"));
    }

    /**
     * Verifies that the data in the app isn't stale, and if it is, updates all of the data.
     */
    public static void verifyDataFreshness(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        long lastRefresh = prefs.getLong("last_refresh", -1);
        // Data counts as stale if it was never refreshed, or if the last refresh came before
        // today's 5:00 AM Central and that time has now passed. A refresh at 4:30 AM is stale by
        // 6:00 AM, but data from yesterday evening is still fresh at 3:00 AM. last_refresh must be
        // stored in seconds.
        if(lastRefresh == -1
                || (lastRefresh < get5am() && getCurrentTime() >= get5am())) {
            //Data is stale
            Intent i = new Intent(context, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front and finishes the activities
            // above it, rather than stacking a second copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

    /**
     * Checks if a new version of the app is available for download.
     */
    public static boolean isNewVersionAvailable(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        //Check if the app is outdated
        long lastCheck = prefs.getLong("last_version_check", -1);
        // One week is 60*60*24*7 = 604800 seconds, matching the seconds returned by
        // getCurrentTime.
        long oneWeekAgo = Utils.getCurrentTime() - 60 * 60 * 24 * 7;
        if(lastCheck == -1 || lastCheck < oneWeekAgo) {
            try {
                String packageName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if(info.versionCode < VERSION) {
                    //Remember when the newer version was reported
                    SharedPreferences.Editor editor = prefs.edit();
                    // The check time is written only when a newer version is found, so a newer
                    // version is reported at most once a week. While the app is current, the check
                    // repeats on every call.
                    editor.putLong("last_version_check", Utils.getCurrentTime());
                    editor.commit();
                    return true;
                }
            } catch(PackageManager.NameNotFoundException exception) {
                //Do nothing.
            }
        }
        return false;
    }

    /**
     * Parses out the search results and inserts them into the database.
     */
    public static void parseSearchResults(Context context, String response, String term, boolean exactMatch)
            throws JSONException {
        DiningDB dbHelper = new DiningDB(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONObject dataObj = jsonObj.getJSONObject("Data");
            JSONArray tables = dataObj.getJSONArray("Table");
            for (int i = 0; i < tables.length(); i++) {
                JSONObject table = tables.getJSONObject(i);
                String name = table.getString("name");
                if(name.equals("ItemList")) {
                    parseSearchItems(table, db, term, exactMatch);
                }
            }
            //Commit the result
            db.setTransactionSuccessful();
        } finally {
            //Close database resources
            db.endTransaction();
            db.close();
            dbHelper.close();
        }

    }

    /**
     * Parses out the matching meal items from the given search term.
     */
    private static void parseSearchItems(JSONObject table, SQLiteDatabase db, String term,
                                         boolean exactMatch) throws JSONException {
        ContentValues values = new ContentValues();
        JSONArray rows = table.getJSONArray("Row");
        for(int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if(exactMatch) {
                //If there it isn't an exact match, then skip it
                boolean shouldSkip = false;
                // A term made only of whitespace splits into no words, which is the only case that
                // falls back to the whole-term comparison. In every other case each word must
                // appear in FormalName, and that per-word check is case-sensitive.
                String[] terms = term.split("\\s+");
                if(terms.length == 0) {
                    shouldSkip = !row.getString("FormalName").equalsIgnoreCase(term);
                } else {
                    //Check each word in the term to verify
                    for(int j = 0; j < terms.length; j++) {
                        if(!row.getString("FormalName").contains(terms[j])) {
                            shouldSkip = true;
                            break;
                        }
                    }
                }
                //If the search item doesn't contain all of the terms, skip it
                if(shouldSkip) {
                    continue;
                }
            }
            //Insert the item
            values.clear();
            values.put("SearchTerm", term);
            values.put("FormalName", row.getString("FormalName"));
            long item_id;
            //Check first if it already exists in the database or not, if it doesn't, then create it
            Cursor cursor = db.query("SearchItem",
                    null, "SearchTerm = ? AND FormalName = ?",
                    new String[] {term, row.getString("FormalName")},
                    null, null, null);
            // An existing SearchItem with the same term and name is reused, so repeating a search
            // does not duplicate it. Its SearchSchedule rows are still inserted each time.
            if(cursor.moveToNext()) {
                item_id = cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                //Insert the record and grab the primary key id
                item_id = db.insert("SearchItem", null, values);
            }
            cursor.close();
            //Now go through each schedule and insert it
            values.clear();
            JSONArray schedules = row.getJSONArray("ScheduleIDs");
            for(int j = 0; j < schedules.length(); j++) {
                JSONObject schedule = schedules.getJSONObject(j);
                //Enter in it
                values.put("ScheduleID", schedule.getInt("ScheduleID"));
                values.put("DiningOptionID", schedule.getInt("DiningOptionID"));
                values.put("EventDate", schedule.getLong("EventDate"));
                values.put("Item_IntID", item_id);
                //Insert it into the database
                db.insert("SearchSchedule", null, values);
            }
        }
    }

    /**
     * Parses offers data from the input string and returns a list containing each one's data if any.
     *
     * @return A list of offer objects that contain the data encoded in the response string provided.
     * Object[] structure: [intID, title, description, startdate, enddate]
     */
    public static ArrayList<Object[]> parseOffersData(String response){
        ArrayList<Object[]> offersList = new ArrayList<Object[]>();
        //parse json here
        try{
            JSONArray jArray = new JSONArray(response);
            if(jArray.length() > 0){
                for(int i=0; i<jArray.length(); i++){
                    Object[] offerData = new Object[5];
                    JSONObject jo = jArray.getJSONObject(i);
                    // Fields missing from an offer are left null in the array. A parse error is
                    // logged and the offers parsed before it are returned, so the list may be
                    // empty or partial.
                    if(jo.has("OfferID"))
                        offerData[0] = jo.getInt("OfferID");
                    if(jo.has("Title"))
                        offerData[1] = jo.getString("Title");
                    if(jo.has("OfferText"))
                        offerData[2] = jo.getString("OfferText");
                    if(jo.has("StartDate"))
                        offerData[3] = jo.getString("StartDate");
                    if(jo.has("EndDate"))
                        offerData[4] = jo.getString("EndDate");
                    offersList.add(offerData);
                }
            }
        } catch (JSONException ex) {
            Log.d("JSON Error", ex.toString());
        }
        return offersList;
    }

    /*
     *  THE FOLLOWING ARE FUNCTIONS TO CHECK CURRENT TIME AND FORMAT TIMESTAMPS
     */

    /**
     * Formats a time stamp (long) into the supplied format.
     */
    public static String formatDate(long time, String format) {
        // Timestamps are stored in seconds and Date takes milliseconds; e.g. 86400 becomes
        // 86400000, which is Jan 2 1970 00:00 UTC, formatted here in Central time.
        time *= 1000;
        Date dateObject = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        return formatter.format(dateObject);
    }

    /**
     * Returns the current time in seconds.
     */
    public static long getCurrentTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        // The epoch value does not depend on the calendar's time zone; dividing by 1000 gives
        // seconds.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Returns the current day's 12:00 AM, Central Time.
     */
    public static long getMidnightAM() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (calendar.getTimeInMillis() / 1000);
    }

    /**
     * Returns tomorrow's midnight, 12:00 AM Central Time.
     */
    public static long getMidnightPM() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adding one calendar day instead of 86400 seconds keeps the result on midnight across
        // daylight-saving changes, when a day is 23 or 25 hours long.
        calendar.add(Calendar.DATE, 1);
        return (calendar.getTimeInMillis() / 1000);
    }

    /**
     * Returns the current day's 5:00 AM, Central Time.
     */
    public static long get5am() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (calendar.getTimeInMillis() / 1000);
    }

    /*
     *  THIS IS THE DOWNLOADER FUNCTION FOR WHERE TO GET MENU INFORMATION
     */

    public static String makeMenuURL(int option_id, long event_date) {
        //Format the event date into the proper format
        String eventDateFormatted = Utils.formatDate(event_date, "yyyy-MM-dd");
        return "https://dining.example/MobileDining2/WebService/Search.aspx"
                + "?t=json"
                        /* The following parameter is the API key */
                + "&k=YOUR_API_KEY"
                + "&id=" + option_id
                + "&from=" + eventDateFormatted
                + "&to=" + eventDateFormatted;
    }

    /**
     * Initializes stuff needed by the app.
     */
    public static void performInitialSetup(Context context) {
        performPreferenceHack(context);
        scheduleWidgetUpdateIfNecessary(context);
    }

    /**
     * Writes the default values of the filter preferences once, so that the
     * desired filters are enabled.
     */
    private static void performPreferenceHack(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String PERFORMED_HACK = "performed_preference_hack";
        // The flag makes this run only once, so filters the user turns off later are never turned
        // back on.
        if(!preferences.getBoolean(PERFORMED_HACK, false)) {
            SharedPreferences.Editor editor = preferences.edit();
            //Enable desired filters
            for(int i = 5; i < Constants.FILTER_PREFERENCES.length; i++) {
                // Filter preferences from index 5 onward are enabled; the first five are left
                // unset.
                editor.putBoolean(Constants.FILTER_PREFERENCES[i], true);
            }
            for(int i = 0; i < Constants.LOCATION_FILTER_PREFERENCES.length; i++) {
                editor.putBoolean(Constants.LOCATION_FILTER_PREFERENCES[i], true);
            }
            editor.putBoolean(PERFORMED_HACK, true);
            editor.commit();
        }
    }

    /**
     * Checks the shared preferences to see if the widget update has been scheduled yet or not.
     */
    public static void scheduleWidgetUpdateIfNecessary(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //Only on Honeycomb and later:
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The flag makes the first alarm get scheduled only once per install, and only on
            // Honeycomb or later.
            if(!prefs.getBoolean("scheduled_widget_update", false)) {
                Utils.scheduleWidgetUpdate(context, true);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("scheduled_widget_update", true);
                editor.commit();
            }
        }
    }

    /**
     * Schedules an update for the widget. Does not fire off an update immediately.
     */
    public static void scheduleWidgetUpdate(Context context) {
        scheduleWidgetUpdate(context, false);
    }

    /**
     * Schedules an update for the widget at the next midnight.
     * @param forceImmediate    If true, then the update happens 20 seconds after that time.
     */
    private static void scheduleWidgetUpdate(Context context, boolean forceImmediate) {
        //Build the intent to call the update
        Intent update_intent = new Intent("edu.normerix.aits.uidining.APPWIDGET_UPDATE");
        // With the same action, request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent
        // comes back each time, so AlarmManager.set replaces any earlier alarm instead of adding
        // another.
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, update_intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        //Build the calendar object to set up the scheduling
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        //Build the interval
        long interval = calendar.getTimeInMillis() - date.getTime();
        // The delay to midnight is added to the current clock to give an absolute time; e.g. at
        // 23:00 the interval is 3600000 ms and the alarm lands one hour from now.
        long baseTime = System.currentTimeMillis() + interval;
        //You have to add the interval to the base to target the future
        //If forced, delay the update by another 20 seconds
        if(forceImmediate) {
            baseTime += 20000;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC fires at wall-clock time without waking the device; the broadcast is delivered the
        // next time it is awake. The alarm fires once.
        alarmManager.set(AlarmManager.RTC, baseTime, pending_intent);
    }

    /**
     * Safely closes the BufferedReader given.
     */
    public static void closeBufferedReader(BufferedReader reader) {
        // A null reader is ignored, so callers can pass a reader that was never opened.
        if(reader == null) {
            return;
        }
        try {
            reader.close();
        } catch(IOException exception) {
            //Ignore it
        }
    }

    /**
     * Safely closes the HttpURLConnection given.
     */
    public static void closeHttpConnection(HttpURLConnection connection) {
        // A null connection is ignored, so this can run in a finally block even when opening the
        // connection failed.
        if(connection == null) {
            return;
        }
        connection.disconnect();
    }

    /**
     * Verifies if the device is connected to a network or not.
     * @return  True if there is a network connection, false if not.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as offline; a missing
            // ConnectivityManager also returns false.
            return info != null && info.isConnected();
        }
        return false;
    }
}
