/*
 * Builds styled text off the main thread and hands it back. loadExpress runs the subclass's
 * doInBackground on a shared pool, then posts the result through handler so that afterGetImage
 * runs on the thread that created the object.
 */
package cn.mibetia.androidpad.util;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;

import cn.mibetia.androidpad.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 表情异步加载
 * 
 */
public abstract class ExpressAsyncUtil {

	/**
	 * Static, so all instances share one cached pool, which reuses idle threads and adds new ones
	 * when all are busy.
	 */
	private static ExecutorService pool = Executors.newCachedThreadPool();

	/**
	 * The no-argument Handler binds to the Looper of the creating thread, so instances must be
	 * built on a thread that has one, such as the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SpannableStringBuilder spanstr = (SpannableStringBuilder) msg.obj;

			afterGetImage(spanstr);

		}
	};

	public void loadExpress(final String text) {
		pool.execute(new Runnable() {
			@Override
			public void run() {

				SpannableStringBuilder spanBuilder = doInBackground(text);

				Message msg = Message.obtain();

				msg.obj = spanBuilder;

				handler.sendMessage(msg);

				Logger.i("THREAD", Thread.currentThread().getName() + "在执行");

			}
		});

	}

	public abstract SpannableStringBuilder doInBackground(String text);

	public abstract void afterGetImage(SpannableStringBuilder spanBuilder);
}
