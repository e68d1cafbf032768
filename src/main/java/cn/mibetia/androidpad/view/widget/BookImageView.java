/*
 * ImageView that holds a book guid and listens on the shared event bus for GET_BOOK_IMAGE_GET
 * actions tagged with its class name. It registers on construction and again on attach, with a
 * guard against registering twice, and unregisters on detach, so a detached view gets no events
 * until it is attached again.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.log.Logger;

public class BookImageView extends ImageView {

	private static final String TAG = BookImageView.class.getName();

	private String guid;
	
	public BookImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEventBus();
	}

	public BookImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEventBus();
	}

	public BookImageView(Context context) {
		super(context);
		setEventBus();
	}
	private void setEventBus(){
		if(!Controller.eventBus.isRegistered(this)){
			Controller.eventBus.register(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setEventBus();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
		super.onDetachedFromWindow();
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void onEventMainThread(Action event) {
		Logger.i(TAG, "reqid" + event.reqid);
		// Comparing on the constant means an action with a null tag is simply skipped.
		if (TAG.equals(event.tag)) {
			switch (event.reqid) {
			case ReqID.GET_BOOK_IMAGE_GET:
				if (event.error == 0) {
					guid.equals(event.params.get("guid"));
				}
				break;
			default:
				break;
			}
		}
	}

}
