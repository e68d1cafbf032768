package com.jalrenex.dragment;

/**
 * arg0 is the observable that raised the callback.
 */
public interface Observer {

	void update(AbsScaleLayoutObservable arg0, Object arg);

	void onConfigurationChanged(AbsScaleLayoutObservable arg0, Object arg);

	void destory(AbsScaleLayoutObservable arg0, Object arg);

}
