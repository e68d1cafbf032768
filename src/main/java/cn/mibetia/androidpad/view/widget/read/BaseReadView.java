/*
 * Base ImageView for the layers of one reading page. It records the view size at the first layout
 * after each orientation change and sets scale to current width over that size, so subclasses can
 * draw page geometry through drawLine and drawRect at the zoomed size. Each instance registers on
 * Controller.eventBus when built and takes its page guid and number from its PageLayout parent in
 * initData.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.mibetia.androidpad.PageObject;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.control.Controller;

import com.jalrenex.dragment.AbsScaleLayoutObservable;
import com.jalrenex.dragment.Observer;

public abstract class BaseReadView extends ImageView implements Observer,PageLayout.PageBaseListener {
	private static final String TAG = BaseReadView.class.getName();
	protected PageObject pageObject;
	protected int mOriginalWidth;//默认的控件宽度
	protected int mOriginalHeight;//默认的控件高度
	protected Paint mPaint;//画笔
	protected float scale=1;//缩放比率
	
	protected String guid;
	protected Integer pageno;

	@Override
	public boolean onTouchEventProxy(MotionEvent ev) {
		return false;
	}

	/**
	 * Compares the configuration orientation with the one seen last and stores it. On a change it
	 * sets isFirst and resets scale to 1, so the next onLayout records a fresh original size.
	 * screenOrientation starts at 0, so the first call normally reports a change.
	 */
	protected boolean isOrientation() {
	   int orientation=getResources().getConfiguration().orientation;
	   boolean isOrientation=orientation != screenOrientation;
	   screenOrientation=orientation;
	   if(isOrientation){
		   isFirst=true;
		   scale=1;
	   }
	   Log.i(TAG, isOrientation+" isOrientation");
	   return isOrientation;
	}
	
	private int screenOrientation;
	public BaseReadView(Context context) {
		super(context);
		init();
	}

	public BaseReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseReadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Registers this view for onEventMainThread callbacks; HImageView unregisters itself in
	 * destory.
	 */
	private void init() {
		Controller.eventBus.register(this);
		mPaint = new Paint();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		isOrientation();
		if (isFirst) {
			mOriginalWidth = right - left;
			mOriginalHeight = bottom - top;
			isFirst = false;
		}
		// Example: original width 600 and current width 900 give scale 1.5, so getScale(100)
		// returns 150.
		scale=getWidth()*1f/mOriginalWidth;
	}
	
	private boolean isFirst = true;
	

	public void initData(){
		// The parent must be a PageLayout; any other parent makes this cast throw.
		PageLayout pl=(PageLayout) getParent();
		this.pageno=pl.getPageno();
		this.guid=pl.getGuid();
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getPageno() {
		return pageno;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	@Override
	public void setPageObject(PageObject pb) {
		this.pageObject=pb;
		invalidate();
	}
	
	public abstract  void onEventMainThread(Action event);
	
	protected int getScale(int num){
		// The result is truncated toward zero after scaling, so 7 at scale 1.5 gives 10.
		return (int) (num*scale);
	}
	
	protected void drawLine(Canvas canvas,int startX, int startY, int stopX,
			int stopY, Paint paint){
		canvas.drawLine(getScale(startX), getScale(startY), getScale(stopX), getScale(stopY), paint);
	}
	
	protected void drawRect(Canvas canvas,int left, int top, int right,
			int bottom, Paint paint){
		canvas.drawRect(getScale(left), getScale(top), getScale(right), getScale(bottom), paint);
	}

	@Override
	public void update(AbsScaleLayoutObservable observable, Object data) {
		
	}
	
	@Override
	public void onConfigurationChanged(AbsScaleLayoutObservable observable,
			Object data) {
		
	}
	
	
	@Override
	public void destory(AbsScaleLayoutObservable observable, Object data) {
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	
	}
	
	/**
	 * Returns the part of this view now on screen, in the view's own coordinates.
	 */
	protected Rect getWindowRect(){
		Rect r=new Rect();
		this.getLocalVisibleRect(r);
		return r;
		
	}
	
}
