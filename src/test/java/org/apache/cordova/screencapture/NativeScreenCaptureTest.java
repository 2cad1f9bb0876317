package org.apache.cordova.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.garrara.oksavingbank.StartedApp;

import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's NativeScreenCapture actions on the started app. */
@RunWith(RobolectricTestRunner.class)
public class NativeScreenCaptureTest {

    @Test
    public void screenCaptureAnswersThePageAsAPngWithTheDevice() throws Exception {
        StartedApp app = StartedApp.start();
        // Robolectric's WebView takes no frame from its layout (it hands setFrame to an empty provider): give it the
        // size that its container gives it on a device
        View page = StartedApp.appView(app.activity).getView();
        page.setRight(((View) page.getParent()).getWidth());
        page.setBottom(((View) page.getParent()).getHeight());

        JSONObject capture = new JSONObject(app.exec("NativeScreenCapture", "screenCapture", "[]").results.get(0).getMessage());

        assertEquals(Build.VERSION.RELEASE, capture.getString("osVersion"));
        assertEquals(Build.MODEL, capture.getString("model"));
        String image = capture.getString("imageURI");
        assertTrue(image, image.startsWith("data:image/png;base64, "));
        assertTrue(Base64.decode(image.substring("data:image/png;base64, ".length()), Base64.DEFAULT).length > 0);
    }

    @Test
    public void captureDisabledSecuresTheWindowAndCaptureEnabledOpensItAgainBothAnsweringThePage() throws Exception {
        StartedApp app = StartedApp.start();

        assertEquals(PluginResult.Status.OK.ordinal(), app.exec("NativeScreenCapture", "captureDisabled", "[]").results.get(0).getStatus());
        app.runUntil(() -> false, Duration.ofMillis(200));
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        assertEquals(PluginResult.Status.OK.ordinal(), app.exec("NativeScreenCapture", "captureEnabled", "[]").results.get(0).getStatus());
        app.runUntil(() -> false, Duration.ofMillis(200));
        assertEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
