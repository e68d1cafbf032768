/*
 * Drives one drag through the states idle (0), PULL, RELEASE and REFRESHING. dispatchTouchEvent
 * records the down position, onTouchEvent turns the later vertical distance into header padding
 * and state, and onRefreshComplete resets both. While REFRESHING, every touch goes straight to the
 * list.
 */
package com.jalrenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrenex.R;

/**
 * ListView with a pull-to-refresh header (R.layout.pull_to_refresh_header). The header is hidden
 * by a negative top padding; pulling the list down from its top shows it, and letting go once it is
 * fully out calls OnRefreshListener.onRefresh. onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * State 0 means idle with the header hidden; only onRefreshComplete sets it.
	 */
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private ImageView image;
	private ProgressBar progress;
	private TextView text;
	private int headerHeight;
	private int headerTop;
	private int state;
	private int touchSlop;
	private float downY;
	private OnRefreshListener listener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		image = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// The layout's own top padding; hiding and showing are offsets from it.
		headerTop = header.getPaddingTop();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The header is measured once with unspecified specs because it is not laid out yet, and
		// headerHeight stays fixed afterwards.
		header.measure(unspecified, unspecified);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		onRefreshComplete();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 刷新完成，隐藏头部
	 */
	public void onRefreshComplete() {
		state = 0;
		setHeaderTop(headerTop - headerHeight);
		progress.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
		image.setRotation(0);
		text.setText(R.string.pull_to_refresh_pull_label);
	}

	private void setHeaderTop(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
				header.getPaddingBottom());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here because dispatchTouchEvent sees the down even when a child row
			// consumes it, and onTouchEvent then never does.
			downY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		// The int cast applies to the distance before halving, so the header follows at half
		// speed: a 121.7 px drag gives 121/2, a pull of 60.
		int pull = (int) (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (state == 0) {
				// The full distance must pass the touch slop and the first row must be showing;
				// otherwise the list scrolls normally.
				if (pull * 2 <= touchSlop || getFirstVisiblePosition() != 0) {
					break;
				}
				// The list stops its own scroll or click; the rest of the gesture pulls the header.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			// Dragging back above the start clamps to 0, so the header never hides further than
			// its resting offset.
			pull = Math.max(pull, 0);
			setHeaderTop(headerTop - headerHeight + pull);
			// With a header 80 px tall, a pull of 80 gives RELEASE and 79 gives PULL. The label
			// and arrow change only when the state switches.
			int newState = pull >= headerHeight ? RELEASE : PULL;
			if (newState != state) {
				state = newState;
				text.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				image.setRotation(state == RELEASE ? 180 : 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == 0) {
				break;
			}
			// Only ACTION_UP in RELEASE starts a refresh. An up while still pulling, or any
			// cancel, hides the header again.
			if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				state = REFRESHING;
				// The header stays fully shown until the caller calls onRefreshComplete; with no
				// listener it stays there.
				setHeaderTop(headerTop);
				image.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				text.setText(R.string.pull_to_refresh_refreshing_label);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
