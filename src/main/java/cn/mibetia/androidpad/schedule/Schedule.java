/*
 * Runs submitted tasks on a fixed pool of maximumPoolSize threads over an unbounded FIFO queue, so
 * extra tasks wait instead of being rejected. shutdown lets queued tasks finish, and before the
 * first execute it does nothing.
 */
package cn.mibetia.androidpad.schedule;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务队列：最多 maximumPoolSize 个线程，按提交顺序取任务。线程池在第一次 execute 时创建，
 * 重写了 execute 的子类不会创建它。
 */
public class Schedule {

	private final int maximumPoolSize;
	private ThreadPoolExecutor pool;

	public Schedule(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
	}

	public void execute(Runnable command) {
		synchronized (this) {
			if (pool == null) {
				pool = new ThreadPoolExecutor(maximumPoolSize, maximumPoolSize, 0L,
						TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
			}
		}
		pool.execute(command);
	}

	public synchronized void shutdown() {
		if (pool != null) {
			pool.shutdown();
		}
	}
}
