package syvitec.selvolio.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.garrara.oksavingbank.StartedApp;

import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnErrorPluginTest {

    @Test
    public void anErrorThatThePageReportsIsShownWithFinishAndRetry() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call call = app.exec("OnErrorPlugin", "onErrorOccured",
                "{\"errorCode\":\"F002\",\"errorMessage\":\"unzip failed\",\"errorSymptom\":\"no space\"}");
        app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, Duration.ofSeconds(5));

        // the one answer is OK (no error from Cordova after it)
        assertEquals(1, call.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Message : unzip failed\n\nReason : no space",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void argumentsThatAreNoObjectAndUnknownActionsAreAnsweredWithAnError() throws Exception {
        StartedApp app = StartedApp.start();

        assertEquals("Invalid arguments", app.exec("OnErrorPlugin", "onErrorOccured", "").results.get(0).getStrMessage());
        assertEquals("action onError is not defined", app.exec("OnErrorPlugin", "onError", "{}").results.get(0).getStrMessage());
    }
}
