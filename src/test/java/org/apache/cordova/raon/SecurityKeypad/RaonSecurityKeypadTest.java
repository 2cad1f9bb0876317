package org.apache.cordova.raon.SecurityKeypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalleria.ksw.RSKSWUtils;
import com.garrara.oksavingbank.StartedApp;
import com.quarira.transkey.Global;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCtrl;
import com.quarira.transkey.TransKeyDialog;
import com.quarira.transkey.TypedText;
import com.quarira.transkey.keyderivation.Pbkdf2Util;
import com.quarira.transkey.logging.DebugLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The secure keypad plugin of the started app. The keypad itself can't show here: its key images are looked up
 * by names that the first commit hid (TransKeyWebCtrl.loadDrawables), so both keypads stop there.
 */
@RunWith(RobolectricTestRunner.class)
public class RaonSecurityKeypadTest {
    private StartedApp app;
    private CordovaPlugin keypad;
    private final List<PluginResult> sent = new ArrayList<>();

    @Before
    public void start() {
        RaonSecurityKeypad.Companion.setKeypadIsShowing(false);
        app = StartedApp.start();
        keypad = app.plugin("RaonSecurityKeypad");
    }

    private CallbackContext recorder() {
        return new CallbackContext("RaonSecurityKeypad", StartedApp.appView(app.activity)) {
            @Override
            public void sendPluginResult(PluginResult result) {
                sent.add(result);
            }
        };
    }

    private ViewGroup view(String name) {
        return app.activity.findViewById(app.activity.getResources().getIdentifier(name, "id", app.activity.getPackageName()));
    }

    @Test
    public void inPageKeypadStopsAtTheHiddenKeyImageNames() throws Exception {
        // the plugin put the page's web view into the keypad frame
        assertTrue(view("fl_mtk_main").getChildAt(0) instanceof android.webkit.WebView);

        StartedApp.Call shown = app.exec("RaonSecurityKeypad", "showSecurityKeypad", "[{\"showType\":\"1\",\"type\":\"1\",\"max\":\"6\"}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), shown.results.get(0).getStatus());
        assertEquals("\"Resource ID #0x0\"", shown.results.get(0).getMessage());
        assertEquals(View.VISIBLE, view("fl_mtk_input").getVisibility());
        assertEquals(1, view("fl_mtk_keypad_parent").getChildCount());
        // hiding cancels through the controller, which has no keypad to cancel
        StartedApp.Call hidden = app.exec("RaonSecurityKeypad", "hideSecurityKeypad", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), hidden.results.get(0).getStatus());
        assertTrue(hidden.results.get(0).getMessage().contains("currentKeypad\\\" is null"));

        RaonSecurityKeypad.Companion.setKeypadIsShowing(false);
        StartedApp.Call height = app.exec("RaonSecurityKeypad", "heightSecurityKeypad", "[{\"type\":\"1\"}]");
        assertEquals("\"Resource ID #0x0\"", height.results.get(0).getMessage());
    }

    @Test
    public void screenKeypadAnswersItsCancelAndItsText() throws Exception {
        keypad.execute("showSecurityKeypad", new JSONArray("[{\"showType\":\"0\",\"type\":\"0\",\"min\":\"4\",\"encForServerYN\":\"N\"}]"), recorder());
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(778, started.requestCode);
        assertEquals(TransKeyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5, started.intent.getIntExtra("mTK_keypadType", 0));
        assertEquals(200, started.intent.getIntExtra("mTK_maxLength", 0));
        assertEquals(4, started.intent.getIntExtra("mTK_minLength", 0));
        byte[] pbkdf2Key = started.intent.getByteArrayExtra("mTK_Pbkdf_randkey");
        assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(TransKeyActivity.class, started.intent).setup());

        // the screen closed without a text
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("{\"btnType\":\"0\"}", sent.get(0).getMessage());
        assertFalse(RaonSecurityKeypad.Companion.getKeypadIsShowing());

        // the screen's text, under the secure key that the keypad derives from the PBKDF2 key it was handed
        // (TransKeyWebCtrl.generateKey; its hidden PRF name given here), ends as what the certificates decrypt
        keypad.execute("showSecurityKeypad", new JSONArray("[{\"showType\":\"0\",\"type\":\"0\",\"encForServerYN\":\"N\"}]"), recorder());
        Intent again = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        byte[] secureKey = Pbkdf2Util.pbkdf2("HmacSHA1", pbkdf2Key, new byte[0], 1024, 16);
        Intent typed = new Intent().putExtra("mTK_secureKey", secureKey).putExtra("mTK_dummyData", "#%!@x")
                .putExtra("mTK_cipherDataEx", TypedText.ex(secureKey, TypedText.cipherData(secureKey, 5, "pw 1A", 0)));
        shadowOf(app.activity).receiveResult(again, Activity.RESULT_OK, typed);
        JSONObject answer = new JSONObject(sent.get(1).getMessage());
        assertEquals("1", answer.getString("btnType"));
        assertEquals("#%!@x", answer.getString("dummyString"));
        byte[] password = RSKSWUtils.getPasswdFromTranskeyEncData(pbkdf2Key, RSKSWUtils.decode(answer.getString("cipherString"), 1));
        assertArrayEquals("pw 1A".getBytes(StandardCharsets.US_ASCII), password);
    }

    @Test
    public void theDialogKeypadKeepsItsOwnWindowOutOfScreenCaptures() {
        TransKeyDialog dialog = new TransKeyDialog(app.activity);
        dialog.init(new Intent().putExtra("mTK_Prevent_Capture", true));
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void theKeypadsDebugLogWritesAPercentSignAsText() {
        Global.debug = true;
        try {
            DebugLog.debug("transkey-test", "input 100% full");
        } finally {
            Global.debug = false;
        }
        assertEquals("input 100% full", ShadowLog.getLogsForTag("transkey-test").get(0).msg);
    }

    @Test
    public void theFirstKeypadShownWithAnInputIndexIsMadeAsWithoutOne() throws Exception {
        TransKeyCtrl ctrl = new TransKeyCtrl(app.activity);
        ctrl.init(new Intent(), new FrameLayout(app.activity), new RelativeLayout(app.activity));
        // no keypad yet: both go on to make one, and stop at its hidden key image names
        assertThrows(Resources.NotFoundException.class, () -> ctrl.showKeypad(5));
        assertThrows(Resources.NotFoundException.class, () -> ctrl.showKeypad(5, 0));
    }
}
