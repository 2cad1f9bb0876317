package org.apache.cordova.smsreceiver;

import static org.junit.Assert.assertEquals;

import com.garrara.oksavingbank.StartedApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's SmsReceivingPlugin actions on the started app: reading SMS is not offered, stopping answers OK. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceivingPluginTest {

    @Test
    public void startAnswersThatReadingIsNotPermittedAndStopAnswersOk() throws Exception {
        StartedApp app = StartedApp.start();

        JSONObject start = new JSONObject(app.exec("SmsReceivingPlugin", "start", "[]").results.get(0).getMessage());
        assertEquals("8084", start.getString("resultCode"));
        assertEquals("permission is not granted", start.getString("resultMsg"));

        JSONObject stop = new JSONObject(app.exec("SmsReceivingPlugin", "stop", "[]").results.get(0).getMessage());
        assertEquals("0000", stop.getString("resultCode"));
    }
}
