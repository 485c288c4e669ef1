/*
 * Defines the SQLite schema for dining locations, schedules, menus, nutrition facts, a search
 * index and an account balance, and keeps it current through SQLiteOpenHelper. A fresh install
 * runs onCreate, which builds every table and seeds the option table with the current list of
 * locations. An existing install with a lower stored version runs onUpgrade instead, which brings
 * its tables and location rows to the same state and then clears the saved refresh time. Both
 * paths build location rows with buildValues and read names from string resources through the
 * saved Context.
 */
package edu.normerix.aits.uidining.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import edu.normerix.aits.uidining.R;

public class DiningDB extends SQLiteOpenHelper {

    /**
     * Table names are public so that query code can build SQL from the same strings the create
     * statements use.
     */
    public static final String OPTION_TABLE = "DiningOption";
    public static final String SCHEDULE_TABLE = "DiningSchedule";
    public static final String MENU_TABLE = "Menus";
    public static final String NUTRITION_INFO_TABLE = "NutritionInformation";
    public static final String SEARCH_ITEM_TABLE = "SearchItem";
    public static final String SEARCH_SCHEDULE_TABLE = "SearchSchedule";
    public static final String BALANCE_TABLE = "Balance";

    /**
     * Several tables share column text (DiningOptionID, EventDate, ScheduleID, ItemID, FormalName)
     * through separate constants, so joins can compare those columns by name across tables.
     */
    public static final String OPTION_DINING_OPTION_ID = "DiningOptionID";
    public static final String OPTION_DINING_OPTION_NAME = "DiningOptionName";
    public static final String OPTION_TYPE = "Type";
    public static final String OPTION_DINING_LOCATION = "DiningLocation";
    public static final String OPTION_ADDRESS = "Address";
    public static final String OPTION_MORE_INFO = "MoreInfo";

    public static final String SCHEDULE_SCHEDULE_ID = "ScheduleID";
    public static final String SCHEDULE_DINING_OPTION_ID = "DiningOptionID";
    public static final String SCHEDULE_EVENT_DATE = "EventDate";
    public static final String SCHEDULE_TIME_PERIOD = "TimePeriod";
    public static final String SCHEDULE_START_TIME = "StartTime";
    public static final String SCHEDULE_END_TIME = "EndTime";
    public static final String SCHEDULE_STATUS = "Status";

    public static final String MENU_EVENT_DATE = "EventDate";
    public static final String MENU_DINING_MENU_ID = "DiningMenuID";
    public static final String MENU_SERVICE_UNIT = "ServiceUnit";
    public static final String MENU_COURSE = "Course";
    public static final String MENU_COURSE_SORT = "CourseSort";
    public static final String MENU_TRAITS = "Traits";
    public static final String MENU_FORMAL_NAME = "FormalName";
    public static final String MENU_MEAL = "Meal";
    public static final String MENU_DINING_OPTION_ID = "DiningOptionID";
    public static final String MENU_SCHEDULE_ID = "ScheduleID";
    public static final String MENU_ITEM_ID = "ItemID";

    public static final String NUTRITION_INFO_ITEM_ID = "ItemID";
    public static final String NUTRITION_INFO_FORMAL_NAME = "FormalName";
    public static final String NUTRITION_INFO_SERVING = "Serving";
    public static final String NUTRITION_INFO_CALORIES = "Calories";
    public static final String NUTRITION_INFO_CALORIES_FROM_FAT = "CaloriesFromFat";
    public static final String NUTRITION_INFO_TOTAL_FAT = "TotalFat";
    public static final String NUTRITION_INFO_TOTAL_FAT_PERCENT = "TotalFatPercent";
    public static final String NUTRITION_INFO_SATURATED_FAT = "SaturatedFat";
    public static final String NUTRITION_INFO_TRANS_FAT = "TransFat";
    public static final String NUTRITION_INFO_POLY_UNSATURATED_FAT = "PolyUnsaturatedFat";
    public static final String NUTRITION_INFO_CHOLESTEROL = "Cholesterol";
    public static final String NUTRITION_INFO_CHOLESTEROL_PERCENT = "CholesterolPercent";
    public static final String NUTRITION_INFO_SODIUM = "Sodium";
    public static final String NUTRITION_INFO_SODIUM_PERCENT = "SodiumPercent";
    public static final String NUTRITION_INFO_TOTAL_CARBS = "TotalCarbs";
    public static final String NUTRITION_INFO_TOTAL_CARBS_PERCENT = "TotalCarbsPercent";
    public static final String NUTRITION_INFO_DIETARY_FIBER = "DietaryFiber";
    public static final String NUTRITION_INFO_DIETARY_FIBER_PERCENT = "DietaryFiberPercent";
    public static final String NUTRITION_INFO_SUGARS = "Sugars";
    public static final String NUTRITION_INFO_SUGARS_PERCENT = "SugarsPercent";
    public static final String NUTRITION_INFO_PROTEIN = "Protein";
    public static final String NUTRITION_INFO_PROTEIN_PERCENT = "ProteinPercent";
    public static final String NUTRITION_INFO_CALCIUM_PERCENT = "CalciumPercent";
    public static final String NUTRITION_INFO_IRON_PERCENT = "IronPercent";

    public static final String SEARCH_TERM = "SearchTerm";
    public static final String SEARCH_ITEM_FORMAL_NAME = "FormalName";
    /**
     * This column text differs from the ItemID used in the menu and nutrition tables, so any join
     * against those tables has to name both columns explicitly.
     */
    public static final String SEARCH_SCHEDULE_ITEM_ID = "Item_IntID";
    public static final String SEARCH_SCHEDULE_SCHEDULE_ID = "ScheduleID";
    public static final String SEARCH_SCHEDULE_DINING_OPTION_ID = "DiningOptionID";
    public static final String SEARCH_SCHEDULE_EVENT_DATE = "EventDate";
    
    public static final String BALANCE_TABLE_EXTRA_CREDITS = "ExtraCredits";
    public static final String BALANCE_TABLE_CAFE_CREDITS = "CafeCredits";
    /**
     * The stored column text is MealsEaten, so SQL and cursor lookups should go through this
     * constant rather than a name built from its identifier.
     */
    public static final String BALANCE_TABLE_MEALS_REMAINING = "MealsEaten";
    public static final String BALANCE_TABLE_MEAL_PLAN = "MealPlan";
    public static final String BALANCE_TABLE_LAST_UPDATE = "LastUpdate";

    private static final String DATABASE_NAME = "dining";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * database with a lower stored version, so onUpgrade must handle every older version it may
     * meet.
     */
    private static final int DATABASE_VERSION = 10;
    /**
     * Kept because onCreate and onUpgrade run later, when the database is first opened, and both
     * need string resources; onUpgrade also uses it for SharedPreferences.
     */
    private Context mContext = null;

    private static final String TAG = "DiningDB";

    public DiningDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * No table except SearchItem has a primary key or unique constraint, so inserting the same
     * option ID twice leaves two rows; for this reason onUpgrade checks for each ID before it
     * inserts.
     */
    private static final String OPTION_TABLE_CREATE = 
            "CREATE TABLE " + OPTION_TABLE + " (" +
                    OPTION_DINING_OPTION_ID + " INTEGER, " +
                    OPTION_DINING_OPTION_NAME + " TEXT, " +
                    OPTION_TYPE + " TEXT, " + 
                    OPTION_DINING_LOCATION + " TEXT, " +
                    OPTION_ADDRESS + " TEXT, " +
                    OPTION_MORE_INFO + " TEXT" +
            ");";
    
    /**
     * Dates, start and end times and Status are INTEGER columns, so they sort and compare
     * numerically in queries.
     */
    private static final String SCHEDULE_TABLE_CREATE = 
            "CREATE TABLE " + SCHEDULE_TABLE + " (" +
                    SCHEDULE_SCHEDULE_ID + " INTEGER, " +
                    SCHEDULE_DINING_OPTION_ID + " INTEGER, " +
                    SCHEDULE_EVENT_DATE + " INTEGER, " + 
                    SCHEDULE_TIME_PERIOD + " TEXT, " +
                    SCHEDULE_START_TIME + " INTEGER, " +
                    SCHEDULE_END_TIME + " INTEGER, " +
                    SCHEDULE_STATUS + " INTEGER" +
            ");";
    
    /**
     * Menu rows link to the option and schedule tables only by matching DiningOptionID and
     * ScheduleID values; nothing in the schema enforces that link.
     */
    private static final String MENU_TABLE_CREATE = 
            "CREATE TABLE " + MENU_TABLE + " (" +
                    MENU_EVENT_DATE + " INTEGER, " +
                    MENU_DINING_MENU_ID + " INTEGER, " +
                    MENU_SERVICE_UNIT + " TEXT, " +
                    MENU_COURSE + " TEXT, " +
                    MENU_COURSE_SORT + " INTEGER, " +
                    MENU_TRAITS + " TEXT, " +
                    MENU_FORMAL_NAME + " TEXT, " +
                    MENU_MEAL + " TEXT, " +
                    MENU_DINING_OPTION_ID + " INTEGER, " +
                    MENU_SCHEDULE_ID + " INTEGER, " +
                    MENU_ITEM_ID + " INTEGER" +
            ");";
    
    /**
     * Every nutrition value is stored as TEXT, so callers get strings back and must parse them for
     * any arithmetic.
     */
    private static final String NUTRITION_INFO_TABLE_CREATE = 
            "CREATE TABLE " + NUTRITION_INFO_TABLE + " (" +
                    NUTRITION_INFO_ITEM_ID + " INTEGER, " +
                    NUTRITION_INFO_FORMAL_NAME + " TEXT, " +
                    NUTRITION_INFO_SERVING + " TEXT, " +
                    NUTRITION_INFO_CALORIES + " TEXT, " +
                    NUTRITION_INFO_CALORIES_FROM_FAT + " TEXT, " +
                    NUTRITION_INFO_TOTAL_FAT + " TEXT, " +
                    NUTRITION_INFO_TOTAL_FAT_PERCENT + " TEXT, " +
                    NUTRITION_INFO_SATURATED_FAT + " TEXT, " +
                    NUTRITION_INFO_TRANS_FAT + " TEXT, " +
                    NUTRITION_INFO_POLY_UNSATURATED_FAT + " TEXT, " +
                    NUTRITION_INFO_CHOLESTEROL + " TEXT, " +
                    NUTRITION_INFO_CHOLESTEROL_PERCENT + " TEXT, " +
                    NUTRITION_INFO_SODIUM + " TEXT, " +
                    NUTRITION_INFO_SODIUM_PERCENT + " TEXT, " +
                    NUTRITION_INFO_TOTAL_CARBS + " TEXT, " +
                    NUTRITION_INFO_TOTAL_CARBS_PERCENT + " TEXT, " +
                    NUTRITION_INFO_DIETARY_FIBER + " TEXT, " +
                    NUTRITION_INFO_DIETARY_FIBER_PERCENT + " TEXT, " +
                    NUTRITION_INFO_SUGARS + " TEXT, " +
                    NUTRITION_INFO_SUGARS_PERCENT + " TEXT, " +
                    NUTRITION_INFO_PROTEIN + " TEXT, " +
                    NUTRITION_INFO_PROTEIN_PERCENT + " TEXT, " +
                    NUTRITION_INFO_CALCIUM_PERCENT + " TEXT, " +
                    NUTRITION_INFO_IRON_PERCENT + " TEXT" +
            ");";
    
    /**
     * The _ID primary key follows the BaseColumns convention, which cursor-backed list adapters
     * expect as the row id column.
     */
    private static final String SEARCH_ITEM_TABLE_CREATE = 
            "CREATE TABLE " + SEARCH_ITEM_TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                    SEARCH_TERM + " TEXT, " +
                    SEARCH_ITEM_FORMAL_NAME + " TEXT" +
            ");";
    
    private static final String SEARCH_SCHEDULE_TABLE_CREATE = 
            "CREATE TABLE " + SEARCH_SCHEDULE_TABLE + " (" +
                    SEARCH_SCHEDULE_ITEM_ID + " INTEGER, " +
                    SEARCH_SCHEDULE_SCHEDULE_ID + " INTEGER, " +
                    SEARCH_SCHEDULE_DINING_OPTION_ID + " INTEGER, " +
                    SEARCH_SCHEDULE_EVENT_DATE + " INTEGER" +
            ");";
    
    /**
     * Credit amounts are REAL so fractional balances survive, and LastUpdate is an INTEGER.
     */
    private static final String BALANCE_TABLE_CREATE = 
            "CREATE TABLE " + BALANCE_TABLE + " (" +
                    BALANCE_TABLE_EXTRA_CREDITS + " REAL, " +
                    BALANCE_TABLE_CAFE_CREDITS + " REAL, " +
                    BALANCE_TABLE_MEALS_REMAINING + " INTEGER, " +
                    BALANCE_TABLE_MEAL_PLAN + " TEXT, " +
                    BALANCE_TABLE_LAST_UPDATE + " INTEGER" +
            ");";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The option table has to exist before loadDefaultLocations inserts into it; all other
        // tables start empty.
        db.execSQL(OPTION_TABLE_CREATE);
        loadDefaultLocations(db);
        db.execSQL(SCHEDULE_TABLE_CREATE);
        db.execSQL(MENU_TABLE_CREATE);
        db.execSQL(NUTRITION_INFO_TABLE_CREATE);
        db.execSQL(SEARCH_ITEM_TABLE_CREATE);
        db.execSQL(SEARCH_SCHEDULE_TABLE_CREATE);
        db.execSQL(BALANCE_TABLE_CREATE);
    }

    /**
     * Runs only for an existing database whose stored version is below DATABASE_VERSION, inside
     * the helper's upgrade transaction. After the version-specific branches, each remaining step
     * runs for every old version, so each one can be repeated: inserts are guarded by a lookup,
     * and the delete and rename hit the same rows each time. For example, an upgrade from version
     * 9 skips both branches and table creation and runs only the location checks and the
     * preference reset.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "Upgrading database version " + oldVersion + " to " + newVersion + "...");

        // A version 1 database gets the ItemID column, the nutrition table and options 20 and 21.
        // Version 2 renames option 20 and adds 21. Versions 1 to 3 get the search and balance
        // tables. Version 4 and later skip straight to the shared steps below.
        if (oldVersion == 1) {
            // Existing menu rows get NULL in the new column.
            db.execSQL("ALTER TABLE " + MENU_TABLE + " ADD COLUMN " + MENU_ITEM_ID + " INTEGER");
            db.execSQL(NUTRITION_INFO_TABLE_CREATE);
            // Row 20 is inserted with its current name here, while the version 2 branch updates
            // the name of row 20 instead of inserting it.
            ContentValues values = buildValues(20, mContext.getString(R.string.better_burger));
            db.insert(OPTION_TABLE, null, values);
            values = buildValues(21, mContext.getString(R.string.neo_soul));
            db.insert(OPTION_TABLE, null, values);
        } else if (oldVersion == 2) {
            ContentValues values = new ContentValues();
            values.put("DiningOptionName", mContext.getString(R.string.better_burger));
            // Literal column names are used here; their text matches OPTION_DINING_OPTION_NAME and
            // OPTION_DINING_OPTION_ID. If no row 20 exists, the update changes nothing.
            db.update(OPTION_TABLE, values, "DiningOptionID = ?", new String[] { "20" });
            ContentValues newValues = buildValues(21, mContext.getString(R.string.neo_soul));
            db.insert(OPTION_TABLE, null, newValues);
        }
        // These statements have no IF NOT EXISTS, so SQLite throws if a table is already present;
        // the guard must only let through versions whose databases lack these tables.
        if (oldVersion < 4) {
            db.execSQL(SEARCH_ITEM_TABLE_CREATE);
            db.execSQL(SEARCH_SCHEDULE_TABLE_CREATE);
            db.execSQL(BALANCE_TABLE_CREATE);
        }

        // This section inserts the new dining locations into the database
        String[] columns = new String[] { OPTION_DINING_OPTION_NAME };
        // Only the name column is fetched, because what counts is whether a row exists; the name
        // is only logged. moveToNext returns false on an empty result, and that leads to the
        // insert.
        Cursor c = db.query(OPTION_TABLE, columns, "DiningOptionID = 22", null,
                null, null, null);
        if (c.moveToNext()) {
            Log.v(TAG, "Found " + c.getString(c.getColumnIndex(OPTION_DINING_OPTION_NAME)) + " in dining options table");
        } else {
            ContentValues values = buildValues(22, mContext.getString(R.string.far_out_pizza));
            db.insert(OPTION_TABLE, null, values);
            Log.v(TAG, "Inserted (22) " + R.string.far_out_pizza + " in dining options table");
        }
        // Each cursor is closed before the variable is reused for the next ID lookup.
        c.close();
        c = db.query(OPTION_TABLE, columns, "DiningOptionID = 23", null,
                null, null, null);
        if (c.moveToNext()) {
            Log.v(TAG, "Found " + c.getString(c.getColumnIndex(OPTION_DINING_OPTION_NAME)) + " in dining options table");
        } else {
            ContentValues values = buildValues(23, mContext.getString(R.string.kosher_kitchen));
            db.insert(OPTION_TABLE, null, values);
            Log.v(TAG, "Inserted (23) " + R.string.kosher_kitchen + " in dining options table");
        }
        c.close();
        c = db.query(OPTION_TABLE, columns, "DiningOptionID = 24", null,
                null, null, null);
        if (c.moveToNext()) {
            Log.v(TAG, "Found " + c.getString(c.getColumnIndex(OPTION_DINING_OPTION_NAME)) + " in dining options table");
        } else {
            ContentValues values = buildValues(24, mContext.getString(R.string.dish));
            db.insert(OPTION_TABLE, null, values);
            Log.v(TAG, "Inserted (24) " + R.string.dish + " in dining options table");
        }
        c.close();
        c = db.query(OPTION_TABLE, columns, "DiningOptionID = 25", null,
                null, null, null);
        if (c.moveToNext()) {
            Log.v(TAG, "Found " + c.getString(c.getColumnIndex(OPTION_DINING_OPTION_NAME)) + " in dining options table");
        } else {
            ContentValues values = buildValues(25, mContext.getString(R.string.better_burger_par));
            db.insert(OPTION_TABLE, null, values);
            Log.v(TAG, "Inserted (25) " + R.string.better_burger_par + " in dining options table");
        }
        c.close();
        c = db.query(OPTION_TABLE, columns, "DiningOptionID = 26", null,
                null, null, null);
        if (c.moveToNext()) {
            Log.v(TAG, "Found " + c.getString(c.getColumnIndex(OPTION_DINING_OPTION_NAME)) + " in dining options table");
        } else {
            ContentValues values = buildValues(26, mContext.getString(R.string.ignite));
            db.insert(OPTION_TABLE, null, values);
            Log.v(TAG, "Inserted (26) " + R.string.ignite + " in dining options table");
        }
        c.close();
        c = db.query(OPTION_TABLE, columns, "DiningOptionID = 27", null,
                null, null, null);
        if (c.moveToNext()) {
            Log.v(TAG, "Found " + c.getString(c.getColumnIndex(OPTION_DINING_OPTION_NAME)) + " in dining options table");
        } else {
            ContentValues values = buildValues(27, mContext.getString(R.string.blue41));
            db.insert(OPTION_TABLE, null, values);
            Log.v(TAG, "Inserted (27) " + R.string.blue41 + " in dining options table");
        }
        c.close();
        c = db.query(OPTION_TABLE, columns, "DiningOptionID = 28", null,
                null, null, null);
        if (c.moveToNext()) {
            Log.v(TAG, "Found " + c.getString(c.getColumnIndex(OPTION_DINING_OPTION_NAME)) + " in dining options table");
        } else {
            ContentValues values = buildValues(28, mContext.getString(R.string.orange_on_green));
            db.insert(OPTION_TABLE, null, values);
            Log.v(TAG, "Inserted (28) " + R.string.orange_on_green + " in dining options table");
        }
        c.close();

        // This section deletes and renames locations
        db.delete(OPTION_TABLE, OPTION_DINING_OPTION_ID + "=" + 13, null);
        // The rename runs on every upgrade, even when row 14 already has this name; the result is
        // the same either way.
        ContentValues contentValues = new ContentValues();
        contentValues.put(OPTION_DINING_OPTION_NAME,
                mContext.getString(R.string.urbana_south_market));
        db.update(OPTION_TABLE, contentValues, OPTION_DINING_OPTION_ID + "=" + 14, null); // changes PENN STATION to Urbana South Market
        Log.v(TAG, "Updated Penn Station name to Urbana South Market in dining options table");
        // Option 25 is inserted above when it is missing and then deleted here, so an upgraded
        // database ends with no row 25, matching onCreate, which never seeds it.
        db.delete(OPTION_TABLE, OPTION_DINING_OPTION_ID + "=" + 25, null); // removes PAR

        // Reset the last refresh time so data will be refreshed
        SharedPreferences preferences =
                mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // commit writes the change to disk before returning. Code that decides when to refresh has
        // to read the same file name and key for the -1 to take effect.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_refresh", -1);
        editor.commit();
    }
    
    /**
     * Seeds only the ID and name, so every other option column stays NULL. The list skips 13, 15
     * and 25, which matches the upgrade path's deletes of 13 and 25, and row 14 already carries
     * the Urbana South Market name that onUpgrade gives it.
     */
    private void loadDefaultLocations(SQLiteDatabase db) {
        // Insert default dining locations
        ContentValues values = buildValues(1, mContext.getString(R.string.ikenberry_dining_hall));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(2, mContext.getString(R.string.par_dining_hall));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(3, mContext.getString(R.string.isr_dining_hall));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(4, mContext.getString(R.string.busey_evans));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(5, mContext.getString(R.string.lincoln_allen_dining_hall));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(6, mContext.getString(R.string.far_dining_hall));
        db.insert(OPTION_TABLE, null, values);
        
        values = buildValues(7, mContext.getString(R.string.fifty_seven_north));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(8, mContext.getString(R.string.cracked_egg_cafe));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(9, mContext.getString(R.string.caffeinator));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(10, mContext.getString(R.string.cocina_mexicana));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(11, mContext.getString(R.string.busey_beanery));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(12, mContext.getString(R.string.field_of_greens));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(14, mContext.getString(R.string.urbana_south_market));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(16, mContext.getString(R.string.soul_ingredient));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(17, mContext.getString(R.string.taste_of_asia));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(18, mContext.getString(R.string.chomps));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(19, mContext.getString(R.string.oodles));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(20, mContext.getString(R.string.better_burger));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(21, mContext.getString(R.string.neo_soul));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(22, mContext.getString(R.string.far_out_pizza));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(23, mContext.getString(R.string.kosher_kitchen));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(24, mContext.getString(R.string.dish));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(26, mContext.getString(R.string.ignite));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(27, mContext.getString(R.string.blue41));
        db.insert(OPTION_TABLE, null, values);
        values = buildValues(28, mContext.getString(R.string.orange_on_green));
        db.insert(OPTION_TABLE, null, values);
    }

    /**
     * Returns a new ContentValues on each call, keyed by the option column constants, so it can go
     * straight into an insert on the option table.
     */
    private ContentValues buildValues(int id, String name) {
        ContentValues values = new ContentValues();
        values.put(OPTION_DINING_OPTION_ID, id);
        values.put(OPTION_DINING_OPTION_NAME, name);
        return values;
    }
}
