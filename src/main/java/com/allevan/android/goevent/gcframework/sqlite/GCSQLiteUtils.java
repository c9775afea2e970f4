package com.allevan.android.goevent.gcframework.sqlite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GCSQLiteUtils {

    /** SQLite's date text, "yyyy-MM-dd HH:mm:ss" (or its date part alone), as a Date; null when unreadable. */
    public static Date dateFromSQLiteDate(String date) {
        if (date == null) return null;
        String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
