// Stand-in for android-spinnerwheel's WheelVerticalView: draws the adapter's items around the current one; dragging
// moves the current item row by row, telling the changing listeners, and the scrolling listeners of start and end.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelVerticalView extends View {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AbstractWheelTextAdapter adapter;
	private int current, visibleItems = 5;
	private float lastY, offset;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		if (index == current || index < 0 || adapter != null && index >= adapter.getItemsCount())
			return;
		int old = current;
		current = index;
		invalidate();
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, old, current);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	private float itemHeight() {
		return (float) getHeight() / visibleItems;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		float h = itemHeight();
		paint.setTextSize(h * 0.5f);
		for (int k = -visibleItems / 2; k <= visibleItems / 2; k++) {
			int i = current + k;
			if (i < 0 || i >= adapter.getItemsCount())
				continue;
			paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
			float y = getHeight() / 2f + k * h + offset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(String.valueOf(adapter.getItemText(i)), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null)
			return false;
		float h = itemHeight();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingStarted(this);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += ev.getY() - lastY;
			lastY = ev.getY();
			// dragging down brings the earlier items in
			while (offset > h / 2 && current > 0) {
				offset -= h;
				setCurrentItem(current - 1);
			}
			while (offset < -h / 2 && current < adapter.getItemsCount() - 1) {
				offset += h;
				setCurrentItem(current + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release stops the wheel at once, dropping any part-row offset and reporting that
			// scrolling has finished. In this stub there is no fling or animated snap to a row,
			// unlike the library's wheel, which keeps scrolling and settles before it reports the
			// end.
			offset = 0;
			invalidate();
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingFinished(this);
			break;
		}
		return true;
	}
}
