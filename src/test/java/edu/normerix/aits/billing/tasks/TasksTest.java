/*
 * Runs the verify, preauth and custom sale tasks in turn against the stub payment service. Each
 * task must post the engine's result code as the message's what and the BillingResponse as its obj
 * to a main-looper handler. await drives the paused Robolectric main looper while each task's
 * background thread runs, and counts the messages received so far. The sale task also gets an
 * activity, and the test checks that its loading dialog is gone once the code arrives.
 */
package edu.normerix.aits.billing.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import edu.normerix.aits.billing.engine.BillingBundle;
import edu.normerix.aits.billing.engine.BillingResponse;
import edu.normerix.aits.billing.utils.Constants;
import edu.normerix.aits.uidining.activity.MyCheckoutActivity;

import java.time.Duration;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PaymentService;

/** The tasks post the engine's code and the filled BillingResponse to their handler. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest implements Constants {

    private final List<Message> mMessages = new ArrayList<Message>();
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copies the message, because the looper recycles the original once handleMessage
            // returns.
            mMessages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        PaymentService.register();
    }

    /**
     * Alternates a 50 ms looper idle with a real 50 ms sleep, for at most 200 rounds, until count
     * messages have arrived. It then asserts exactly count messages, so an extra message also
     * fails, and returns the last one.
     */
    private Message await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && mMessages.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(count, mMessages.size());
        return mMessages.get(count - 1);
    }

    @Test
    public void tasksReportCodesAndResponses() throws Exception {
        BillingBundle card = new BillingBundle();
        card.setCreditCard("4111111111111111");
        card.setExpirationMonth(10);
        // Expiry year is next year's last two digits.
        card.setExpirationYear((Year.now().getValue() + 1) % 100);
        card.setCvv("123");
        new VerifyCardTask(mHandler, card).execute();
        Message verified = await(1);
        assertEquals(VERIFY_APPROVED, verified.what);
        // The billing id comes from the verify task's posted response and is reused for the sale
        // below.
        String billingId = ((BillingResponse) verified.obj).getFullWallet().getBillingId();
        assertNotNull(billingId);

        new PreauthTask(mHandler, null).execute();
        // A preauth task built with a null bundle still posts a decline code.
        assertEquals(PREAUTH_DECLINED, await(2).what);

        AppCompatActivity activity = Robolectric.buildActivity(MyCheckoutActivity.class).setup().get();
        BillingBundle sale = new BillingBundle();
        sale.setBillingId(billingId);
        sale.setAmount("12.5");
        // The same activity is passed twice. After the decline, the fragment tagged LOADING_DIALOG
        // must be gone.
        new CustomSaleTask(mHandler, activity, activity, sale).execute();
        assertEquals(SALE_DECLINED, await(3).what);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG) == null);
    }
}
