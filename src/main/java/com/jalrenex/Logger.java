/*
 * Level-gated wrappers around android.util.Log, plus one global stopwatch. A message is written
 * only when LOG_LEVEL is greater than its level constant; start and end time a block by storing
 * System.nanoTime in a static field.
 */
package com.jalrenex;

import android.util.Log;

import java.util.concurrent.TimeUnit;

public class Logger {
	/**
	 * Higher constants are more verbose; VERBOSE, at 5, needs the largest LOG_LEVEL to pass.
	 */
	private static final int VERBOSE = 5;
	private static final int DEBUG = 4;
	private static final int INFO = 3;
	private static final int WARN = 2;
	private static final int ERROR = 1;
	/**
	 * 6 exceeds every level constant, so all messages are written; with 3 only w and e would pass,
	 * since 3 > 2 and 3 > 1 but 3 > 3 is false.
	 */
	private static int LOG_LEVEL = 6;

	public static void v(String TAG, String msg) {
		if (LOG_LEVEL > VERBOSE) {
			Log.v(TAG, msg);
		}
	}

	public static void v(String TAG, String msg, Throwable tr) {
		if (LOG_LEVEL > VERBOSE) {
			Log.v(TAG, msg, tr);
		}
	}

	public static void d(String TAG, String msg) {
		if (LOG_LEVEL > DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String TAG, String msg, Throwable tr) {
		if (LOG_LEVEL > DEBUG) {
			Log.d(TAG, msg, tr);
		}
	}

	public static void i(String TAG, String msg) {
		if (LOG_LEVEL > INFO) {
			Log.i(TAG, msg);
		}
	}

	public static void i(String TAG, String msg, Throwable tr) {
		if (LOG_LEVEL > INFO) {
			Log.i(TAG, msg, tr);
		}
	}

	public static void w(String TAG, String msg) {
		if (LOG_LEVEL > WARN) {
			Log.w(TAG, msg);
		}
	}

	public static void w(String TAG, String msg, Throwable tr) {
		if (LOG_LEVEL > WARN) {
			Log.w(TAG, msg, tr);
		}
	}

	public static void e(String TAG, String msg) {
		if (LOG_LEVEL > ERROR) {
			Log.e(TAG, msg);
		}
	}

	public static void e(String TAG, String msg, Throwable tr) {
		if (LOG_LEVEL > ERROR) {
			Log.e(TAG, msg, tr);
		}
	}

	/**
	 * One shared start mark: nested or concurrent start calls overwrite each other, and end
	 * measures from the latest one.
	 */
	private static long time = 0;

	public static void start() {
		time = System.nanoTime();
	}

	/**
	 * Always logs through Log.i, whatever LOG_LEVEL is.
	 */
	public static void end(String TAG, TimeUnit unit) {
		long t = System.nanoTime() - time;
		TimeUnit timeUnit = TimeUnit.NANOSECONDS;
		StringBuilder sb = new StringBuilder();
		sb.append(TAG).append(" Time is ");
		switch (unit) {
		case DAYS:
			t = timeUnit.toDays(t);
			t = timeUnit.toNanos(t);
			sb.append(t).append(" days");
			break;
		case HOURS:
			t = timeUnit.toHours(t);
			t = timeUnit.toNanos(t);
			sb.append(t).append(" hours");
			break;
		case MICROSECONDS:
			t = timeUnit.toMicros(t);
			t = timeUnit.toNanos(t);
			sb.append(t).append(" microseconds");
			break;
		case MILLISECONDS:
			t = timeUnit.toMillis(t);
			t = timeUnit.toNanos(t);
			sb.append(t).append(" milliseconds");
			break;
		case MINUTES:
			t = timeUnit.toMinutes(t);
			t = timeUnit.toNanos(t);
			sb.append(t).append(" minutes");
			break;
		case NANOSECONDS:
			t = timeUnit.toNanos(t);
			sb.append(t).append(" nanoseconds");
			break;
		case SECONDS:
			t = timeUnit.toSeconds(t);
			t = timeUnit.toNanos(t);
			sb.append(t).append(" seconds");
			break;
		default:
			break;
		}
		Log.i(TAG, sb.toString());
	}
}
