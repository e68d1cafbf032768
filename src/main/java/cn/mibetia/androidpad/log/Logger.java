/*
 * Wraps android.util.Log so that each call is written only when LOG_LEVEL is greater than that
 * call's level constant. It also provides a stopwatch whose start and end share one static
 * timestamp.
 */
package cn.mibetia.androidpad.log;

import android.util.Log;

import java.util.concurrent.TimeUnit;

public class Logger {
    /**
     * Lower numbers are more severe. A call passes when LOG_LEVEL exceeds its value, so with
     * LOG_LEVEL 3 only w (2) and e (1) are written.
     */
    private static final int VERBOSE = 5;
    private static final int DEBUG = 4;
    private static final int INFO = 3;
    private static final int WARN = 2;
    private static final int ERROR = 1;
    /**
     * At 6 it exceeds every level constant, so all calls are written; at 1, none are.
     */
    private static int LOG_LEVEL = 6;

    public static void v(String tag, String msg) {
        if (LOG_LEVEL > VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (LOG_LEVEL > VERBOSE) {
            Log.v(tag, msg, tr);
        }
    }
    public static void d(String tag, String msg) {
        if (LOG_LEVEL > DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LOG_LEVEL > DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_LEVEL > INFO) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (LOG_LEVEL > INFO) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_LEVEL > WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LOG_LEVEL > WARN) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_LEVEL > ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOG_LEVEL > ERROR) {
            Log.e(tag, msg, tr);
        }
    }
    /**
     * There is one timestamp for the whole process, so a second start before end restarts the
     * measurement for every caller.
     */
    private static long time;
    public static void start() {
        time = System.nanoTime();
    }
    public static void end(String TAG,TimeUnit tu) {
        // Elapsed nanoseconds since the last start. end does not reset time, so repeated end calls
        // all measure from the same start.
        long t = System.nanoTime() - time;
        StringBuilder sb = new StringBuilder();
        TimeUnit timeUnit = TimeUnit.NANOSECONDS;
        sb.append(TAG).append(" Time is ");
        switch (tu) {
        case DAYS:
            t = timeUnit.toDays(t);
            sb.append(timeUnit.toNanos(t)).append(" days");
            break;
        case HOURS:
            t = timeUnit.toHours(t);
            sb.append(timeUnit.toNanos(t)).append(" hours");
            break;
        case MICROSECONDS:
            t = timeUnit.toMicros(t);
            sb.append(timeUnit.toNanos(t)).append(" microseconds");
            break;
        case MILLISECONDS:
            t = timeUnit.toMillis(t);
            sb.append(timeUnit.toNanos(t)).append(" milliseconds");
            break;
        case MINUTES:
            t = timeUnit.toMinutes(t);
            sb.append(timeUnit.toNanos(t)).append(" minutes");
            break;
        case NANOSECONDS:
            sb.append(timeUnit.toNanos(t)).append(" nanoseconds");
            break;
        case SECONDS:
            t = timeUnit.toSeconds(t);
            sb.append(timeUnit.toNanos(t)).append(" seconds");
            break;
        // Every TimeUnit constant has its own case, so this branch is not reached. A null tu
        // throws NullPointerException at the switch.
        default:
            break;
        }
        // Written with Log.i directly, so LOG_LEVEL does not gate the timing output.
        Log.i(TAG, sb.toString());
    }
}
