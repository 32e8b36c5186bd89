package com.pelvelin.minjian.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: the server's time format, input checks and number parsing.
 */
public final class CommonUtils {

    /** The server's timestamp format, e.g. "2000-01-02T03:04:05". */
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** Two messages further apart than this get a time label between them. */
    private static final long LABEL_GAP_MS = 5 * 60 * 1000;

    private CommonUtils() {
    }

    private static Date parse(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Writes a date in the server's format, so it can be read back like a server time. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(date);
    }

    /** Shows the day of a server time, e.g. "2000-01-02"; unreadable input is shown as it is. */
    public static String formatDate(String timestamp) {
        Date date = parse(timestamp);
        return date == null ? timestamp : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Shows a server time to the minute, e.g. "2000-01-02 03:04". */
    public static String formatTime(String timestamp) {
        Date date = parse(timestamp);
        return date == null ? timestamp : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /** A message time: the clock time for today, otherwise the date and time. */
    public static String toDisplayTime(String timestamp) {
        Date date = parse(timestamp);
        if (date == null) {
            return timestamp;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (day.format(date).equals(day.format(new Date()))) {
            return new SimpleDateFormat("HH:mm", Locale.US).format(date);
        }
        return formatTime(timestamp);
    }

    /** The label between two messages, or null when they are close in time. */
    public static String timeLabel(String current, String previous) {
        Date now = parse(current);
        Date before = parse(previous);
        if (now == null || before == null || Math.abs(now.getTime() - before.getTime()) < LABEL_GAP_MS) {
            return null;
        }
        return toDisplayTime(current);
    }

    /** Collapses runs of blank lines and spaces in a typed message. */
    public static String processMessage(String message) {
        return message.replaceAll("\\n\\s*\\n+", "\n").replaceAll("[ \\t]+", " ");
    }

    /** The number in the text, or 0 when there is none. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The number in the text, or -1 when there is none. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /** An account is a phone number or an email address. */
    public static boolean isValidAccount(String text) {
        return isPhoneNumber(text) || isEmail(text);
    }

    public static String getOsName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** Starts moving the view to the given place in its parent and returns the running animation. */
    public static Animator animateMoveTo(View view, int x, int y, int durationMs) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.X, x), ObjectAnimator.ofFloat(view, View.Y, y));
        set.setDuration(durationMs);
        set.start();
        return set;
    }
}
