package com.mob.tools.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device information (job 33): what needs no hidden name answers; what does stays hidden and fails soft. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoHelperTest {

    @Test
    public void answersThroughTheProviderAndFailsSoft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemInfoProvider info = new SystemInfoHelper(app);

        assertEquals("com.telvefen.sdls", info.getOwnApplicationInfo().packageName);
        assertEquals("com.telvefen.sdls", info.getApplicationInfo("com.telvefen.sdls", 0).packageName);
        SystemInfoHelper helper = (SystemInfoHelper) info;
        assertTrue(helper.getSystemService(Context.CONNECTIVITY_SERVICE) instanceof ConnectivityManager);
        assertEquals("sdls", helper.<String>invokeMethod("com.telvefen.sdls", "substring", 13));
        // a call that throws inside the target gives null, not an exception
        assertNull(helper.<String>invokeMethod("sdls", "substring", 99));
        // the names behind TextDecoder stay encoded, so those lookups come back empty
        assertEquals("", info.getSystemProperty("ro.build.version.release"));
        assertNull(info.getImei());
    }
}
