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

        app.runUntil(() -> call.results.stream().anyMatch(r -> r.getStatus() == PluginResult.Status.OK.ordinal()), Duration.ofSeconds(5));
        assertEquals(true, call.results.stream().anyMatch(r -> r.getStatus() == PluginResult.Status.OK.ordinal()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Message : unzip failed\n\nReason : no space",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
