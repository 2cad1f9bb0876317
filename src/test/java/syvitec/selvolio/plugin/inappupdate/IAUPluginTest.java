package syvitec.selvolio.plugin.inappupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garrara.oksavingbank.R;
import com.garrara.oksavingbank.StartedApp;

import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The page's IAUPlugin actions on the started app. */
@RunWith(RobolectricTestRunner.class)
public class IAUPluginTest {

    @Test
    public void iauinitRunsTheUpdateAgainAndAnswersWhenItIsDone() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call call = app.exec("IAUPlugin", "iauinit", "[]");

        assertEquals(1, call.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
    }

    @Test
    public void offlineCheckAnswersAndShowsTheOfflineNoticeWhilePauseAndResumeAreOnlyAccepted() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call offline = app.exec("IAUPlugin", "offlineCheck", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), offline.results.get(0).getStatus());
        app.runUntil(() -> ShadowDialog.getLatestDialog() != null, Duration.ofSeconds(5));
        assertEquals(app.activity.getString(R.string.offline_firstexec),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        StartedApp.Call pause = new StartedApp.Call(app.activity);
        StartedApp.Call resume = new StartedApp.Call(app.activity);
        assertTrue(app.plugin("IAUPlugin").execute("onpause", "[]", pause.callback));
        assertTrue(app.plugin("IAUPlugin").execute("onresume", "[]", resume.callback));
        app.runUntil(() -> false, Duration.ofSeconds(1));
        assertTrue(pause.results.isEmpty() && resume.results.isEmpty());
    }
}
