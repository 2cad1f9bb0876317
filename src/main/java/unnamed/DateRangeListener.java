/*
 * Keeps a DatePicker inside a maximum and a minimum date. On each change it compares the new year,
 * month and day with the stored bounds and snaps the picker to whichever bound was crossed.
 * Whether each bound is active is decided by the DateFields owner's max and min dates, so those
 * must agree with the year, month and day fields passed in.
 */
package unnamed;

import android.widget.DatePicker;

import com.plugin.datepicker.DatePickerPlugin;

public class DateRangeListener implements DatePicker.OnDateChangedListener {

    public final DateFields owner;
    public final int maxYear, maxMonth, maxDay, minMonth, minDay, minYear;
    public final DatePickerPlugin plugin;

    public DateRangeListener(final DatePickerPlugin plugin,
            final DateFields owner, final int maxYear, final int maxMonth,
            final int maxDay, final int minYear, final int minMonth,
            final int minDay) {
        this.plugin = plugin;
        this.owner = owner;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        this.maxDay = maxDay;
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.minDay = minDay;
    }

    // Pulls the picker back inside the configured date bounds
    @Override
    public void onDateChanged(final DatePicker datePicker, final int year,
            final int month, final int day) {
        // The max bound applies only when the owner's max date is positive and later than its min
        // date; a non-positive max leaves the upper end open.
        if (DateFields.getMaxDate(this.owner) > 0
                && DateFields.getMaxDate(this.owner) > DateFields.getMinDate(this.owner)) {
            // Compares year first, then month, then day. For example, with a max of year Y, month
            // 5, day 10, a change to Y/5/11 snaps back, while Y/4/30 does not.
            if (year > this.maxYear
                    || (year == this.maxYear && month > this.maxMonth)
                    || (year == this.maxYear && month == this.maxMonth && day > this.maxDay)) {
                datePicker.updateDate(this.maxYear, this.maxMonth, this.maxDay);
            }
        }

        // Runs even after a max snap and uses the original arguments. A positive min date enables
        // it whatever the max is.
        if (DateFields.getMinDate(this.owner) > 0) {
            if (year < this.minYear
                    || (year == this.minYear && month < this.minMonth)
                    || (year == this.minYear && month == this.minMonth && day < this.minDay)) {
                datePicker.updateDate(this.minYear, this.minMonth, this.minDay);
            }
        }
    }
}
