/*
 * Calls the app channel of a fully set-up MainActivity. "info" must answer the installed package's
 * name and version as a map. "start", a method the recorder channel serves, must get a
 * not-implemented reply on this channel.
 */
package dev.talralia.touring_yuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    @Test
    public void infoAnswersTheInstalledVersionAndOtherMethodsAreNotImplemented() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Reply info = new Reply();
        activity.invokeMethod(MainActivity.APP_CHANNEL, "info", null, info);
        Map<?, ?> version = (Map<?, ?>) info.value;
        assertEquals("dev.talralia.touring_yuk", version.get("packageName"));
        assertEquals("1.3.0", version.get("versionName"));
        // The version code arrives as a Long, so the expected value must be 7L rather than the int
        // 7.
        assertEquals(7L, version.get("versionCode"));

        Reply unknown = new Reply();
        activity.invokeMethod(MainActivity.APP_CHANNEL, "start", null, unknown);
        assertTrue(unknown.notImplemented);
    }
}
