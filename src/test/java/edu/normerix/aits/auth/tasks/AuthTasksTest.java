/*
 * Runs LoginTask, AuthenticatedTask and LogoutTask against the stub sign-in service, once for each
 * engine. Every task reports to a Handler on the main looper. The run helper starts a task, waits
 * for it, lets the looper deliver the result, checks the message's what code and returns its obj
 * as an AuthResponse.
 */
package edu.normerix.aits.auth.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import edu.normerix.aits.auth.utils.AuthResponse;
import edu.normerix.aits.auth.utils.Constants;
import edu.normerix.aits.auth.utils.HttpOptions;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.SignInService;

@RunWith(RobolectricTestRunner.class)
public class AuthTasksTest implements Constants {
    private Message mLast;
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a Message after handleMessage returns, so a copy is kept for the
            // assertions.
            mLast = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        SignInService.register();
    }

    private AuthResponse run(AsyncTask<Void, Void, Integer> task, int expected) throws Exception {
        // Cleared first so that a message from an earlier run is never mistaken for this one. If
        // no message arrives, the assertion below fails with a NullPointerException.
        mLast = null;
        // get waits only for the background work. The result reaches the Handler by a post to the
        // main looper, so the looper is idled before mLast is read.
        task.execute().get(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(expected, mLast.what);
        return (AuthResponse) mLast.obj;
    }

    private static HttpOptions options(int engine, String url) {
        HttpOptions options = new HttpOptions();
        options.setEngine(engine);
        options.setUrl(url);
        return options;
    }

    @Test
    public void loginCheckAndLogoutThroughEachEngine() throws Exception {
        // The same sequence runs for both engines, so both must give the same codes and fields.
        for (int engine : new int[] {ENGINE_EAS, ENGINE_SITEMINDER}) {
            HttpOptions options = options(engine, "https://auth.example/ws/security/");

            AuthResponse login = run(new LoginTask("jdoe", "dining123", mHandler, options), LOGIN_SUCCESSFUL);
            String token = login.getToken();
            assertEquals("jdoe", login.getUsername());
            assertEquals("123456789", login.getUin());
            assertEquals("jdoe", SignInService.userForToken(token));

            assertEquals("123456789", run(new AuthenticatedTask("jdoe", token, mHandler, options),
                    AUTHENTICATED_SUCCESSFUL).getUin());

            // Once logged out, the stub forgets the token. A later check then fails, and a second
            // logout of the same token fails too.
            run(new LogoutTask(token, mHandler, options), LOGOUT_SUCCESSFUL);
            assertNull(SignInService.userForToken(token));
            run(new AuthenticatedTask("jdoe", token, mHandler, options), AUTHENTICATED_FAILED);
            run(new LogoutTask(token, mHandler, options), LOGOUT_FAILED);

            assertEquals("Invalid credentials.", run(new LoginTask("jdoe", "wrong", mHandler, options),
                    LOGIN_FAILED).getErrorMessage());
        }
    }

    @Test
    public void aCheckOrLogoutAfterAnotherUsersLoginCarriesNothingOfThatUser() throws Exception {
        for (int engine : new int[] {ENGINE_EAS, ENGINE_SITEMINDER}) {
            HttpOptions options = options(engine, "https://auth.example/ws/security/");
            // Two users hold sessions at the same time, and the check on the first user's token
            // still returns that user's UIN.
            String token = run(new LoginTask("asmith", "meals456", mHandler, options), LOGIN_SUCCESSFUL).getToken();
            String other = run(new LoginTask("jdoe", "dining123", mHandler, options), LOGIN_SUCCESSFUL).getToken();
            assertEquals("987654321", run(new AuthenticatedTask("asmith", token, mHandler, options),
                    AUTHENTICATED_SUCCESSFUL).getUin());
            // Logging out with a token that was never issued fails, and the reply must not carry
            // the other user's token.
            assertNotEquals(other, run(new LogoutTask(token + "0", mHandler, options), LOGOUT_FAILED).getToken());
        }
    }

    @Test
    public void emptyFieldsUnreachableAndMalformedUrls() throws Exception {
        HttpOptions options = options(ENGINE_SITEMINDER, "https://auth.example/ws/security/");
        // An empty password fails before any request: no error text
        assertNull(run(new LoginTask("jdoe", "", mHandler, options), LOGIN_FAILED).getErrorMessage());
        // A null token fails the check without any session lookup succeeding.
        run(new AuthenticatedTask("jdoe", null, mHandler, options), AUTHENTICATED_FAILED);

        for (int engine : new int[] {ENGINE_EAS, ENGINE_SITEMINDER}) {
            // Nothing listens on port 9
            run(new LoginTask("jdoe", "dining123", mHandler, options(engine, "https://auth.example:9/ws/security/")),
                    LOGIN_FAILED_NETWORK_ERROR);
            // A URL with no scheme cannot be built, so the task reports the generic error rather
            // than the network error.
            run(new LogoutTask("token", mHandler, options(engine, "no-protocol/")), LOGOUT_FAILED_GENERIC_ERROR);
        }
    }
}
