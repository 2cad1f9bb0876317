package org.apache.cordova.nativesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.garrara.oksavingbank.StartedApp;

import java.io.File;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's NativeSMS action on the started app: the message app opens with the text, and the image if any. */
@RunWith(RobolectricTestRunner.class)
public class NativeSMSTest {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Test
    public void sendSmsWithoutAnImageOpensTheMessageAppWithTheText() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call call = app.exec("NativeSMS", "sendSMS", "[\"Your code is 1234\",\"\"]");

        assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
        Intent sms = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Your code is 1234", sms.getStringExtra("sms_body"));
    }

    @Test
    public void sendSmsWithAnImageSavesItAndHandsItToTheDevicesMessageApp() throws Exception {
        StartedApp app = StartedApp.start();
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        ComponentName mms = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(mms);
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(mms, send);

        StartedApp.Call call = app.exec("NativeSMS", "sendSMS", "[\"Our new branch\",\"" + PNG + "\"]");

        assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
        Intent sms = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals(mms, sms.getComponent());
        assertEquals("Our new branch", sms.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.garrara.oksavingbank.provider/external/Pictures/temp.png"), sms.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/temp.png").length() > 0);
    }

    @Test
    public void sendSmsWithoutItsImageArgumentOrWhereTheImageCannotBeSavedIsAnError() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call call = app.exec("NativeSMS", "sendSMS", "[\"Your code is 1234\"]");

        assertEquals(PluginResult.Status.ERROR.ordinal(), call.results.get(0).getStatus());
        // no Pictures folder on this storage: no message app opens
        while (shadowOf(app.activity).getNextStartedActivity() != null) { }
        StartedApp.Call unsaved = app.exec("NativeSMS", "sendSMS", "[\"Our new branch\",\"" + PNG + "\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), unsaved.results.get(0).getStatus());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }
}
