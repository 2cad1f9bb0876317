// Stand-in for the third-party Cordova plugin com.plugin.datepicker.DatePickerPlugin (not served): the outer class of
// the picker's pieces in unnamed (DatePickerShower, DatePickerHolder, DateSetListener, DatePickerOkListener,
// CancelClickListener, DateRangeListener, TimeSetHandler, TimePickerClickListener), with the members they use. Its
// action "show" ({mode: "date"|"time", date, minDate, maxDate, androidTheme}) opens the platform's picker through
// them; the picked date or time is answered as an ISO time in UTC, a cancel as the error "cancel".
package com.plugin.datepicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CancelClickListener;
import unnamed.DateFields;
import unnamed.DatePickerHolder;
import unnamed.DatePickerOkListener;
import unnamed.DatePickerShower;
import unnamed.DateRangeListener;
import unnamed.DateSetListener;

public class DatePickerPlugin extends CordovaPlugin {
    private boolean cancelled;
    private TimePicker timePicker;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"show".equals(action)) return false;
        JSONObject options = args.getJSONObject(0);
        DateFields fields = new DateFields(options);
        int theme = options.optInt("androidTheme", 0);
        Activity activity = cordova.getActivity();
        cancelled = false;
        activity.runOnUiThread("time".equals(options.optString("mode"))
                ? new DatePickerHolder(this, theme, callbackContext, fields, activity)
                : new DatePickerShower(this, this, theme, callbackContext, fields, activity));
        return true;
    }

    /** Whether the open picker was cancelled: its listeners then answer nothing more. */
    public static boolean Mc(DatePickerPlugin plugin) {
        return plugin.cancelled;
    }

    public static void rd(DatePickerPlugin plugin, boolean cancelled) {
        plugin.cancelled = cancelled;
    }

    /** The open time picker. */
    public static TimePicker KC(DatePickerPlugin plugin) {
        return plugin.timePicker;
    }

    public static void setTimePicker(DatePickerPlugin plugin, TimePicker timePicker) {
        plugin.timePicker = timePicker;
    }

    /** The date dialog's buttons (OK answers the picked date, cancel answers "cancel") and its bounds. */
    public static void Hb(DatePickerPlugin plugin, DatePickerDialog dialog, DateSetListener listener,
            CallbackContext callbackContext, Context context, DateFields fields) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DatePickerOkListener(plugin, dialog, listener));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                new CancelClickListener(plugin, callbackContext));
        Yb(plugin, dialog, callbackContext, context, fields);
    }

    /** The date dialog's bounds: a date set outside them is put back within them. */
    public static void Yb(DatePickerPlugin plugin, DatePickerDialog dialog, CallbackContext callbackContext,
            Context context, DateFields fields) {
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(DateFields.getMaxDate(fields));
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(DateFields.getMinDate(fields));
        dialog.getDatePicker().init(DateFields.getYear(fields), DateFields.getMonth(fields), DateFields.getDay(fields),
                new DateRangeListener(plugin, fields, max.get(Calendar.YEAR), max.get(Calendar.MONTH),
                        max.get(Calendar.DAY_OF_MONTH), min.get(Calendar.YEAR), min.get(Calendar.MONTH),
                        min.get(Calendar.DAY_OF_MONTH)));
    }
}
