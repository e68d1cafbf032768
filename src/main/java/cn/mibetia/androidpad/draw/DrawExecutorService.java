/*
 * Runs drawing tasks on one background thread from a small newest-first queue, so only the latest
 * requests get drawn. execute pushes each task to the front and trims the oldest. The first call
 * starts the endless worker loop, and cancel drops whatever is still waiting.
 */
package cn.mibetia.androidpad.draw;

import cn.mibetia.androidpad.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class DrawExecutorService implements Runnable{

	private static final String TAG = "DrawExecutorService";
	
	private static ExecutorService pool = Executors.newSingleThreadScheduledExecutor();

	private LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
	
	private boolean isStart;
		
	public void execute(Runnable runnable) {
		//新任务放在队首，最多保留3个
		this.queue.addFirst(runnable);
		// Example: A, B, C, D arrive before the worker polls, giving D, C, B, A; A is dropped and
		// D runs first.
		if(this.queue.size() > 3) {
			this.queue.pollLast();
		}
		if(!isStart) {
			pool.execute(this);
			isStart = true;
		}
	}
	
	@Override
	public void run() {
		// Takes the head task, or sleeps 20 ms when the queue is empty; a failing task is printed
		// and the loop continues.
		while(true) {
			try {
				Runnable peek = queue.poll();
				if(peek != null) {
					long start = System.currentTimeMillis();
					peek.run();
					long poll = System.currentTimeMillis()-start;
					Logger.i(TAG,poll+"结束绘制时间！");
				} else {
					Thread.sleep(20);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	public void cancel() {
		this.queue.clear();
	}
}
