/*
 * Drives the My Dining entry, drawer item 2 under tag "2", through sign-in, balances, refresh and
 * sign-out with Robolectric. setUp registers the sign-in and dining services and starts
 * MainActivity through startMain, which waits for the first daily load. startSignIn taps the login
 * button, keeps the request in mSignIn and builds AuthenticationActivity from its intent. Once
 * that screen finishes, the test delivers its result with receiveResult and waits for
 * MyBalancesFragment to draw four rows. restore rebuilds the sign-in screen from saved state,
 * press clicks a dialog fragment's button, and session fields are read back from the "preferences"
 * file.
 */
package edu.normerix.aits.uidining.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.AuthenticationActivity;
import edu.normerix.aits.uidining.activity.MainActivity;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.utils.HTTPUtils;
import edu.normerix.aits.uidining.utils.Utils;
import stubs.DiningService;
import stubs.SignInService;
import stubs.StubServer;

/** Sign in, see and refresh balances, sign out: drawer entry 2 against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyDiningTest {
    /**
     * Balance rows for jdoe as "title: value" in order; signIn waits until exactly four rows are
     * drawn.
     */
    private static final List<String> JDOE = Arrays.asList("Meal Plan: Classic 12 + 200 Cafe Credits",
            "Meals Remaining: 120", "Café Credits: $200.00", "Extra Credits: $15.50");

    private MainActivity mActivity;
    private SharedPreferences mPrefs;
    /**
     * The request from the latest startSignIn; restore and signIn reuse its intent, and results
     * are delivered against it.
     */
    private ShadowActivity.IntentForResult mSignIn;

    @Before
    public void setUp() throws Exception {
        SignInService.register();
        DiningService.register();
        mActivity = startMain();
        mPrefs = mActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new MainActivity on each call; aNewStartShowsTheStoredBalances builds a second one
     * to read back what was stored.
     */
    private static MainActivity startMain() throws InterruptedException {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wait for the first daily load, as its loading dialog makes the user do.
        waitFor(() -> activity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getLong("last_refresh", -1) != -1);
        return activity;
    }

    /**
     * At most 300 rounds of 50 ms (about 15 seconds), then asserted, so a condition that never
     * holds fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Fragment myDining(MainActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(2);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag("2");
    }

    /**
     * Whatever fragment holds tag "2" now: LoginFragment when signed out, MyBalancesFragment after
     * sign-in.
     */
    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentByTag("2");
    }

    /** The balance rows as "title: value", drawn by the list's adapter. */
    private static List<String> rows(Fragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.info_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only RowItem entries count, so the footer is left out; each row's view is drawn
            // twice, once for each text view.
            if (adapter.getItem(i) instanceof RowItem) {
                TextView row = (TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1);
                TextView value = (TextView) adapter.getView(i, null, list).findViewById(android.R.id.text2);
                rows.add(row.getText() + ": " + value.getText());
            }
        }
        return rows;
    }

    private static void press(FragmentActivity activity, String dialogTag, int button) {
        // The fragment's dialog is cast to AlertDialog to reach its button, and the looper is
        // idled so the click's effects run.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitForDialog(final FragmentActivity activity, final String tag) throws InterruptedException {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
    }

    /** Taps LoginFragment's login button and opens the sign-in screen it asks for. */
    private AuthenticationActivity startSignIn() {
        shown().getView().findViewById(R.id.login_button).performClick();
        // The login button starts the sign-in screen for a result, so the request is kept for
        // delivering that result later.
        mSignIn = shadowOf(mActivity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AuthenticationActivity.class, mSignIn.intent).setup().get();
    }

    /** The sign-in screen as restored from its saved state after the process ended. */
    private AuthenticationActivity restore(AuthenticationActivity screen) {
        Bundle state = new Bundle();
        // Saves the live screen's state and builds a new screen from the same intent with that
        // bundle, as when the process is restarted.
        new Instrumentation().callActivityOnSaveInstanceState(screen, state);
        return Robolectric.buildActivity(AuthenticationActivity.class, mSignIn.intent).setup(state).get();
    }

    private static void enter(AuthenticationActivity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.auth_username)).setText(user);
        ((EditText) screen.findViewById(R.id.auth_password)).setText(password);
        screen.findViewById(R.id.auth_login_button).performClick();
    }

    private AuthenticationActivity signIn() throws InterruptedException {
        myDining(mActivity);
        final AuthenticationActivity screen = startSignIn();
        enter(screen, "jdoe", "dining123");
        // A finishing screen marks a completed sign-in; its result code is then delivered to
        // MainActivity by hand.
        waitFor(screen::isFinishing);
        shadowOf(mActivity).receiveResult(mSignIn.intent, shadowOf(screen).getResultCode(), null);
        waitFor(() -> shown() instanceof MyBalancesFragment && rows(shown()).size() == 4);
        return screen;
    }

    @Test
    public void signInShowsTheBalances() throws Exception {
        assertTrue(myDining(mActivity) instanceof LoginFragment);
        AuthenticationActivity screen = startSignIn();
        // The sign-in request must carry the engine extra 2.
        assertEquals(2, mSignIn.intent.getIntExtra("engine", -1));
        // The disclaimer dialog appears first and is accepted before credentials are entered.
        waitForDialog(screen, "disclaimer_dialog");
        press(screen, "disclaimer_dialog", DialogInterface.BUTTON_POSITIVE);

        screen.findViewById(R.id.auth_remember_me).performClick();
        enter(screen, "jdoe", "dining123");
        // The sign-in's reply comes after the state was saved: the app went to the background
        new Instrumentation().callActivityOnSaveInstanceState(screen, new Bundle());
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Remember-me was checked, so the flag is stored along with the netid, the uin and a
        // session_ID that the sign-in service maps back to jdoe.
        assertTrue(mPrefs.getBoolean("rememeber_me", false));
        assertEquals("jdoe", mPrefs.getString("netid", null));
        assertEquals("123456789", mPrefs.getString("uin", null));
        assertEquals("jdoe", SignInService.userForToken(mPrefs.getString("session_ID", null)));

        shadowOf(mActivity).receiveResult(mSignIn.intent, Activity.RESULT_OK, null);
        // The balances reply comes after the state was saved: the app went to the background
        new Instrumentation().callActivityOnSaveInstanceState(mActivity, new Bundle());
        waitFor(() -> shown() instanceof MyBalancesFragment && rows(shown()).size() == 4);
        assertEquals(JDOE, rows(shown()));
        assertEquals("John", mPrefs.getString("firstName", null));
    }

    @Test
    public void signInErrorsShowTheirDialogs() throws Exception {
        myDining(mActivity);
        AuthenticationActivity screen = startSignIn();
        // An empty password, then wrong ones: invalid credentials, until the attempts run out
        enter(screen, "jdoe", "");
        waitForDialog(screen, "invalid_credentials_dialog");
        press(screen, "invalid_credentials_dialog", DialogInterface.BUTTON_POSITIVE);
        enter(screen, "jdoe", "wrong");
        waitForDialog(screen, "invalid_credentials_dialog");
        press(screen, "invalid_credentials_dialog", DialogInterface.BUTTON_POSITIVE);
        enter(screen, "jdoe", "wrong");
        waitForDialog(screen, "max_attemps_dialog");
        // The dialogs restored with the screen answer to it: OK closes this one there
        screen = restore(screen);
        press(screen, "max_attemps_dialog", DialogInterface.BUTTON_POSITIVE);
        // OK removes the dialog from the restored screen, and the screen stays open for another
        // try.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("max_attemps_dialog"));
        assertTrue(!screen.isFinishing());

        // The sign-in service can't be reached: the network dialog, whose Retry signs in
        StubServer.stop();
        enter(screen, "jdoe", "dining123");
        waitForDialog(screen, "network_error_dialog");
        // Restored while the network dialog shows; the sign-in service is registered again before
        // Retry, so the retried sign-in finishes with RESULT_OK.
        screen = restore(screen);
        SignInService.register();
        press(screen, "network_error_dialog", DialogInterface.BUTTON_POSITIVE);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aNewStartShowsTheStoredBalances() throws Exception {
        signIn();
        // A second MainActivity, which signs in nowhere, must show the balances stored by the
        // first.
        MainActivity again = startMain();
        Fragment fragment = myDining(again);
        assertTrue(fragment instanceof MyBalancesFragment);
        assertEquals(JDOE, rows(fragment));
        ListView list = (ListView) fragment.getView().findViewById(R.id.info_list);
        // The last adapter item is the footer; its first child starts with today's date formatted
        // "MMM d", then " at ".
        TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1,
                null, list)).getChildAt(0);
        assertTrue(footer.getText().toString().startsWith(
                "Last updated " + Utils.formatDate(Utils.getCurrentTime(), "MMM d") + " at "));
    }

    @Test
    public void refreshShowsTheChangedAccount() throws Exception {
        signIn();
        // Changes the account directly: an approved transaction of 10.25 takes Extra Credits from
        // $15.50 to $25.75, which the refresh must then show.
        HTTPUtils.performRESTRequest(new URL("https://dining.example/MobileDining2/WebService/MyBalances.asmx/"
                + "ProcessTransaction?k=YOUR_API_KEY&uin=123456789&transId=T1&decision=Approve&amount=10.25"));
        shadowOf(mActivity).clickMenuItem(R.id.menu_refresh);
        // Saved right after the refresh, so the balances reply arrives after the state was saved.
        new Instrumentation().callActivityOnSaveInstanceState(mActivity, new Bundle());
        waitFor(() -> rows(shown()).contains("Extra Credits: $25.75"));
    }

    /** Closed while balances load, by the sign-in's request or a refresh: the late reply is ignored. */
    @Test
    public void closedWhileBalancesLoadTakesNoLateReply() throws Exception {
        // A separate MainActivity, not mActivity, so it can be destroyed while its fragment's
        // balances task runs.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment login = myDining(main.get());
        login.getView().findViewById(R.id.login_button).performClick();
        // RESULT_OK is delivered without any sign-in screen, which starts the balances request at
        // once.
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        closeBeforeReply(main, login);

        // Second case: signIn on mActivity stores a session, then a refresh in a new MainActivity
        // is closed before its reply.
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        myDining(main.get());
        shadowOf(main.get()).clickMenuItem(R.id.menu_refresh);
        closeBeforeReply(main, main.get().getSupportFragmentManager().findFragmentByTag("2"));
    }

    private static void closeBeforeReply(ActivityController<MainActivity> main, Fragment fragment) throws Exception {
        // Reads the fragment's private task by reflection before destroying the activity. It then
        // waits for the task to finish and idles, so its late result runs against the destroyed
        // screen within the test.
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(fragment, "mBalancesTask");
        main.pause().stop().destroy();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anExpiredSessionSignsOut() throws Exception {
        signIn();
        String session = mPrefs.getString("session_ID", null);
        // The dining service starts again and knows no session
        DiningService.register();
        shadowOf(mActivity).clickMenuItem(R.id.menu_refresh);
        waitForDialog(mActivity, "session_expired_dialog");
        // OK on the expiry dialog must show LoginFragment again and clear dining_token.
        press(mActivity, "session_expired_dialog", DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown() instanceof LoginFragment);
        assertNull(mPrefs.getString("dining_token", null));
        // The old session is dropped at the sign-in service in the background, so the test waits
        // until it maps to no user.
        waitFor(() -> SignInService.userForToken(session) == null);
    }

    @Test
    public void logoutShowsTheLoginAgain() throws Exception {
        signIn();
        String session = mPrefs.getString("session_ID", null);
        // Logout from the menu must have the same effects as an expired session: login shown,
        // token cleared, session ended.
        shadowOf(mActivity).clickMenuItem(R.id.menu_logout);
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof LoginFragment);
        assertNull(mPrefs.getString("dining_token", null));
        waitFor(() -> SignInService.userForToken(session) == null);
    }
}
