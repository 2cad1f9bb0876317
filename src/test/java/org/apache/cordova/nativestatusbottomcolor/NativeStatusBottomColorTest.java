package org.apache.cordova.nativestatusbottomcolor;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.garrara.oksavingbank.StartedApp;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's NativeStatusBottomColor actions on the started app. */
@RunWith(RobolectricTestRunner.class)
public class NativeStatusBottomColorTest {

    @Test
    public void theBarsTakeTheColoursThePageGives() throws Exception {
        StartedApp app = StartedApp.start();

        assertEquals(PluginResult.Status.OK.ordinal(),
                app.exec("NativeStatusBottomColor", "changeStatusBarColor", "[\"1E5AA0\",\"N\"]").results.get(0).getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(),
                app.exec("NativeStatusBottomColor", "changeBottomColor", "[\"F2F2F2\",\"N\"]").results.get(0).getStatus());

        assertEquals(Color.rgb(0x1E, 0x5A, 0xA0), app.activity.getWindow().getStatusBarColor());
        assertEquals(Color.rgb(0xF2, 0xF2, 0xF2), app.activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void aColourThatIsNoColourIsAnError() throws Exception {
        StartedApp app = StartedApp.start();
        int before = app.activity.getWindow().getStatusBarColor();

        StartedApp.Call call = app.exec("NativeStatusBottomColor", "changeStatusBarColor", "[\"blue-ish\",\"N\"]");

        assertEquals(PluginResult.Status.ERROR.ordinal(), call.results.get(0).getStatus());
        assertEquals(before, app.activity.getWindow().getStatusBarColor());
    }
}
