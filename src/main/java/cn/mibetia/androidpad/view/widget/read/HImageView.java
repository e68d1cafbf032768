/*
 * Page image layer that asks for a rendered block of the visible part of the page and paints it.
 * When the observable calls update while the view is only partly visible, it sends a
 * GET_RENDER_BLOCK request tagged with TAG, guid and page number and carrying the current scale. A
 * matching reply at the same scale becomes bm with its placement rect, and onDraw paints it once.
 * destory releases the bitmaps and takes this view, its page and registered siblings off the bus.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.factory.DrawDataActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.log.Logger;

import com.jalrenex.dragment.AbsScaleLayoutObservable;
import com.jalrenex.dragment.Observer;

import java.util.HashMap;

public class HImageView extends BaseReadView implements Observer{

	public static final String TAG=HImageView.class.getName();
	
	public HImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public HImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HImageView(Context context) {
		super(context);
	}

	private Bitmap bm;
	
	@Override
	public void update(AbsScaleLayoutObservable observable, Object data) {
		updateImage();
	}

	private void updateImage() {
		Rect r=new Rect();
		this.getLocalVisibleRect(r);
		// These are bounds in parent coordinates, but only their width and height are compared
		// with the visible rect.
		Rect thisRrect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
		Log.i(TAG, "WIDTH "+this.getWidth());
		if (!compare(thisRrect, r)) {
			Log.i(TAG, "WIDTH A"+this.getWidth());
			Logger.i(TAG, "LocalVisibleRect is" + r.toString());
			Action action=DrawDataActionFactory.getRenderBlock(
					guid,
					this.getWidth(),
					this.getHeight(),
					pageno,
					TAG+guid+pageno, r.left,
					r.top, r.right, r.bottom,
					pageObject);
			// The scale at request time travels with the action, so a reply rendered for an older
			// zoom can be told apart.
			action.context.setObj(scale);
			RequestManager.execute(action);
		}
	}
	
	/**
	 * Returns true when either the width or the height matches, so a block is requested only when
	 * both differ. Example: a full 1200 by 1600 against a visible 1200 by 900 requests nothing.
	 */
	private boolean compare(Rect thisRrect, Rect r) {
		int w1 = thisRrect.right - thisRrect.left;
		int h1 = thisRrect.bottom - thisRrect.top;
		int w2 = r.right - r.left;
		int h2 = r.bottom - r.top;
		if (w1 == w2) {
			return true;
		}
		if (h1 == h2) {
			return true;
		}
		return false;
	}

	
	@Override
	public void onEventMainThread(Action event){
		// The tag must be built exactly as in updateImage, so guid and pageno must not change
		// between request and reply.
		if (event.tag.equals(TAG+guid+pageno) && event.reqid==EngineID.GET_RENDER_BLOCK) {
			if (event.t!=null) {
				float scale=(Float) event.context.getObj();
				// Only a reply at the current scale replaces bm, moves the draw offset and
				// triggers a redraw.
				if (scale==this.scale) {
					HashMap<String, String> map=event.params;
					// The reply params must carry left, top, right and bottom as integer strings,
					// or Integer.valueOf throws.
					int left=Integer.valueOf(map.get("left"));
					int top=Integer.valueOf(map.get("top"));
					int right=Integer.valueOf(map.get("right"));
					int bottom=Integer.valueOf(map.get("bottom"));
					tempRect=new Rect(left, top, right, bottom);
					recycleTemp();
					bm=(Bitmap) event.t;
					this.invalidate();
					Log.i(TAG, "cycle TIEM event");
				} else {
					// A reply for any other scale is released without being drawn.
					recycle((Bitmap) event.t);
				}
			}
		}
	};
	
	private Rect tempRect;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bm!=null&&!bm.isRecycled()) {
			try {
				// The array length and the stride both use getRowBytes, and the block is drawn at
				// tempRect's left and top. bm is then recycled, so each reply paints in one draw
				// pass only.
				int[] pixels=new int[bm.getRowBytes()*bm.getHeight()];
				bm.getPixels(pixels, 0, bm.getRowBytes(), 0, 0, bm.getWidth(), bm.getHeight());
				canvas.drawBitmap(pixels, 0, bm.getRowBytes(), tempRect.left, tempRect.top, bm.getWidth(), bm.getHeight(), false, mPaint);
				Log.i(TAG, "cycle TIEM draw");
				bm.recycle();
				bm=null;
			} catch (OutOfMemoryError o) {
				o.printStackTrace();
				bm.recycle();
				bm = null;
			}
			
			
		}
	};
	
	private boolean isNotScale(HashMap<String, String> map) {
		int w1=Integer.valueOf(map.get("width"));
		int h1=Integer.valueOf(map.get("height"));
		int w2=getWidth();
		int h2=getHeight();
		if (w2==w1&&h2==h1) {
			return true;
		}
		
		return false;
	}

	


	@Override
	public void destory(AbsScaleLayoutObservable absScaleLayoutObservable,
			Object data) {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            recycle(bitmap);
        }
        recycle(bm);
        Controller.eventBus.unregister(this);
        // The page and its overlay views leave the bus with the pager too.
        ViewGroup page = (ViewGroup) getParent();
        if (page != null) {
            Controller.eventBus.unregister(page);
            // Only children that are registered get unregistered.
            for (int i = 0; i < page.getChildCount(); i++) {
                if (Controller.eventBus.isRegistered(page.getChildAt(i))) {
                    Controller.eventBus.unregister(page.getChildAt(i));
                }
            }
        }
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
	
	public int getOriginalHeight(){
		return this.mOriginalHeight;
	}
	
	public int getOriginalWidth(){
		return this.mOriginalWidth;
	}

	private void recycle(Bitmap bitmap){
		if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
		
	}
	
	/**
	 * Releases the pending block before a new reply replaces it.
	 */
	public void recycleTemp(){
		if (bm!=null) {
			bm.recycle();
		}
		bm=null;
	}
}
