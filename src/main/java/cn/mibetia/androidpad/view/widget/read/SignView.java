/*
 * Draws and manages underline signs for one page. initData requests the page's stored signs,
 * tagged with TAG plus pageno; onEventMainThread stores the returned list and repaints, and it
 * reloads on a DRAW_LINE for this page or on any GET_MY_BOOK_SIGN reply. Drawing turns each sign's
 * stored range into blocks with Highlight and draws one line per block. A short tap near a drawn
 * line opens a DeleteLineView whose click deletes that sign and removes it from the list.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.mibetia.androidpad.PageBlock;
import cn.mibetia.androidpad.PageBlockLine;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.SignActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserSign;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.StringUtil;

import java.util.List;

public class SignView extends BaseReadView{
	private String TAG = SignView.class.getName();
	private List<UserSign> userSigns;
	private int mInitialMotionX;
	private int mInitialMotionY;
	public boolean isLongClick;
	private int mLastMotionX;
	private int mLastMotionY;

	public SignView(Context context) {
		super(context);
	}

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SignView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initData(){
		super.initData();
		sendRequest();
		setClickable(true);
	}
	
	@Override
	public boolean onTouchEventProxy(MotionEvent event) {
		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = (int)event.getX();
			mInitialMotionY = (int)event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mLastMotionX = (int)event.getX();
			mLastMotionY = (int)event.getY();
			// A tap counts only if the finger moved less than 20 px on each axis; e.g. down at
			// (100,100) and up at (115,90) qualifies.
			if(Math.abs(mInitialMotionX - mLastMotionX)<20 && Math.abs(mInitialMotionY - mLastMotionY)<20){
				return clickLine(mInitialMotionX, mInitialMotionY);
			}
			break;
		}
		return false;
	}

	private void sendRequest() {
		Action getLocalSign = SignActionFactory.getLocalSignsByGuidPageno(guid, pageno,  TAG+pageno );
		RequestManager.execute(getLocalSign);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Lines are drawn only while isOrientation() is false, before the base drawing.
		if(!isOrientation()){
			seachLine(canvas);
		}
		super.onDraw(canvas);
	}

	private void seachLine(Canvas canvas) {
		if(userSigns != null && pageObject!= null){
			for(int i=0; i< userSigns.size(); i++){
				UserSign userSign = userSigns.get(i);
				// be is the sign's stored range as a string; its first two ints form the Highlight
				// range.
				int []be = StringUtil.getInt(userSign.be);
				PageBlock[] lineSelect = pageObject.Highlight(be[0], be[1]);
				if (lineSelect != null) {
					for (int j = 0; j < lineSelect.length; j++) {
						PageBlockLine pb = (PageBlockLine) lineSelect[j];
						drawLine(canvas, pb);
					}
				}
			}
		}
	}
	/**
	 * Repeats the Highlight lookup for hit testing: x must lie strictly inside the scaled block,
	 * and y inside it widened by twice the block height (page units) above and below. E.g. block
	 * y0=100, y1=110 at scale 1 accepts 80<y<130. The first match wins.
	 */
	private boolean clickLine(int x, int y){
		if(userSigns != null && pageObject!= null){
			for(int i=0; i< userSigns.size(); i++){
				final UserSign userSign = userSigns.get(i);
				int []be = StringUtil.getInt(userSign.be);
				PageBlock[] lineSelect = pageObject.Highlight(be[0], be[1]);
				if (lineSelect != null) {
					for (int j = 0; j < lineSelect.length; j++) {
						PageBlockLine pb = (PageBlockLine) lineSelect[j];
						int textHeight = pb.y1 - pb.y0;
						if(x > getScale(pb.x0) && x < getScale(pb.x1)){
							if(y > getScale(pb.y0) - textHeight*2 && y < getScale(pb.y1) + 2*textHeight){
								final DeleteLineView dlv = new DeleteLineView(getContext());
								dlv.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String ids = StringUtil.toStringByInt(userSign.localid);
										Action delSign = SignActionFactory.delSign(guid, ids, TAG);
										RequestManager.execute(delSign);
										// Removing the sign locally and repainting hides its line
										// at once, without waiting for a reload.
										userSigns.remove(userSign);
										invalidate();
										dlv.dismiss();
									}
								});
								
								Rect windowRect = getWindowRect();
								Logger.i(TAG, "DeleveLineView show location x:"+x +" y:"+y);
								dlv.showAtLocation(this, x - windowRect.left, y - windowRect.top);
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}

	private void drawLine(Canvas canvas, PageBlockLine pb) {
		
		mPaint.setColor(0xFF000000);  
		mPaint.setStrokeWidth(2f); 
		// Mode 0 draws along the block's bottom edge; any other mode draws down its left edge.
		if(pb.mode== 0){
			drawLine(canvas, pb.x0, pb.y1,  pb.x1, pb.y1, mPaint);
		}else{
			drawLine(canvas, pb.x0, pb.y0,  pb.x0, pb.y1, mPaint);
		}
	}
	
	public void onEventMainThread(Action event){
		if((TAG+pageno).equals(event.tag)){
			if(event.reqid == UIReqID.DRAW_LINE){
				sendRequest();
			}else if(event.reqid == EngineID.GET_MY_BOOK_SIGN_PAGENO){
				// The reply payload is cast unchecked to the sign list.
				userSigns  = (List<UserSign>)event.t;
				invalidate();
			}
		} else if(event.reqid == ReqID.GET_MY_BOOK_SIGN){
			sendRequest();
		}
		
	}
	
	
}
