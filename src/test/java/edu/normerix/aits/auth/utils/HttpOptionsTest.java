/*
 * Tests building HttpOptions from a Bundle. Values present in the Bundle replace the defaults, and
 * keys that are missing keep them. A timeout or engine of -1 counts as not set, so the defaults
 * (timeout 10000, engine EAS) stay.
 */
package edu.normerix.aits.auth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpOptionsTest {

    @Test
    public void bundleOverridesOnlyThePresentValues() {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.EXTRA_URL, "https://auth.example/ws/security/");
        bundle.putInt(Constants.EXTRA_ENGINE, Constants.ENGINE_SITEMINDER);
        bundle.putBoolean(Constants.EXTRA_REMEMBER_ME, true);
        HttpOptions options = new HttpOptions(bundle);

        assertEquals("https://auth.example/ws/security/", options.getUrl());
        assertEquals(Constants.ENGINE_SITEMINDER, options.getEngine());
        assertTrue(options.getRememberMe());
        // No timeout was put in the Bundle, so the default of 10000 remains and the username stays
        // null.
        assertEquals(10000, options.getTimeout());
        assertNull(options.getUsername());
    }

    @Test
    public void absentMarkersKeepTheDefaults() {
        Bundle bundle = new Bundle();
        // -1 serves as the "absent" marker: both this timeout and the engine below must fall back
        // to their defaults instead of taking -1.
        bundle.putInt(Constants.EXTRA_TIMEOUT, -1);
        bundle.putInt(Constants.EXTRA_ENGINE, -1);
        bundle.putBoolean(Constants.EXTRA_VERBOSE, false);
        HttpOptions options = new HttpOptions(bundle);

        assertEquals(10000, options.getTimeout());
        assertEquals(Constants.ENGINE_EAS, options.getEngine());
        assertFalse(options.getVerbose());
    }
}
