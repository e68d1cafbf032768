/*
 * Paints search-hit highlights over a page after its normal drawing. A SKIP_SEACH event for this
 * TAG stores its payload in the shared BookFragment.objArr. On each draw, if objArr[0] equals this
 * page's getPageCount(), each int in objArr[1] is split into two shorts, turned into PageBlock
 * rects by pageObject.Highlight and filled at the current scale in a translucent colour.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import cn.mibetia.androidpad.PageBlock;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.fragment.read.BookFragment;
import cn.mibetia.androidpad.log.Logger;

import com.jalrenex.binary.BinaryUtil;

import java.util.List;

/**
 * 画划线
 */
public class HightLightView extends BaseReadView {

	public static String TAG =HightLightView.class.getName();


	public HightLightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isLongClick;
	public HightLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HightLightView(Context context) {
		super(context);
	}
	
	
	@Override
	public void initData() {
		super.initData();
	}
	
	
	//搜索划线内容
	@Override
	public void draw(Canvas canvas) {
		// Drawing after super.draw puts the highlights on top of the image.
		super.draw(canvas);
		seachLine(canvas);
	}
	
	private void seachLine(Canvas canvas) {
		if (BookFragment.objArr==null||
				pageObject==null ||
				((Integer)BookFragment.objArr[0])!= pageObject.getPageCount()) {
			return;
		}
		List<Integer>  offsets=(List<Integer>)BookFragment.objArr[1];
		
		Logger.i(TAG, pageno + "页码");
		for (int i = 0; i < offsets.size(); i++) {
			byte[] b = BinaryUtil.intToByteArray1(offsets.get(i));
			// Bytes 2 and 3 of the int become l and bytes 0 and 1 become h; Highlight takes h
			// first.
			byte[] low = BinaryUtil.getByte(b, 2, 2);
			short l = BinaryUtil.byte2Short(low);
			byte[] height = BinaryUtil.getByte(b, 0, 2);
			short h = BinaryUtil.byte2Short(height);
			PageBlock[] highlight = pageObject.Highlight(h, l);
			for (int j = 0; j < highlight.length; j++) {
				mPaint.setColor(0xB5EE88);
				// setColor also sets the alpha, so setAlpha has to come after it.
				mPaint.setAlpha(0x96);
				drawRect(canvas, highlight[j].x0, highlight[j].y0
						, highlight[j].x1, highlight[j].y1,
						mPaint);
			}
		}
	}
	
	
	@Override
	public void onEventMainThread(Action event) {
		if (TAG.equals(event.tag)&&event.reqid==UIReqID.SKIP_SEACH) {
			// This only stores the data; the view is not invalidated here.
			BookFragment.objArr=(Object[])event.t;
		}
	}

	
	
	
	
}
