/*
 * Loads a bitmap with the subclass's doInBackground on a new thread per call, then passes it
 * through a Handler to afterGetImage on this object's creating thread.
 */
package com.jalrenex.img;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public abstract class LoadImageAsyncUtils {
	
	public abstract Bitmap doInBackground(String path);
	
	public abstract void afterGetImage(Bitmap bitmap);
	
	/**
	 * The no-argument Handler binds to the creating thread's Looper, so that thread needs one.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap=(Bitmap) msg.obj;
			afterGetImage(bitmap);
		}
	};
	
	public void loadImage(final String path){
		new Thread(){
			@Override
			public void run() {
				Bitmap bitmap = LoadImageAsyncUtils.this.doInBackground(path);
				Message msg=Message.obtain();
				msg.obj=bitmap;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
}
