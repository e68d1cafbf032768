/*
 * Shows a 30 dp draggable icon in its own window through WindowManager and moves that window with
 * the finger, reporting down, drag and up to an optional DragListener. showAddressInWindow creates
 * the view on first use and keeps the WindowManager for remove. It builds the window parameters
 * after installing the touch listener, which reads them only when a touch arrives. remove detaches
 * the view and clears it, so the next show builds a fresh one.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.jalrenex.phone.DensityUtil;

public class DragView {
	private TextView view;
	private LayoutParams params;
	private int bitmap;
	private WindowManager wm;
	private DragListener listener;
	public void showAddressInWindow(Context context, final WindowManager wm,
			int bitmap, int x, int y) {
		if (view == null) {
			view = new TextView(context);
		}
		this.wm = wm;
		LayoutParams parmas = new LayoutParams(
				DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 30));
		view.setLayoutParams(parmas);
		view.setBackgroundResource(bitmap);
		view.setOnTouchListener(new View.OnTouchListener() {
			int startX;
			int startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (listener != null) {
						listener.onDown();
					}
					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					if (listener != null) {
						listener.onUp();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int newX = (int) event.getRawX();
					int newY = (int) event.getRawY();
					int dx = newX - startX;
					int dy = newY - startY;
					// Deltas are measured from the previous move because startX and startY are
					// reset below. A move from raw x 200 to 215 shifts the window 15 px right.
					params.x += dx;
					params.y += dy;
					wm.updateViewLayout(view,params);
					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					if (listener != null) {
						// The listener gets the raw screen coordinates of the finger, not the
						// window position.
						listener.onDrag(newX, newY);
					}
					break;
				}
				return true;
			}
		});
		// 指定窗体的布局
		params = new WindowManager.LayoutParams();
		params.x = x; // 指定窗体在x轴的坐标
		params.y = y; // 指定窗体在y轴的坐标
		// Left-top gravity makes x and y offsets from the screen's top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.height = LayoutParams.WRAP_CONTENT; // 指定窗体的高度
		params.width = LayoutParams.WRAP_CONTENT; // 指定窗体的宽度
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_KEEP_SCREEN_ON; // 窗体不能获取焦点,并保持屏幕常亮

		params.format = PixelFormat.TRANSLUCENT; // 指定窗体的半透明度
		params.type = LayoutParams.TYPE_PHONE; // 指定窗体的类型 -电话窗体

		// 将View添加到窗体上
		wm.addView(view, params); // 将view添加到窗体上
	}

	public void remove() {

		// The null check makes repeated calls do nothing once the view is gone.
		if (view != null) {
			view.setVisibility(View.GONE);
			wm.removeView(view);
			view = null;
		}
	}

	public int getBitmap() {
		return bitmap;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public void setListener(DragListener listener) {
		this.listener = listener;
	}

	public interface DragListener {
		void onDown();

		void onDrag(int x, int y);

		void onUp();
	}
}
