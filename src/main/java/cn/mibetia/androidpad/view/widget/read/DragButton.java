/*
 * Button that follows the finger. Its touch listener moves the view by each raw-coordinate step,
 * keeps it inside a screenWidth by screenHeight area, and reports down, drag and up to an optional
 * DragListener. During a drag it turns off scrolling on an optional ControllableScrollListView.
 * setLocation centres the button on a point, sets that area and shows the button; remove only
 * hides it.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.view.widget.ControllableScrollListView;

public class DragButton extends Button {
	public static final String TAG = DragButton.class.getName();

	
	private ControllableScrollListView listView;

	public ControllableScrollListView getListView() {
		return listView;
	}

	public void setListView(ControllableScrollListView listView) {
		this.listView = listView;
	}

	public DragButton(Context context) {
		super(context);
		init();
	}

	public DragButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The display size is the default drag area; setLocation replaces it.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		setOnTouchListener(onDragTouchListener);
	}

	/**
	 * Raw position of the last handled event. Each move takes its delta from here and then resets
	 * it, so the steps do not accumulate.
	 */
	private float startX = 0;
	private float startY = 0;

	private int screenWidth;
	private int screenHeight;

	public void remove() {
		this.setVisibility(INVISIBLE);
	}

	OnTouchListener onDragTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// List scrolling is off for the whole drag so the list does not take the move
				// events. It is switched back on at ACTION_UP or ACTION_CANCEL.
				if (listView!=null) {
					listView.setIsScroll(false);
				}
				startX = event.getRawX();
				startY = event.getRawY();
				if (listener!=null) {
					listener.onDown();
				}
				break;

			case MotionEvent.ACTION_MOVE:

				// x and y are the raw finger position passed to onDrag, not the view's new
				// position.
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				int mx = (int) (event.getRawX() - startX);
				int my = (int) (event.getRawY() - startY);
				int left = v.getLeft() + mx;
				int right = v.getRight() + mx;
				int top = v.getTop() + my;
				int bottom = v.getBottom() + my;
				// Clamping keeps the view's size. With screenWidth 800 and width 100, a left of
				// 750 gives right 850, which is pulled back to right 800 and left 700.
				if (left < 0) {
					left = 0;
					right = v.getWidth();
				}
				if (right > screenWidth) {
					right = screenWidth;
					left = screenWidth - v.getWidth();
				}
				if (top < 0) {
					top = 0;
					bottom = v.getHeight();
				}
				if (bottom > screenHeight) {
					bottom = screenHeight;
					top = screenHeight - v.getHeight();
				}
				v.layout(left, top, right, bottom);
				startX = event.getRawX();
				startY = event.getRawY();
				if (listener!=null) {
					listener.onDrag(x,y);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (listView!=null) {
					listView.setIsScroll(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (listener!=null) {
					startX = event.getRawX();
					startY = event.getRawY();
					listener.onUp();
				}
				if (listView!=null) {
					listView.setIsScroll(true);
				}
				break;
			}
			// Returning false lets the Button's own onTouchEvent run as well.
			return false;
		}
	};

	/**
	 * Centres the view on (x, y) using its current size, so it should already be measured. width
	 * and hight become the drag area.
	 */
	public void setLocation(int x, int y,int width,int hight) {
		Logger.i(TAG, "DragButton location x="+x+" y="+y);
		startX = x;
		startY = y;
		this.screenWidth=width;
		this.screenHeight=hight;
		int halfWidth=this.getWidth()/2;
		int halfHight=this.getHeight()/2;
		this.layout(x-halfWidth, y-halfHight,x+halfWidth, y+halfHight);
		this.setVisibility(VISIBLE);
		
	}
	private DragListener listener;
	public void setListener(DragListener listener){
		this.listener=listener;
	}
	public interface DragListener {
		public void onDown();
		public void onUp();
		public void onDrag(int x, int y);
	}
}
