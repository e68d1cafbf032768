/*
 * Pull-to-refresh container: the wrapped view fills this group, and the header and footer
 * LoadingLayouts sit just outside its top and bottom edges. They are revealed by scrolling this
 * group itself. Touch handling picks a pull direction once the finger passes touch slop and the
 * subclass's edge check agrees, then tracks pullMode and refreshing and switches the layout's
 * labels. While refreshing, no new pull can start until onRefreshComplete resets the scroll and
 * both layouts. Subclasses supply the view and the two edge checks.
 */
package com.dravavex.common;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds a refreshable view T with a loading layout above it and one below it, both laid out
 * outside the visible area. Pulling down at the start of T or up at its end scrolls one of them
 * in; letting go once it is fully shown calls OnRefreshListener2. onRefreshComplete scrolls back.
 */
public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The pullMode values; 0 means no pull is under way.
	 */
	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	protected T mRefreshableView;
	private LoadingLayout header;
	private LoadingLayout footer;
	private OnRefreshListener2<T> listener;
	/**
	 * The finger must travel more than this many pixels before a pull is recognised.
	 */
	private int touchSlop;
	/**
	 * The Y of the last ACTION_DOWN; the pull distance is measured from here, so it includes the
	 * slop already travelled.
	 */
	private float downY;
	private int pullMode;
	/**
	 * Set when the finger is released past the threshold, and cleared only by onRefreshComplete;
	 * while it is set, startPull never picks a mode.
	 */
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// This is called from the superclass constructor, so a subclass's own instance fields are
		// not yet initialised when createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		header = new LoadingLayout(context, false);
		footer = new LoadingLayout(context, true);
		addView(mRefreshableView);
		addView(header);
		addView(footer);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/**
	 * 刷新完成，收起头部或底部
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		pullMode = 0;
		// Scrolling back to 0 moves the header above the top edge and the footer below the bottom
		// edge, out of sight again.
		scrollTo(0, 0);
		header.reset();
		footer.reset();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This group takes exactly the refreshable view's size; the header and footer add nothing
		// to it.
		mRefreshableView.measure(widthMeasureSpec, heightMeasureSpec);
		int width = mRefreshableView.getMeasuredWidth();
		setMeasuredDimension(width, mRefreshableView.getMeasuredHeight());
		int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// An UNSPECIFIED height lets each loading layout take its natural height, and that height
		// is the pull threshold used in onTouchEvent.
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(w, h);
		footer.measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		mRefreshableView.layout(0, 0, w, h);
		// A header 80 px tall is laid out from -80 to 0, so a scrollY of -80 shows it fully.
		header.layout(0, -header.getMeasuredHeight(), w, 0);
		// The footer lies below the bottom edge and is fully shown at a scrollY equal to its
		// height.
		footer.layout(0, h, w, h + footer.getMeasuredHeight());
	}

	/**
	 * Once a mode is set it stays until reset, so later calls simply return true. For example,
	 * with a slop of 8, moving down 10 px while the view is at its start gives PULL_START, moving
	 * up 10 px at its end gives PULL_END, and anything within 8 px picks nothing.
	 */
	private boolean startPull(float y) {
		if (!refreshing) {
			float dy = y - downY;
			if (dy > touchSlop && isReadyForPullStart()) {
				pullMode = PULL_START;
			} else if (dy < -touchSlop && isReadyForPullEnd()) {
				pullMode = PULL_END;
			}
		}
		return pullMode != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// ACTION_DOWN is never intercepted, so the child still gets taps and its own scrolling.
		// Once a pull starts, MOVE is intercepted and the rest of the gesture comes to
		// onTouchEvent.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullMode = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			return pullMode != 0 || startPull(ev.getY());
		}
		return pullMode != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true on ACTION_DOWN keeps this view receiving the gesture when no child
		// consumed it.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullMode = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullMode == 0 && !startPull(ev.getY())) {
				return true;
			}
			// Finger travel is halved as resistance. For example, with downY at 100 and the finger
			// at 260, y = round(-160 / 2) = -80, which shows 80 px of the header.
			int y = Math.round((downY - ev.getY()) / 2);
			// Clamped so that moving back past the start point never reveals the other layout.
			y = pullMode == PULL_START ? Math.min(y, 0) : Math.max(y, 0);
			scrollTo(0, y);
			LoadingLayout l = pullMode == PULL_START ? header : footer;
			// The label and arrow switch to release once the layout is fully in view.
			l.pull(Math.abs(y) >= l.getHeight());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullMode == 0) {
				return true;
			}
			int mode = pullMode;
			l = mode == PULL_START ? header : footer;
			pullMode = 0;
			// Only ACTION_UP with the layout fully revealed starts a refresh; ACTION_CANCEL or a
			// short pull snaps back.
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= l.getHeight()) {
				refreshing = true;
				l.refreshing();
				// Holds the layout at exactly its height during the refresh, even if the finger
				// pulled it further.
				scrollTo(0, mode == PULL_START ? -l.getHeight() : l.getHeight());
				// With no listener set, the view stays in the refreshing state until
				// onRefreshComplete is called.
				if (listener != null) {
					if (mode == PULL_START) {
						listener.onPullDownToRefresh(this);
					} else {
						listener.onPullUpToRefresh(this);
					}
				}
			} else {
				// Resets the scroll and both layouts; refreshing is already false here.
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}

	/**
	 * 头部/底部的加载布局 (R.layout.pull_to_refresh_header_vertical)
	 */
	static class LoadingLayout extends FrameLayout implements ILoadingLayout {

		/**
		 * Marks the footer: this flag chooses the bottom labels and adds 180 degrees to the arrow.
		 */
		private final boolean end;
		private final ImageView image;
		private final ProgressBar progress;
		private final TextView text;
		private final TextView subText;
		private CharSequence pullLabel;
		private CharSequence releaseLabel;
		private CharSequence refreshingLabel;

		LoadingLayout(Context context, boolean end) {
			super(context);
			this.end = end;
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
			image = (ImageView) findViewById(R.id.pull_to_refresh_image);
			progress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
			text = (TextView) findViewById(R.id.pull_to_refresh_text);
			subText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
			setPullLabel(context.getString(end ? R.string.pull_to_refresh_from_bottom_pull_label
					: R.string.pull_to_refresh_pull_label));
			setReleaseLabel(context.getString(end ? R.string.pull_to_refresh_from_bottom_release_label
					: R.string.pull_to_refresh_release_label));
			setRefreshingLabel(context.getString(end ? R.string.pull_to_refresh_from_bottom_refreshing_label
					: R.string.pull_to_refresh_refreshing_label));
			reset();
		}

		void pull(boolean release) {
			text.setText(release ? releaseLabel : pullLabel);
			// The header's arrow is at 0 while pulling and 180 at release; the footer's is at 180
			// while pulling and 360, the same as 0, at release.
			image.setRotation((end ? 180 : 0) + (release ? 180 : 0));
		}

		void refreshing() {
			image.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			text.setText(refreshingLabel);
		}

		/**
		 * Also called from the constructor once the child views are found, so a new layout starts
		 * with the arrow showing and the pull label set.
		 */
		void reset() {
			progress.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			pull(false);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			subText.setText(label);
			// A null or empty label hides the sub text.
			subText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		public void setLoadingDrawable(Drawable drawable) {
			image.setImageDrawable(drawable);
		}

		/**
		 * The label setters only store their text; it appears on the next pull or refreshing call.
		 */
		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
		}

		public void setTextTypeface(Typeface tf) {
			text.setTypeface(tf);
		}
	}
}
