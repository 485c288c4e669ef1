/*
 * Walks the add-credits flow through the real activities. It covers opening the form from the
 * drawer, the form's field checks and eligibility step, a one-off card checkout, a saved-card
 * checkout after sign-in, and selecting and deleting a saved card. Robolectric records activities
 * started for a result without launching them. next builds the requested activity from the
 * recorded intent, and back returns its result to the caller, standing in for the system's
 * hand-off. Background tasks run on real threads while the main looper is paused, so waitFor
 * alternates idling and sleeping. The stub services are registered before each test, and
 * PaymentService.paid is reset to refusing afterwards.
 */
package edu.normerix.aits.uidining.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.fragment.CardListFragment;
import edu.normerix.aits.uidining.fragment.MyBalancesFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Year;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.DiningService;
import stubs.PaymentService;
import stubs.SignInService;

/** Issue 10's jobs through the real screens against the dining, sign-in and payment stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AddCreditsTest {

    /**
     * Expiry text is month 12 followed by the last two digits of next year.
     */
    private final String mExp = "12" + (Year.now().getValue() + 1) % 100;

    @Before
    public void setUp() throws Exception {
        DiningService.register();
        SignInService.register();
        PaymentService.register();
    }

    @After
    public void tearDown() {
        // Puts the shared charge predicate back to refusing, so an approving test does not affect
        // the next one.
        PaymentService.paid = charge -> false;
    }

    /**
     * Runs at most 400 rounds of a 50 ms looper idle plus a 50 ms sleep. If the condition still
     * fails, it asserts "timed out" instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the activity the app asked for last, as the system would. */
    private static <T extends Activity> T next(Activity caller, Class<T> type) {
        // Takes the oldest recorded for-result start and clears the rest, so the next call only
        // sees starts made after this one.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).clearNextStartedActivities();
        // The component is checked before the activity is built from that same intent, so the
        // intent's extras reach the new activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to its caller. */
    private static void back(Activity caller, Activity done) {
        // A result is only handed back once the activity has called finish.
        assertTrue(done.isFinishing());
        // receiveResult matches the caller's request by the intent it started, so the finished
        // activity's own intent is passed back.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the startup load has saved minimum_amt in preferences before the test goes
        // on.
        waitFor(() -> main.getSharedPreferences("preferences", 0).getString("minimum_amt", null) != null);
        return main;
    }

    /** The sign-in / balances entry of the drawer, where the add-credit button is. */
    private static View myDining(MainActivity main) {
        // Position 2 is only clicked when no fragment tagged "2" exists yet. The click goes
        // through an adapter view so the drawer's item listener runs.
        if (main.getSupportFragmentManager().findFragmentByTag("2") == null) {
            ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
            drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main.getSupportFragmentManager().findFragmentByTag("2").getView();
    }

    private AddCreditsActivity openForm(MainActivity main) {
        ArrayList<View> button = new ArrayList<View>();
        // Finds the add-credits button by its label text.
        myDining(main).findViewsWithText(button, main.getString(R.string.add_credits), View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        // The form must be started for a result with request code 2.
        assertEquals(2, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return next(main, AddCreditsActivity.class);
    }

    private void fillAndContinue(AddCreditsActivity form, String amount) {
        ((android.widget.CheckBox) form.findViewById(R.id.agreeTermsAndConditionsCheckBox_add_credits)).setChecked(true);
        type(form, R.id.dollarAmountEditText, amount);
        type(form, R.id.emailEditText, "jdoe@example.edu");
        form.findViewById(R.id.checkoutButton).performClick();
    }

    private AddCreditCardActivity saveCard(Activity caller, String number) throws Exception {
        AddCreditCardActivity addCard = next(caller, AddCreditCardActivity.class);
        type(addCard, R.id.creditCardNumberEditText, number);
        type(addCard, R.id.expDateEditText, mExp);
        type(addCard, R.id.cvvEditText, "123");
        addCard.findViewById(R.id.saveCardButton).performClick();
        return addCard;
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput turns the request into a POST carrying the form body; without a form
        // the call is a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reads the whole reply as UTF-8. An error status makes getInputStream throw, which fails
        // the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void formShowsMinimumAndTerms() throws Exception {
        AddCreditsActivity form = openForm(startMain());
        // The hint shows the minimum amount that was loaded at startup.
        assertEquals("Amount in dollars (minimum $5.00)",
                ((EditText) form.findViewById(R.id.dollarAmountEditText)).getHint().toString());
        form.findViewById(R.id.viewTermsButton).performClick();
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.termsTextView)).getText().toString().contains("not refundable"));
    }

    @Test
    public void formChecksInOrderThenEligibilityPicksCheckout() throws Exception {
        AddCreditsActivity form = openForm(startMain());
        // With nothing filled in, the terms checkbox is the first thing checked.
        form.findViewById(R.id.checkoutButton).performClick();
        assertEquals("You must agree to the terms and conditions", ShadowToast.getTextOfLatestToast());
        type(form, R.id.uinEditText, "12345");
        fillAndContinue(form, "20");
        // Rejections come in order: terms, then UIN, then last name (only the first name is set),
        // then the minimum amount.
        assertEquals("UIN is invalid", ShadowToast.getTextOfLatestToast());
        type(form, R.id.uinEditText, "987654321");
        type(form, R.id.firstNameEditText, "Ann");
        fillAndContinue(form, "20");
        assertEquals("Last name is invalid", ShadowToast.getTextOfLatestToast());
        type(form, R.id.lastNameEditText, "Smith");
        fillAndContinue(form, "2");
        assertEquals("The minimum amount is $5.00.", ShadowToast.getTextOfLatestToast());

        fillAndContinue(form, "20");
        // With valid fields and this UIN, the eligibility step answers with an alert dialog and no
        // checkout is started.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(form).peekNextStartedActivityForResult());

        type(form, R.id.uinEditText, "123456789");
        fillAndContinue(form, "20");
        // A different UIN passes eligibility and starts the anonymous checkout, with the amount
        // shown to two decimals.
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        MyAnonymousCheckoutActivity checkout = next(form, MyAnonymousCheckoutActivity.class);
        assertEquals("20.00", ((TextView) checkout.findViewById(R.id.paymentTextView)).getText().toString());
        // The checks logged none of the user's details
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log message may contain the entered last name or UIN.
            assertTrue(item.msg, !item.msg.contains("Smith") && !item.msg.contains("123456789"));
        }

        // Closed while the check runs: its progress dialog goes, and no checkout opens later
        ActivityController<AddCreditsActivity> closed = Robolectric.buildActivity(AddCreditsActivity.class,
                form.getIntent()).setup();
        type(closed.get(), R.id.uinEditText, "123456789");
        type(closed.get(), R.id.firstNameEditText, "Ann");
        type(closed.get(), R.id.lastNameEditText, "Smith");
        fillAndContinue(closed.get(), "20");
        Dialog progress = ShadowDialog.getLatestDialog();
        // Reads the running eligibility task by its field name before the activity is destroyed.
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(closed.get(), "mCheckEligibilityTask");
        closed.pause().stop().destroy();
        // Destroying the activity must dismiss the progress dialog at once.
        assertFalse(progress.isShowing());
        // The task is then allowed to finish and its result is delivered, yet the destroyed
        // activity must not start a checkout.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(closed.get()).peekNextStartedActivityForResult());
    }

    @Test
    public void oneOffCardPaymentReturnsToMain() throws Exception {
        // Only a preauth for exactly 25.00 is paid, so the checkout has to send a preauth with a
        // two-decimal amount to succeed.
        PaymentService.paid = charge -> "preauth".equals(charge.get("action")) && "25.00".equals(charge.get("amount"));
        MainActivity main = startMain();
        AddCreditsActivity form = openForm(main);
        type(form, R.id.uinEditText, "123456789");
        type(form, R.id.firstNameEditText, "John");
        type(form, R.id.lastNameEditText, "Doe");
        fillAndContinue(form, "25");
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        MyAnonymousCheckoutActivity checkout = next(form, MyAnonymousCheckoutActivity.class);
        type(checkout, R.id.creditCardNumberEditText, "4111111111111111");
        type(checkout, R.id.expDateEditText, mExp);
        type(checkout, R.id.cvvEditText, "123");
        checkout.findViewById(R.id.payNowButton).performClick();
        // The payment's replies come after the state was saved: the app went to the background
        new Instrumentation().callActivityOnSaveInstanceState(checkout, new Bundle());
        // The checkout must still finish with RESULT_OK even though its replies arrive after the
        // state was saved.
        waitFor(checkout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());

        // Results travel back up the chain, checkout to form and then form to main, and main shows
        // the toast.
        back(form, checkout);
        back(main, form);
        assertEquals("Illini Cash Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCardPaymentAddsToBalanceOnlyWhenPaid() throws Exception {
        // Gets a session token straight from the sign-in service so it can be placed in
        // preferences below.
        String token = new JSONObject(http("https://auth.example/ws/security/login",
                "username=jdoe&password=dining123")).getString("token");
        MainActivity main = startMain();
        main.getSharedPreferences("preferences", 0).edit().putString("session_ID", token)
                .putString("netid", "jdoe").putString("uin", "123456789").commit();
        // Clicks sign-in and answers the recorded sign-in start with RESULT_OK instead of running
        // it. Main then shows the balances fragment under tag "2".
        myDining(main).findViewById(R.id.login_button).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") instanceof MyBalancesFragment);
        // The dining token saved after the balances load is used at the end to query the balances
        // directly.
        String session = main.getSharedPreferences("preferences", 0).getString("dining_token", null);

        AddCreditsActivity form = openForm(main);
        // Once signed in, the form only needs the terms, amount and email, and it leads to the
        // saved-card checkout.
        fillAndContinue(form, "20");
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        MyCheckoutActivity checkout = next(form, MyCheckoutActivity.class);
        AddCreditCardActivity addCard = saveCard(checkout, "4111111111111111");
        waitFor(addCard::isFinishing);
        back(checkout, addCard);
        assertEquals("VISA-1111", ((TextView) checkout.findViewById(R.id.selectedCardTextView)).getText().toString());

        checkout.findViewById(R.id.payNowButton).performClick();
        // With paid still refusing, paying ends in the invalid-credentials dialog and the checkout
        // does not finish.
        waitFor(() -> checkout.getSupportFragmentManager().findFragmentByTag("invalid_credentials_dialog") != null);

        PaymentService.paid = charge -> true;
        // The second tap, with charges now approved, finishes the checkout.
        checkout.findViewById(R.id.payNowButton).performClick();
        waitFor(checkout::isFinishing);
        back(form, checkout);
        back(main, form);
        assertTrue(ShadowToast.showedToast("Illini Cash Added"));
        JSONObject balances = new JSONObject(http("https://dining.example/MobileDining2/WebService/MyBalances.asmx/"
                + "GetBalances?k=YOUR_API_KEY&HT=" + session, null));
        // Reads the balance back from the dining service with the saved token and compares
        // ExtraCredits within 0.001.
        assertEquals(35.5, balances.getJSONObject("Balances").getDouble("ExtraCredits"), 0.001);
    }

    @Test
    public void savedCardIsSelectedAndDeleted() throws Exception {
        // Opens the saved-card checkout directly with the amount, UIN and user extras, skipping
        // the form.
        Intent intent = new Intent(Robolectric.setupActivity(AppCompatActivity.class), MyCheckoutActivity.class)
                .putExtra("paymentAmount", 10.0).putExtra("uin", "123456789").putExtra("userId", "jdoe");
        MyCheckoutActivity checkout = Robolectric.buildActivity(MyCheckoutActivity.class, intent).setup().get();
        AddCreditCardActivity addCard = saveCard(checkout, "1234");
        waitFor(() -> addCard.getSupportFragmentManager().findFragmentByTag("generic_error_dialog") != null);
        // The four-digit number is refused: the error dialog appears, and the last error names cc
        // as the offender.
        assertEquals("cc", addCard.getLastError().getString("offenders"));
        // Only the number is corrected; saving again succeeds and the activity finishes.
        type(addCard, R.id.creditCardNumberEditText, "5555555555554444");
        addCard.findViewById(R.id.saveCardButton).performClick();
        waitFor(addCard::isFinishing);
        back(checkout, addCard);

        CardListFragment cards = (CardListFragment) checkout.getFragmentManager().findFragmentById(R.id.card_list_fragment_id);
        assertEquals(2, cards.getListAdapter().getCount());
        ListView list = cards.getListView();
        // Clearing the selection first means the label can only change through the popup's first
        // item.
        checkout.setSelectedCard(null);
        // Tapping row 0 opens a popup menu; its item 0 selects the card and its item 1 deletes it.
        list.performItemClick(cards.getListAdapter().getView(0, null, list), 0, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals("MASTERCARD-4444", ((TextView) checkout.findViewById(R.id.selectedCardTextView)).getText().toString());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        // Delete starts DeleteCreditCardActivity for a result, and that activity finishes by
        // itself once the delete completes.
        DeleteCreditCardActivity delete = next(checkout, DeleteCreditCardActivity.class);
        waitFor(delete::isFinishing);
        back(checkout, delete);
        assertEquals(1, cards.getListAdapter().getCount());
        // Deleting the selected card leaves one row and resets the label to None.
        assertEquals("None", ((TextView) checkout.findViewById(R.id.selectedCardTextView)).getText().toString());
    }
}
