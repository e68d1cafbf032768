package com.jalrenex.dragment;

/**
 * observable is the observable that raised the callback.
 */
public interface Observer {

	void update(AbsScaleLayoutObservable observable, Object data);

	void onConfigurationChanged(AbsScaleLayoutObservable observable, Object data);

	void destory(AbsScaleLayoutObservable observable, Object data);

}
