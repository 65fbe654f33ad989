// Stand-in for com.apkfuns.logutils.LogUtils (not served): e(...) and d(...) written to android.util.Log.
package com.apkfuns.logutils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {}

    public static void e(Object msg, Object... args) {
        Throwable t = throwableOf(args);
        Log.e(TAG, text(msg, args), t);
    }

    public static void d(Object msg, Object... args) {
        Throwable t = throwableOf(args);
        Log.d(TAG, text(msg, args), t);
    }

    private static Throwable throwableOf(Object[] args) {
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }

    // A format string is filled from the arguments; otherwise the parts are joined, so e(tag, msg) reads "tag msg".
    private static String text(Object msg, Object[] args) {
        String s = String.valueOf(msg);
        if (args == null || args.length == 0) return s;
        if (s.contains("%")) {
            try {
                return String.format(s, args);
            } catch (RuntimeException ignored) {
            }
        }
        StringBuilder sb = new StringBuilder(s);
        for (Object a : args) {
            if (!(a instanceof Throwable)) sb.append(' ').append(a);
        }
        return sb.toString();
    }
}
