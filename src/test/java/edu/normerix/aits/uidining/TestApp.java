package edu.normerix.aits.uidining;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import edu.normerix.aits.uidining.activity.MainActivity;
import edu.normerix.aits.uidining.adapter.RowItem;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests that drive the app's screens against the stand-ins. */
public final class TestApp {

    private TestApp() {
    }

    /** Runs the main looper while the real background threads work, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** The location row with that title in the list, or null. */
    public static RowItem row(ListAdapter adapter, String title) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof RowItem && title.equals(((RowItem) item).getTitle())) {
                return (RowItem) item;
            }
        }
        return null;
    }

    /** Launches the app and waits until the first daily load has refreshed the locations list. */
    public static MainActivity launchMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
        waitFor(() -> {
            RowItem row = row(list.getListAdapter(), "Caffeinator");
            return row != null && !row.getDescription().isEmpty();
        });
        return activity;
    }
}
