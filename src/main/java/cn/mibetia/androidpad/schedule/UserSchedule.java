/*
 * Runs submitted tasks in submission order on one worker thread. The pool always has one thread
 * whatever maximumPoolSize is, since that value goes only to the superclass.
 */
package cn.mibetia.androidpad.schedule;

import cn.mibetia.androidpad.log.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UserSchedule extends Schedule {

	private static final String TAG = "UserSchedule";
	private ThreadPoolExecutor pool;
	private static int nThreads = 1;
	private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	public UserSchedule(int maximumPoolSize) {
		super(maximumPoolSize);
		pool = new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, queue);
	}

	@Override
	public void execute(Runnable runnable) {
		Logger.i(TAG, "UserSchedule");
		pool.execute(runnable);
	}

	@Override
	public void shutdown() {
		pool.shutdown();
	}

	/**
	 * Counts tasks waiting in the queue, not counting the one running.
	 */
	public int size() {
		return queue.size();
	}
}
