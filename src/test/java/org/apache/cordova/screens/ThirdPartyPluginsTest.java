package org.apache.cordova.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TimePicker;

import com.facebook.FacebookActivity;
import com.garrara.oksavingbank.StartedApp;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The third-party Cordova plugins whose pieces are the first commit's, called from the started app. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyPluginsTest {
    private StartedApp app;

    @Before
    public void start() {
        app = StartedApp.start();
    }

    @Test
    public void theDatePickerAnswersADateWithinItsBoundsAPickedTimeAndACancel() throws Exception {
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MARCH, 15, 9, 30, 0);
        Calendar max = Calendar.getInstance();
        max.set(2024, Calendar.MARCH, 20, 0, 0, 0);
        PluginCall date = new PluginCall(app, "DatePickerPlugin", "show", "[{\"mode\":\"date\",\"date\":"
                + start.getTimeInMillis() + ",\"maxDate\":" + max.getTimeInMillis() + "}]");
        DatePickerDialog dateDialog = (DatePickerDialog) shown();
        dateDialog.getDatePicker().updateDate(2024, Calendar.JUNE, 1);
        assertEquals(20, dateDialog.getDatePicker().getDayOfMonth());
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        start.set(Calendar.DAY_OF_MONTH, 20);
        assertEquals(utc(start), date.first().getStrMessage());

        PluginCall time = new PluginCall(app, "DatePickerPlugin", "show", "[{\"mode\":\"time\",\"date\":" + start.getTimeInMillis() + "}]");
        TimePickerDialog timeDialog = (TimePickerDialog) shown();
        TimePicker picker = find(timeDialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(22);
        picker.setMinute(5);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        start.set(Calendar.HOUR_OF_DAY, 22);
        start.set(Calendar.MINUTE, 5);
        assertEquals(utc(start), time.first().getStrMessage());

        PluginCall now = new PluginCall(app, "DatePickerPlugin", "show", "[{\"mode\":\"time\",\"date\":" + start.getTimeInMillis() + "}]");
        Dialog nowDialog = shown();
        String before = utc(now(start));
        ((android.app.AlertDialog) nowDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        String answer = now.first().getStrMessage();
        assertTrue(answer, answer.equals(before) || answer.equals(utc(now(start))));

        PluginCall cancelled = new PluginCall(app, "DatePickerPlugin", "show", "[{\"mode\":\"time\"}]");
        shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PluginResult cancel = cancelled.first();
        assertEquals(PluginResult.Status.ERROR.ordinal(), cancel.getStatus());
        assertEquals("cancel", cancel.getStrMessage());
    }

    @Test
    public void theKeyboardIsShownAndWatchedWithItsCallbackKeptOpen() throws Exception {
        PluginCall show = new PluginCall(app, "IonicKeyboard", "show", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), show.first().getStatus());
        InputMethodManager keyboard = app.activity.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        PluginCall watch = new PluginCall(app, "IonicKeyboard", "init", "[]");
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), watch.first().getStatus());
        assertTrue(watch.results.get(0).getKeepCallback());
    }

    @Test
    public void spinnersShowUpdateAnswerTheirCancelAndBackAndHide() throws Exception {
        PluginCall spinner = new PluginCall(app, "SpinnerDialog", "show", "[\"잠시만요\",\"불러오는 중\",false]");
        ProgressDialog open = (ProgressDialog) shown();
        new PluginCall(app, "SpinnerDialog", "update", "[\"거의 다 됐어요\",90]");
        assertEquals("거의 다 됐어요", shadowOf(open).getMessage().toString());
        open.cancel();
        assertEquals(PluginResult.Status.OK.ordinal(), spinner.first().getStatus());

        PluginCall fixed = new PluginCall(app, "SpinnerDialog", "show", "[null,null,true]");
        ProgressDialog kept = (ProgressDialog) shown();
        kept.onBackPressed();
        assertTrue(kept.isShowing());
        assertTrue(fixed.first().getKeepCallback());
        PluginCall hide = new PluginCall(app, "SpinnerDialog", "hide", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), hide.first().getStatus());
        assertFalse(kept.isShowing());
        // with none open, an update changes nothing
        assertTrue(new PluginCall(app, "SpinnerDialog", "update", "[\"끝\",100]").handled);
    }

    @Test
    public void aLocalNotificationIsShownAndFiredToThePage() throws Exception {
        StartedApp.Call call = app.exec("LocalNotification", "schedule", "[{\"id\":7,\"title\":\"만기 안내\",\"text\":\"예금이 만기되었습니다\"}]");
        assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
        NotificationManager manager = app.activity.getSystemService(NotificationManager.class);
        assertEquals("만기 안내", shadowOf(shadowOf(manager).getNotification(7)).getContentTitle().toString());
        app.runUntil(() -> app.loadedUrl().startsWith("javascript:"), Duration.ofSeconds(5));
        assertEquals("javascript:cordova.fireDocumentEvent('localnotification.trigger',"
                + "{\"id\":7,\"title\":\"만기 안내\",\"text\":\"예금이 만기되었습니다\"});", app.loadedUrl());
    }

    @Test
    public void aFacebookLoginThatTheUserCancelsAnswers9891() throws Exception {
        PluginCall login = new PluginCall(app, "CordovaFacebook", "login", "[]");
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("9891", new JSONObject(login.first().getMessage()).getString("resultCode"));
    }

    /** The dialog that the plugin opened (the one before it was closed by its button). */
    private android.app.AlertDialog shown() {
        app.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(5));
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The day at the current hour and minute. */
    private static Calendar now(Calendar day) {
        Calendar calendar = (Calendar) day.clone();
        Calendar current = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, current.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, current.get(Calendar.MINUTE));
        return calendar;
    }

    private static String utc(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(calendar.getTime());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
