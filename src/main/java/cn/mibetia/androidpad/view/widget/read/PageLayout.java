/*
 * Shows one page of a reader. Construction registers the layout on the controller event bus. A
 * GET_PAGE_OBJECT response whose tag matches this layout's guid and page number puts the page
 * bitmap into the book image child and hands the page object to every child that implements
 * PageBaseListener. Touch events that normal dispatch leaves unconsumed are offered to those same
 * listener children through their proxy method. getTempBitmap renders the visible area of all
 * children but one into a bitmap. guid and pageno must be set before the response arrives, because
 * the tag match uses them.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.mibetia.androidpad.PageObject;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.engine.bean.ResponsePage;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.lexin.R;

public class PageLayout extends RelativeLayout {

	/**
	 * Besides logging, TAG is the prefix of the response tag matched in onEventMainThread.
	 */
	public static final String TAG=PageLayout.class.getName();


	private int pageno;
	private String guid;
	private PageObject po;

	public PageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	public PageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();



	}

	public PageLayout(Context context) {
		super(context);
		init();

	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Normal child dispatch runs first; the listener proxy path runs only when it consumed
		// nothing.
		boolean result=super.dispatchTouchEvent(ev);
		Logger.i(TAG,"RESULT top"+result);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// On ACTION_DOWN the event is claimed whether or not a listener takes it, so this
			// layout keeps receiving the MOVE and UP events of the gesture.
			if (!result) {
				result=true;
				dispatchTouchEventChild(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			// For UP and MOVE the result is whatever the listener children report.
			if (!result) {
				result=dispatchTouchEventChild(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!result) {
				result=dispatchTouchEventChild(ev);
			}
			break;
		default:
			break;
		}
		Logger.i(TAG,"RESULT"+result);
		return result;
	}

	/**
	 * Offers the event to the page listener children, topmost first.
	 * On ACTION_UP the first child that handles it ends the dispatch.
	 */
	public boolean dispatchTouchEventChild(MotionEvent ev) {
		int count=getChildCount();
		boolean result = false;
		// The highest index is drawn last and so sits on top, which is why the loop counts down.
		for (int i = count-1; i>=0; i--) {
			View view=getChildAt(i);
			if ((view instanceof PageBaseListener)&&((PageBaseListener)view).onTouchEventProxy(ev)) {
				result=true;
				switch (ev.getAction()) {

				case MotionEvent.ACTION_UP:
					return result;


				default:
					break;
				}
			}
		}
		return result;
	}




	/**
	 * Every constructor calls this, so onEventMainThread receives Actions from the moment the view
	 * exists.
	 */
	private void init() {
		Controller.eventBus.register(this);
	}


	/**
	 * Draws every child except sv into an RGB_565 bitmap the size of the visible rect. For
	 * example, a visible rect of (0,100)-(800,700) gives an 800x600 bitmap, and the translate by
	 * (0,-100) puts content at y=100 on row 0.
	 */
	public Bitmap getTempBitmap(SelectView sv) {

		Rect r=new Rect();
		getLocalVisibleRect(r);

		Bitmap bitmap = Bitmap.createBitmap( r.right - r.left, r.bottom - r.top, Bitmap.Config.RGB_565 );  
		Canvas canvas = new Canvas( bitmap );
		int count=this.getChildCount();
		canvas.translate(-r.left, -r.top);
		for(int i=0;i<count;i++){
			View view=this.getChildAt(i);
			if(sv!=view){
				view.draw(canvas);
			}
		}
		return bitmap;
	}




	/**
	 * PostilListView reacts to this call by requesting its postil positions.
	 */
	private void setPageBase(PageObject pb) {
		int count=this.getChildCount();
		for (int i=0;i<count;i++) {
			View obj=getChildAt(i);
			if(obj instanceof PageBaseListener){
				((PageBaseListener)obj).setPageObject(pb);
			}
		}
	}

	public int getPageno() {
		return pageno;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	public String getGuid() {
		return guid;
	}



	public void setGuid(String guid) {
		this.guid = guid;
	}


	/**
	 * Only handles a response tagged TAG+guid+pageno (guid "abc", page 3 gives TAG+"abc3"). On
	 * error 0 it shows the bitmap and stores the page object; otherwise it shows the not_network
	 * drawable. The progress bar is hidden in both cases.
	 */
	public void onEventMainThread(Action event) {
		switch (event.reqid) {
		case EngineID.GET_PAGE_OBJECT:
			Logger.i(TAG, "book_read" + event.toString());
			if (event.tag.equals(TAG+guid+pageno)) {

				HImageView iv=(HImageView) findViewById(R.id.book_iv);
				Logger.i(TAG, "Send draw response "+pageno);
				if (event.error == 0) {
					ResponsePage rp=(ResponsePage) event.t;
					Bitmap bm=rp.bm;
					iv.setBackgroundDrawable(null);
					iv.setImageBitmap(bm);
					po=rp.po;
					setPageBase(po);
				}else {
					Drawable drawable=getResources().getDrawable(R.drawable.not_network);
					iv.setBackgroundDrawable(drawable); 
				}
				ProgressBar pb=(ProgressBar) findViewById(R.id.read_pb_center);
				pb.setVisibility(INVISIBLE);

			}
			break;
		}
	} 

	/**
	 * Children of a PageLayout that receive its page object and its leftover touch events.
	 */
	public interface PageBaseListener {

		public void setPageObject(PageObject pb);

		public boolean onTouchEventProxy(MotionEvent ev);

	}
}
