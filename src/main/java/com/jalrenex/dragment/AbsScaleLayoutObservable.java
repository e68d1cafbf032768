/*
 * Keeps a list of Observer objects for a View and sends them three kinds of notification: update,
 * configuration change and destruction. Each notification copies the list under the object's lock
 * and calls the observers outside it, so callbacks may add or remove observers. Updates need the
 * changed flag. setChanged raises it, then either notifies at once or, in throttled mode, posts
 * this Runnable to the view, whose run delivers the latest stored data.
 */
package com.jalrenex.dragment;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AbsScaleLayoutObservable implements Runnable {

	private static final String TAG = AbsScaleLayoutObservable.class.getName();
	private List<Observer> observers;
	private boolean changed = false;
	private View view;
	private Object data;

	/**
	 * Time of the previous throttled setChanged call. It is zero before the first call, so that
	 * call posts immediately.
	 */
	private long time;
	/**
	 * True while a post of this Runnable is pending; only one is queued at a time.
	 */
	private boolean posted;

	public AbsScaleLayoutObservable(View view) {
		observers = new ArrayList<Observer>();
		this.view = view;
	}

	public void addObserver(Observer observer) {
		if (observer == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			// Duplicates are ignored.
			if (!observers.contains(observer))
				observers.add(observer);
		}
	}

	protected void clearChanged() {
		changed = false;
	}

	public int countObservers() {
		return observers.size();
	}

	public synchronized void removeObserver(Observer observer) {
		observers.remove(observer);
	}

	public synchronized void deleteObservers() {
		observers.clear();
	}

	public boolean hasChanged() {
		return changed;
	}

	public void notifyObservers(Object data) {
		Observer[] arrays = null;
		synchronized (this) {
			// Without a preceding setChanged nothing is sent, and clearing the flag here makes one
			// change yield one delivery.
			if (hasChanged()) {
				clearChanged();
				arrays = new Observer[observers.size()];
				observers.toArray(arrays);
			}
		}
		if (arrays != null) {
			for (Observer observer : arrays)
				observer.update(this, data);
		}
	}

	/**
	 * 观察者将要被删除
	 */
	public void notifyObserversToDestory(Object data) {
		Observer[] arrays;
		synchronized (this) {
			// Clearing the flag means a post already pending delivers nothing unless setChanged is
			// called again.
			clearChanged();
			arrays = new Observer[observers.size()];
			observers.toArray(arrays);
		}
		if (arrays != null) {

			for (Observer observer : arrays) {
				observer.destory(this, data);
			}
		}
	}

	/**
	 * changed为true时立即通知，否则距上次调用超过500ms时投递到UI线程通知
	 */
	public void setChanged(boolean changed, Object data) {
		// The flag is raised on both paths so the eventual notifyObservers call is not skipped.
		this.changed = true;
		if (changed) {
			notifyObservers(data);
		} else {
			long UiTime = System.currentTimeMillis()-time;
			// A call within 500 ms of the previous one is delivered by a delayed post, and while
			// a post is pending, further calls only refresh data.
			time = System.currentTimeMillis();
			Log.i(TAG,"cycle changed");
			if (!posted) {
				posted = true;
				if (UiTime > 1000 / 2){
					view.post(this);
					Log.i(TAG,"cycle TIEM");
				} else {
					view.postDelayed(this, 1000 / 2);
				}
			}
			// run reads this field, so a burst of calls delivers only the last data.
			this.data = data;
			
		}
	}

	/**
	 * 装置改变配置告诉子view
	 */
	public void onConfigurationChanged(Object data) {
		Observer[] arrays;
		synchronized (this) {
			clearChanged();
			arrays = new Observer[observers.size()];
			observers.toArray(arrays);
		}
		if (arrays != null) {
			for (Observer observer : arrays) {
				observer.onConfigurationChanged(this, data);
			}
		}
	}

	@Override
	public void run() {
		Log.i(TAG,"ui's cycle spend time is " + time);
		// Cleared before notifying so the next setChanged can schedule another post.
		posted = false;
		notifyObservers(data);
	}
}
