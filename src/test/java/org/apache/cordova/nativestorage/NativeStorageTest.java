package org.apache.cordova.nativestorage;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garrara.oksavingbank.R;
import com.garrara.oksavingbank.StartedApp;

import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's NativeStorage actions on the started app. What they keep goes through BasePref, whose hidden AES key
 * stops every string it writes or reads (README, "What the hidden values stop"): a saved value reads back as "".
 */
@RunWith(RobolectricTestRunner.class)
public class NativeStorageTest {

    @Test
    public void saveToLocalAnswersAndRetrievingPushCheckYnTakesTheSplashAway() throws Exception {
        StartedApp app = StartedApp.start();
        View splash = app.activity.findViewById(R.id.rl_main_splash);
        assertEquals(View.VISIBLE, splash.getVisibility());

        StartedApp.Call save = app.exec("NativeStorage", "saveToLocal", "[\"{\\\"key\\\":\\\"pushCheckYn\\\",\\\"value\\\":\\\"Y\\\"}\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), save.results.get(0).getStatus());

        StartedApp.Call retrieve = app.exec("NativeStorage", "retrieveFromLocal", "[\"pushCheckYn\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), retrieve.results.get(0).getStatus());
        app.runUntil(() -> splash.getVisibility() == View.GONE, Duration.ofSeconds(5));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void aSaveWithoutItsValueIsAJsonError() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call save = app.exec("NativeStorage", "saveToLocal", "[\"{\\\"key\\\":\\\"memo\\\"}\"]");

        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), save.results.get(0).getStatus());
    }
}
