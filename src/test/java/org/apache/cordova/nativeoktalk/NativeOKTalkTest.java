package org.apache.cordova.nativeoktalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.garrara.oksavingbank.StartedApp;
import com.garrara.oksavingbank.view.OKWebViewInterface;

import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's NativeOKTalk actions on the started app, and the OKTalk page's messages back through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class NativeOKTalkTest {

    @Test
    public void openShowsTheTalkPageOverTheAppAndItsMessagesComeBackToTheOpenCall() throws Exception {
        StartedApp app = StartedApp.start();
        StartedApp.Call open = new StartedApp.Call(app.activity);

        assertTrue(app.plugin("NativeOKTalk").execute("open", "[\"https://talk.finance-app.example/chat\"]", open.callback));
        View container = app.activity.getOkTalkWebViewContainer();
        app.runUntil(() -> container.getVisibility() == View.VISIBLE, Duration.ofSeconds(5));
        assertSame(container, app.activity.getOkTalkWebView().getParent());
        assertEquals("https://talk.finance-app.example/chat", shadowOf(app.activity.getOkTalkWebView()).getLastLoadedUrl());

        // the talk page calls window.nativeCall.callApi(...)
        OKWebViewInterface bridge = (OKWebViewInterface) shadowOf(app.activity.getOkTalkWebView()).getJavascriptInterface("nativeCall");
        String session = new JSONObject().put("type", "oktalk_session").put("movePath", "/chat/1").toString();
        bridge.callApi(new JSONObject().put("api", "okb_msg").put("param", session).toString());
        app.runUntil(() -> !open.results.isEmpty(), Duration.ofSeconds(5));
        assertEquals(session, open.results.get(0).getStrMessage());
        assertTrue(open.results.get(0).getKeepCallback());
        assertEquals(View.VISIBLE, container.getVisibility());

        // a phone number opens the dialer; the page gets the message without it and the talk page closes
        String call = new JSONObject().put("type", "call").put("movePath", "tel:0212345678").toString();
        bridge.callApi(new JSONObject().put("api", "okb_msg").put("param", call).toString());
        app.runUntil(() -> open.results.size() > 1 && container.getVisibility() == View.GONE, Duration.ofSeconds(5));
        assertEquals(new JSONObject().put("type", "call").put("movePath", "").toString(), open.results.get(1).getStrMessage());
        assertFalse(open.results.get(1).getKeepCallback());
        assertEquals(View.GONE, container.getVisibility());
        Intent dial = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }

    @Test
    public void closeHidesTheTalkPageAndAnswers() throws Exception {
        StartedApp app = StartedApp.start();
        app.plugin("NativeOKTalk").execute("open", "[\"https://talk.finance-app.example/chat\"]", new StartedApp.Call(app.activity).callback);
        View container = app.activity.getOkTalkWebViewContainer();
        app.runUntil(() -> container.getVisibility() == View.VISIBLE, Duration.ofSeconds(5));

        StartedApp.Call close = app.exec("NativeOKTalk", "close", "[]");

        assertEquals(PluginResult.Status.OK.ordinal(), close.results.get(0).getStatus());
        app.runUntil(() -> container.getVisibility() == View.GONE, Duration.ofSeconds(5));
        assertEquals(View.GONE, container.getVisibility());
    }
}
