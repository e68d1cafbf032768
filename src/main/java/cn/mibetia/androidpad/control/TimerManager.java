/*
 * Runs DetectNetTask on a one-thread scheduled executor, first after 5 seconds and then 5 seconds
 * after each run finishes. shutdown stops the executor and clears the field.
 */
package cn.mibetia.androidpad.control;

import cn.mibetia.androidpad.control.sync.DetectNetTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerManager {

	private static ScheduledExecutorService timer;

	public static void startDetectNet() {

		// Each call replaces the field with a new executor. This method does not shut down any
		// earlier one.
		timer = Executors.newScheduledThreadPool(1);
		// 探测网络定时
		timer.scheduleWithFixedDelay(new DetectNetTask(), 5L,
				5L, TimeUnit.SECONDS);
	}

	/**
	 * shutdownNow interrupts a probe that is running and drops pending runs. The field is then set
	 * to null, so a second call does nothing.
	 */
	public void shutdown() {
		if (timer != null) {

			timer.shutdownNow();
		}
		timer = null;
	}

}
