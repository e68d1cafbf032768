/*
 * Uncaught-exception handler that logs the thread name and the throwable, then passes both to the
 * default handler that was in place when this object was built, if there was one.
 */
package com.jalrenex;

/**
 * 未捕获异常：记录日志后交给原来的默认处理器
 */
public class HanwenCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "HanwenCrashHandler";
	/**
	 * Read once at construction, so it refers to whatever handler was the default at that moment.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.e(TAG, "uncaught exception in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
