package com.zalrira.pushagent.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateUtil {
    private DateUtil() {
    }

    /** -1 when the date (in this format, local time) is before now, 1 when after it, 0 when it is now. */
    public static long compareWithNow(String format, String date) throws ParseException {
        return Long.signum(new SimpleDateFormat(format).parse(date).getTime() - System.currentTimeMillis());
    }
}
