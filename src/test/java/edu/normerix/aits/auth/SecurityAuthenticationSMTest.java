/*
 * Tests the sign-in object against the stub sign-in service. A successful login must store a
 * session id and UIN with no error code. A rejected login on the same object must clear both and
 * keep the error object's code and message.
 */
package edu.normerix.aits.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SignInService;

@RunWith(RobolectricTestRunner.class)
public class SecurityAuthenticationSMTest {

    @Before
    public void setUp() throws Exception {
        // Registers the stub before each test so the login requests are answered by it.
        SignInService.register();
    }

    @Test
    public void loginStoresTheErrorObjectOrTheSession() throws Exception {
        SecurityAuthenticationSM auth = SecurityAuthenticationSM.getInstance();
        auth.setWebServiceURL("https://auth.example/ws/security/");

        assertTrue(auth.login("jdoe", "dining123"));
        assertNotNull(auth.getsiteminderSessionId());
        assertEquals("123456789", auth.getUin());
        assertNull(auth.getErrorCode());

        // A rejected login clears the stored session and keeps the answer's error object
        assertFalse(auth.login("jdoe", "wrong"));
        // Code and message both hold the stub's error text, and the previous successful session
        // must not survive the failure.
        assertEquals("NOT_AUTHENTICATED", auth.getErrorCode());
        assertEquals("NOT_AUTHENTICATED", auth.getErrorMessage());
        assertNull(auth.getsiteminderSessionId());
        assertNull(auth.getUin());
    }
}
