/*
 * Starts the menu screens directly with Robolectric, each with a lunch intent from meal, and
 * checks the rows their lists show once a background fetch fills them. setUp marks the day's data
 * as fresh by writing last_refresh, fetches the settings reply and stores options and schedules
 * from it. It then reads the EventDate of option 1, schedule 102, so meal and status refer to that
 * row. waitForList polls by sleeping and idling the main looper, then asserts the exact row
 * titles. Food filters live in the default shared preferences, and the Status column of
 * DiningSchedule changes as menus are fetched and reloaded.
 */
package edu.normerix.aits.uidining.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.DetailActivity;
import edu.normerix.aits.uidining.activity.FilterActivity;
import edu.normerix.aits.uidining.activity.FoodDetailActivity;
import edu.normerix.aits.uidining.activity.LocationFilterActivity;
import edu.normerix.aits.uidining.activity.MenuActivity;
import edu.normerix.aits.uidining.activity.NutritionInformationActivity;
import edu.normerix.aits.uidining.activity.ServiceUnitActivity;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.HTTPUtils;
import edu.normerix.aits.uidining.utils.JSONParserTask;
import edu.normerix.aits.uidining.utils.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.DiningService;
import stubs.StubServer;

/** The meal menu, food station, food detail, nutrition and filter screens on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /**
     * The full lunch list with no filter: each course heading followed by its items, printed the
     * way List.toString prints the row titles.
     */
    private static final String LUNCH = "[Entrees, Black Bean Burger, Cheeseburger,"
            + " Grilled Chicken Breast, Soups, Chicken Noodle Soup, Tomato Basil Soup, Sides,"
            + " Garden Salad]";

    /**
     * Settings feed; setUp fetches it once and hands the reply text to loadOptionAndScheduleData.
     */
    private static final String SETTINGS = "https://dining.example/MobileDining2/WebService/"
            + "SettingTable.aspx?t=json&k=YOUR_API_KEY";

    private Context mContext;
    /**
     * EventDate of today's lunch row, read in setUp and reused by every meal intent and status
     * query.
     */
    private long mEventDate;
    /**
     * Raw settings reply, kept so a test can repeat the daily load without fetching again.
     */
    private String mSettings;

    @Before
    public void setUp() throws Exception {
        DiningService.register();
        mContext = RuntimeEnvironment.getApplication();
        // The day's data is loaded, so the screens find it fresh
        mContext.getSharedPreferences("preferences", 0).edit()
                .putLong("last_refresh", Utils.getCurrentTime()).commit();
        // The same reply text goes both to loadOptionAndScheduleData and to the JSONParserTask it
        // is given.
        mSettings = HTTPUtils.performRESTRequest(new URL(SETTINGS));
        Utils.loadOptionAndScheduleData(mContext, mSettings,
                new JSONParserTask(mContext, mSettings, null));
        // Today's lunch at Ikenberry Dining Hall (option 1, schedule 102)
        SQLiteDatabase db = new DiningDB(mContext).getReadableDatabase();
        // Ordered by EventDate, so moveToFirst takes the earliest stored date of that meal.
        Cursor c = db.query("DiningSchedule", null, "DiningOptionID = 1 AND ScheduleID = 102",
                null, null, null, "EventDate");
        c.moveToFirst();
        mEventDate = c.getLong(c.getColumnIndex("EventDate"));
        c.close();
        db.close();
    }

    @Test
    public void mealMenuIsFetchedStoredAndListedByCourse() throws Exception {
        FragmentActivity activity = launch(meal(MenuActivity.class));
        ListView list = waitForList(activity, LUNCH);
        assertEquals("Lunch", activity.getTitle().toString());
        // After the menu screen fetched and stored the lunch menu, schedule 102's row reads Status
        // 4.
        assertEquals(4, status(102));

        // An item opens its detail with its name, traits and id
        click(list, "Cheeseburger");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Cheeseburger", detail.getStringExtra("FormalName"));
        // Traits arrive as one string with a comma before and after each name.
        assertEquals(",Milk,Wheat,Gluten,Soy,", detail.getStringExtra("Traits"));
        assertEquals(1006, detail.getIntExtra("ItemID", -1));
    }

    @Test
    public void foodStationsOpenAStationsMenu() throws Exception {
        FragmentActivity activity = launch(meal(ServiceUnitActivity.class));
        ListView list = waitForList(activity, "[Food Stations Open, Grill, Salad, Soup]");
        assertEquals(4, status(102));

        click(list, "Grill");
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The station intent carries the row's name with " Serving" added and the same EventDate.
        // Launching it lists only that station's course.
        assertEquals("Grill Serving", menu.getStringExtra("ServiceUnit"));
        assertEquals(mEventDate, menu.getLongExtra("EventDate", -1));
        waitForList(launch(menu),
                "[Entrees, Black Bean Burger, Cheeseburger, Grilled Chicken Breast]");
    }

    @Test
    public void stationsOnANetworkErrorShowARowAndTheDialogWhoseCancelGoesBack()
            throws Exception {
        // Fetched while the server is up, so schedule 102's stations are stored before the outage.
        waitForList(launch(meal(ServiceUnitActivity.class)),
                "[Food Stations Open, Grill, Salad, Soup]");
        // From here every fetch fails. The finally block registers the dining service again, so
        // the outage doesn't reach later tests.
        StubServer.stop();
        try {
            // A menu not stored yet (PAR's lunch) shows the error row and the dialog
            FragmentActivity activity = launch(meal(ServiceUnitActivity.class)
                    .putExtra("DiningOptionID", 2).putExtra("ScheduleID", 201));
            waitForList(activity, "[The menu could not be loaded.]");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The error dialog's negative button must start DetailActivity with
            // FLAG_ACTIVITY_CLEAR_TOP set.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent back = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), back.getComponent().getClassName());
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            // After the next daily load (Status 1) stored stations show while the refresh fails
            Utils.loadOptionAndScheduleData(mContext, mSettings,
                    new JSONParserTask(mContext, mSettings, null));
            // Repeating the daily load sets schedule 102 back to Status 1 on the same EventDate.
            assertEquals(1, status(102));
            waitForList(launch(meal(ServiceUnitActivity.class)),
                    "[Food Stations Open, Grill, Salad, Soup]");
            // Still the earlier dialog: stored stations are listed without a new error dialog,
            // even though their refresh fails.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            DiningService.register();
        }
    }

    @Test
    public void foodFiltersHideItemsAndTheMenuSaysSo() throws Exception {
        FragmentActivity filters = launch(new Intent(mContext, FilterActivity.class));
        // The filter screen stays open. Each click on its checkboxes changes preferences that the
        // next menu launch reads.
        ListView checkboxes = (ListView) filters.findViewById(android.R.id.list);
        // Clicking filter_vegan toggles it on, and the lunch keeps only Black Bean Burger and
        // Garden Salad under their headings.
        clickPreference(checkboxes, "filter_vegan");
        waitForList(launch(meal(MenuActivity.class)),
                "[Entrees, Black Bean Burger, Sides, Garden Salad]");

        // With halal on as well, no item passes both filters, so one message row replaces the
        // list.
        clickPreference(checkboxes, "filter_halal");
        waitForList(launch(meal(MenuActivity.class)),
                "[No foods on this menu match your filters.]");

        // Reset clears the first five filters and checks all the others
        clickPreference(checkboxes, "filter_milk");
        // filter_milk was toggled just before, so the reset is seen to store true for it again.
        shadowOf(filters).clickMenuItem(R.id.menu_reset);
        waitForList(launch(meal(MenuActivity.class)), LUNCH);
        assertEquals(true, preferences().getBoolean("filter_milk", false));
    }

    @Test
    public void menuFilterQueryKeepsOnlyWhitelistedAndDropsExactBlacklistedTraits()
            throws Exception {
        // Loaded unfiltered first, so the lunch menu is stored before the filters change.
        waitForList(launch(meal(MenuActivity.class)), LUNCH);

        // Hiding Gluten keeps Gluten-Free items: the blacklist matches whole traits
        preferences().edit().putBoolean("filter_gluten", false).commit();
        waitForList(launch(meal(MenuActivity.class)),
                "[Entrees, Grilled Chicken Breast, Soups, Tomato Basil Soup, Sides, Garden Salad]");

        // Adding vegetarian also drops Grilled Chicken Breast and its Entrees heading. The filters
        // item's title then counts both changes as "2 Filters".
        preferences().edit().putBoolean("filter_vegetarian", true).commit();
        FragmentActivity activity = launch(meal(MenuActivity.class));
        waitForList(activity, "[Soups, Tomato Basil Soup, Sides, Garden Salad]");
        assertEquals("2 Filters", shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_filters).getTitle().toString());
    }

    @Test
    public void foodDetailShowsTraitsAndTheNutritionButton() throws Exception {
        Intent intent = new Intent(mContext, FoodDetailActivity.class)
                .putExtra("FormalName", "Scrambled Eggs")
                .putExtra("Traits", ",Eggs,Milk,Vegetarian,Gluten-Free,")
                .putExtra("ItemID", 1001);
        FragmentActivity activity = launch(intent);
        // A null item at each end, then the traits sorted under two headings. From
        // ",Eggs,Milk,Vegetarian,Gluten-Free," Eggs and Milk go under Contains, and Vegetarian and
        // Gluten-Free go under Dietary Preference.
        waitForList(activity, "[null, Contains, Eggs, Milk, Dietary Preference,"
                + " Vegetarian, Gluten-Free, null]");
        assertEquals("Scrambled Eggs", activity.getTitle().toString());
        View nutrition = activity.findViewById(R.id.nutrition_info_button);
        assertEquals(View.VISIBLE, nutrition.getVisibility());
        // While the nutrition button shows, the missing-nutrition text is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.nutrition_info_missing_text)
                .getVisibility());

        nutrition.performClick();
        Intent facts = shadowOf(activity).getNextStartedActivity();
        assertEquals(NutritionInformationActivity.class.getName(),
                facts.getComponent().getClassName());
        assertEquals(1001, facts.getIntExtra("ItemID", -1));
        // Traits with a space after each comma are sorted the same way
        waitForList(launch(intent.putExtra("Traits", "Eggs, Milk, Vegetarian, Gluten-Free")),
                "[null, Contains, Eggs, Milk, Dietary Preference, Vegetarian, Gluten-Free, null]");

        // An item without nutrition rows says so instead
        activity = launch(intent.putExtra("ItemID", 1).putExtra("Traits", ","));
        // Item 1 has no nutrition rows and Traits "," names nothing, so each heading gets its
        // placeholder row and the button is hidden.
        waitForList(activity, "[null, Contains, No listed ingredients, Dietary Preference,"
                + " No dietary preference, null]");
        assertEquals(View.GONE, activity.findViewById(R.id.nutrition_info_button)
                .getVisibility());
    }

    @Test
    public void nutritionFactsListTheItemsValues() throws Exception {
        FragmentActivity activity = launch(new Intent(mContext, NutritionInformationActivity.class)
                .putExtra("FormalName", "Scrambled Eggs").putExtra("ItemID", 1001));
        ListView list = waitForList(activity, "[Serving Size, Calories, Calories from Fat,"
                + " Total Fat, Saturated Fat, Trans Fat, Polyunsaturated Fat, Cholesterol, Sodium,"
                + " Total Carbohydrates, Dietary Fiber, Sugars, Protein, Calcium, Iron]");
        // Row 0 is Serving Size and row 3 Total Fat; the description holds the amount, with the
        // daily percent in parentheses for fat.
        assertEquals("1/2 cup", ((RowItem) list.getAdapter().getItem(0)).getDescription());
        assertEquals("12g (18%)", ((RowItem) list.getAdapter().getItem(3)).getDescription());
        // The Calories value is read from the drawn row's text2 view, so the adapter's rendering
        // is checked, not just the RowItem.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("180", ((TextView) row.findViewById(android.R.id.text2)).getText());
    }

    @Test
    public void locationFiltersUncheckAndReset() throws Exception {
        FragmentActivity activity = launch(new Intent(mContext, LocationFilterActivity.class));
        ListView checkboxes = (ListView) activity.findViewById(android.R.id.list);
        // Clicking location_chomps stores false; the reset menu item then stores true again.
        clickPreference(checkboxes, "location_chomps");
        assertEquals(false, preferences().getBoolean("location_chomps", true));

        shadowOf(activity).clickMenuItem(R.id.menu_reset);
        assertEquals(true, preferences().getBoolean("location_chomps", false));
    }

    private Intent meal(Class<?> screen) {
        // Lunch of option 1, schedule 102 on mEventDate, naming DetailActivity as the calling
        // screen. Tests replace single extras on the result with putExtra.
        return new Intent(mContext, screen).putExtra("ScheduleID", 102)
                .putExtra("TimePeriod", "Lunch").putExtra("EventDate", mEventDate)
                .putExtra("DiningOptionID", 1)
                .putExtra("calling_activity", DetailActivity.class.getName());
    }

    private static FragmentActivity launch(Intent intent) throws Exception {
        // Builds whichever activity the intent names, taking it through setup with that intent as
        // its own.
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        return (FragmentActivity) Robolectric.buildActivity(screen.asSubclass(
                FragmentActivity.class), intent).setup().get();
    }

    /** Waits for the background fetch, then checks the rows the screen lists. */
    private static ListView waitForList(FragmentActivity activity, String rows)
            throws InterruptedException {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Compares the whole printed list, so order and every title must match.
        BooleanSupplier shown = () -> rows.equals(rows(list).toString());
        // Up to 200 rounds of 50 ms, about 10 seconds; after that the assertion below fails and
        // shows both lists.
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(rows, rows(list).toString());
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that aren't RowItems, such as the null end items of the detail screen, print
            // through String.valueOf, so they appear as "null".
            rows.add(item instanceof RowItem ? ((RowItem) item).getTitle() : String.valueOf(item));
        }
        return rows;
    }

    private static void click(ListView list, String row) {
        // indexOf gives the first row with exactly that title, and its position is used both as
        // position and as id.
        int position = rows(list).indexOf(row);
        list.performItemClick(null, position, position);
    }

    private static void clickPreference(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only a CheckBoxPreference with that key is clicked; headings and other items are
            // skipped.
            if (adapter.getItem(i) instanceof CheckBoxPreference
                    && key.equals(((CheckBoxPreference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no checkbox " + key);
    }

    private int status(int scheduleId) {
        SQLiteDatabase db = new DiningDB(mContext).getReadableDatabase();
        // Status of option 1 with the given schedule on mEventDate, both values passed as strings
        // to the ? placeholders.
        Cursor c = db.query("DiningSchedule", new String[]{"Status"},
                "DiningOptionID = 1 AND ScheduleID = ? AND EventDate = ?",
                new String[]{String.valueOf(scheduleId), String.valueOf(mEventDate)},
                null, null, null);
        c.moveToFirst();
        int status = c.getInt(0);
        c.close();
        db.close();
        return status;
    }

    private android.content.SharedPreferences preferences() {
        // The default preferences, where the filter and location checkboxes keep their keys. This
        // differs from the "preferences" file that holds last_refresh.
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
}
