package edu.normerix.aits.uidining;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import edu.normerix.aits.uidining.activity.MainActivity;
import edu.normerix.aits.uidining.adapter.RowItem;
import stubs.DiningService;
import stubs.PaymentService;
import stubs.SignInService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (README, "Start the app"), not a test: brings up the stand-ins,
 * launches MainActivity under Robolectric, lets the first daily load finish, prints what the
 * screen shows and saves a screenshot to target/start.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        DiningService.register();
        SignInService.register();
        PaymentService.register();

        // Launches the app and waits until the first daily load has refreshed the locations list
        MainActivity activity = TestApp.launchMain();
        ListFragment locations = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("0");

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.getCount(); i++) {
            entries.append(i == 0 ? "" : " | ").append(drawer.getItem(i));
        }
        System.out.println("Drawer: " + entries);
        ListAdapter rows = locations.getListAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            System.out.println(row instanceof RowItem
                    ? "    " + row + " - " + ((RowItem) row).getDescription()
                    : "  " + row);
        }

        // The drawer opens on first run; the screenshot is taken once the user has closed it
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
