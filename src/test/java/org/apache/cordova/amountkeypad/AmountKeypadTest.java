package org.apache.cordova.amountkeypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.garrara.oksavingbank.StartedApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The amount keypad of the started app: its keys answer the page through the call that showed it. */
@RunWith(RobolectricTestRunner.class)
public class AmountKeypadTest {
    private static final String OPTIONS = "[{\"buttonSeparator\":\"|\",\"buttonTitle\":\"+1만|+10만|닫기\","
            + "\"buttonValue\":\"10000|100000|close\"}]";

    private StartedApp app;

    private final List<PluginResult> sent = new ArrayList<>();

    private CallbackContext recorder() {
        return new CallbackContext("AmountKeypad", StartedApp.appView(app.activity)) {
            @Override
            public void sendPluginResult(PluginResult result) {
                sent.add(result);
            }
        };
    }

    private View view(String name) {
        return app.activity.findViewById(app.activity.getResources().getIdentifier(name, "id", app.activity.getPackageName()));
    }

    private String answers() {
        StringBuilder all = new StringBuilder();
        for (PluginResult result : sent) {
            all.append(result.getStrMessage()).append(result.getKeepCallback() ? "+ " : ". ");
        }
        return all.toString().trim();
    }

    private CordovaPlugin shown() throws Exception {
        app = StartedApp.start();
        CordovaPlugin keypad = app.plugin("AmountKeypad");
        assertTrue(keypad.execute("showAmountKeypad", new JSONArray(OPTIONS), recorder()));
        assertEquals(View.VISIBLE, view("fl_amount_base_frame").getVisibility());
        assertEquals("+10만", ((Button) view("btn_option_2")).getText().toString());
        assertEquals(View.GONE, view("btn_option_4").getVisibility());
        return keypad;
    }

    @Test
    public void typedKeysAnswerUntilCompleted() throws Exception {
        shown();
        for (String key : new String[] {"btn_keypad_1", "btn_keypad_0", "btn_keypad_delete", "btn_option_1", "btn_keypad_complete"}) {
            view(key).performClick();
        }
        assertEquals("1+ 0+ del+ 10000+ completed.", answers());
        app.runUntil(() -> view("fl_amount_base_frame").getVisibility() == View.GONE, Duration.ofSeconds(5));
        assertEquals(View.GONE, view("fl_amount_base_frame").getVisibility());
        assertEquals(View.GONE, view("btn_option_1").getVisibility());
    }

    @Test
    public void closeOptionAndHideCloseTheKeypad() throws Exception {
        CordovaPlugin keypad = shown();
        view("btn_option_3").performClick();
        assertEquals("close+", answers());
        app.runUntil(() -> view("fl_amount_base_frame").getVisibility() == View.GONE, Duration.ofSeconds(5));
        assertEquals(View.GONE, view("fl_amount_base_frame").getVisibility());

        // shown again, then hidden by the page (the hide call becomes the one that the keys answer)
        sent.clear();
        keypad.execute("showAmountKeypad", new JSONArray(OPTIONS), recorder());
        keypad.execute("hideAmountKeypad", new JSONArray(), recorder());
        app.runUntil(() -> view("fl_amount_base_frame").getVisibility() == View.GONE, Duration.ofSeconds(5));
        assertEquals(View.GONE, view("fl_amount_base_frame").getVisibility());
        assertTrue(sent.isEmpty());
        // options that aren't an object: a JSONException, which Cordova answers as such
        assertThrows(JSONException.class, () -> keypad.execute("showAmountKeypad", new JSONArray("[1]"), recorder()));
    }
}
