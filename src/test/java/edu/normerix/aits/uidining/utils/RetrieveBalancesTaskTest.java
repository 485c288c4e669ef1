/*
 * Runs RetrieveBalancesTask against the registered SignInService and DiningService and checks the
 * status code it sends to its Handler. It covers a fresh and a reused dining token, an ended
 * token, a user without a meal plan, a stored NetID that differs from the session's, and an
 * unreachable server. signIn() writes the session preferences the task reads. retrieve() runs the
 * task to completion and then lets the main looper deliver its message.
 */
package edu.normerix.aits.uidining.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import edu.normerix.aits.auth.SecurityAuthenticationSM;
import stubs.DiningService;
import stubs.SignInService;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetrieveBalancesTaskTest {
    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * Last Message.what received; 0 means no message arrived.
     */
    private int mCode;
    /**
     * Bound to the main looper, so mCode changes only when the test idles that looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mCode = msg.what;
        }
    };

    @Before
    public void setUp() throws Exception {
        SignInService.register();
        DiningService.register();
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** Signs the user in with the sign-in stand-in and stores the session as the login screen does. */
    private String signIn(String netid, String password, String storedNetid) throws Exception {
        SecurityAuthenticationSM auth = SecurityAuthenticationSM.getInstance();
        auth.setWebServiceURL("https://auth.example/ws/security/");
        auth.login(netid, password);
        String session = auth.getsiteminderSessionId();
        // storedNetid is saved apart from the name used to log in, so a test can pair a valid
        // session with another user's NetID.
        mPrefs.edit().putString("session_ID", session).putString("netid", storedNetid).commit();
        return session;
    }

    private int retrieve() throws Exception {
        // Reset so a missing message reads as 0 rather than the previous code.
        mCode = 0;
        // get blocks for at most 20 seconds until the background work ends; its result is ignored
        // in favour of the handler's code.
        new RetrieveBalancesTask(mHandler, mContext).execute().get(20, TimeUnit.SECONDS);
        // The task's message is queued on the main looper; idling runs handleMessage before mCode
        // is read.
        ShadowLooper.idleMainLooper();
        return mCode;
    }

    @Test
    public void statusCodes() throws Exception {
        // A new session, then the balances of the stored one
        signIn("jdoe", "dining123", "jdoe");
        assertEquals(RetrieveBalancesTask.BALANCES_RETRIEVED, retrieve());
        // The first retrieval stores a dining token, and the next call uses that stored token.
        assertNotNull(mPrefs.getString("dining_token", null));
        assertEquals(RetrieveBalancesTask.BALANCES_RETRIEVED, retrieve());

        // An ended dining session: expired, and the sign-in session is ended too
        String session = mPrefs.getString("session_ID", null);
        mPrefs.edit().putString("dining_token", "ended").commit();
        assertEquals(RetrieveBalancesTask.BALANCES_SESSION_EXPIRED, retrieve());
        assertNull(mPrefs.getString("dining_token", null));
        // The sign-in session is ended in the background, so this polls up to 100 rounds of 50 ms,
        // idling the looper each time, until the service no longer knows it.
        for (int i = 0; i < 100 && SignInService.userForToken(session) != null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNull(SignInService.userForToken(session));

        // No meal plan; a NetID that isn't the session's (a generic error)
        signIn("asmith", "meals456", "asmith");
        assertEquals(RetrieveBalancesTask.BALANCES_NO_MEAL_PLAN, retrieve());
        // Signed in as jdoe, but asmith is stored as the netid.
        signIn("jdoe", "dining123", "asmith");
        assertEquals(RetrieveBalancesTask.BALANCES_GENERIC_ERROR, retrieve());

        // The dining service can't be reached
        signIn("jdoe", "dining123", "jdoe");
        // With the server stopped, the request itself fails.
        StubServer.stop();
        assertEquals(RetrieveBalancesTask.BALANCES_REQUEST_ERROR, retrieve());
    }
}
