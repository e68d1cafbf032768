/*
 * Runs submitted tasks one at a time, newest first, on a single background thread created by the
 * first execute. When the stack is empty that thread sleeps 50 ms between checks. shutdown sets a
 * flag that ends the loop after the current task.
 */
package cn.mibetia.androidpad.schedule;

import java.util.Stack;

public class StackThreadPoolExecutor extends Schedule {

	Thread t;

	Stack<Runnable> stack = new Stack<Runnable>();

	public boolean interrupt;

	public StackThreadPoolExecutor(int maximumPoolSize) {
		super(maximumPoolSize);
	}

	@Override
	public void execute(Runnable command) {
		stack.add(command);
		if (t == null) {
			t = new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						if (stack.size() > 0) {
							try {
								Runnable runnable = stack.pop();
								runnable.run();
								// The flag is checked right after each task, so tasks still on the
								// stack stay unrun once shutdown is called.
								if(interrupt){
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if(interrupt){
								break;
							}
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			t.start();
		}
	}

	@Override
	public void shutdown() {
		interrupt = true;
	}
}
