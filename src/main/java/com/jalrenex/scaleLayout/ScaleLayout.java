/*
 * Lays out adapter-supplied pages end to end, side by side in portrait and stacked top to bottom
 * in landscape, and lets the user drag, fling and pinch-zoom across them while keeping as children
 * only pages near the visible area. Touch events go to the children first, then to a gesture
 * detector whose listener scrolls on drag, starts the OverScroller on fling and resizes every page
 * on pinch. computeScroll then advances the scroller each frame and, through calculateLayout,
 * detaches pages that left the window and attaches at most one neighbouring page per call.
 * Detached pages move through mRecyleViews into the mTempItems pool, from which later pages are
 * rebound by the adapter as convert views. The first measure after an adapter is set, an
 * orientation change or setCurrent rebuilds around mCurItem, and the first layout records the
 * unscaled size that zoom limits and the reported scale are measured against.
 */
package com.jalrenex.scaleLayout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.jalrenex.FroyoGestureDetector;
import com.jalrenex.OnGestureListener;
import com.jalrenex.dragment.AbsScaleLayoutObservable;
import com.jalrenex.dragment.Observer;
import com.jalrenex.dragment.ScaleLayoutAdapter;

import java.util.ArrayList;

public class ScaleLayout extends FrameLayout {

	private final static String TAG = ScaleLayout.class.getName();
	private static final boolean DEBUG = true;
	private Context context;
	/**
	 * Width of this layout captured on the first layout pass after a rebuild; paired with
	 * mOriginalHeight (the first visible child's measured height) it is the unscaled page size
	 * that zoom limits and getScaleFater are measured against.
	 */
	private int mOriginalWidth;

	private int mOriginalHeight;

	protected ScaleLayoutAdapter mAdapter;

	/**
	 * Pages currently attached as children, each pairing a view with its adapter position.
	 */
	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();

	/**
	 * Detached pages kept for reuse: createNewItem and createNewNextItem take an entry with a
	 * matching position before asking the adapter, otherwise they reuse the first entry's view as
	 * a convert view; confirmCurrentPage also parks prebuilt neighbour pages here.
	 */
	private ArrayList<ItemInfo> mTempItems = new ArrayList<ItemInfo>();

	/**
	 * Staging list of pages to detach; removeRecyleItem empties it into mTempItems after removing
	 * their views.
	 */
	private final ArrayList<ItemInfo> mRecyleViews = new ArrayList<ItemInfo>();

	private FroyoGestureDetector scaleGstureDetector;

	private OnScaleLayoutListener onScaleLayoutlistener;

	/**
	 * Set when a portrait fling starts a page snap, so the following ACTION_UP returns before
	 * starting its own snap; cleared on ACTION_DOWN and when the scroller finishes.
	 */
	private boolean isFling;

	/**
	 * True between onScaleBegin and onScaleEnd; while set, drags are ignored and computeScroll
	 * does no page bookkeeping.
	 */
	public boolean isScaling;

	/**
	 * Adapter page count cached by setAdapter; bounds neighbour creation and the scroll and fling
	 * limits.
	 */
	private int maxCount;

	private OverScroller mScroller;

	/**
	 * Quintic ease-out for the scroller: f(t) = (t-1)^5 + 1, so f(0) = 0, f(1) = 1 and f(0.5) =
	 * 0.96875, covering most of the distance early.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	/**
	 * Adapter position of the current page; the rebuild in onMeasure centres on it and
	 * calculateLayout replaces it with the position of the neighbour it asks for.
	 */
	private int mCurItem = 0;

	/**
	 * When true, the next onMeasure detaches all pages and rebuilds around mCurItem, and the next
	 * onLayout re-records the unscaled size; set initially, on orientation change and by
	 * setCurrent.
	 */
	private boolean mFirstLayout = true;

	/**
	 * Zoom limits as multiples of the unscaled size: up to 2x in portrait, 1.5x in landscape, and
	 * at least 1x in both.
	 */
	private float scaleMaxFactor = 2.0f;

	private float scaleOrienrationMaxFactor = 1.5f;

	private float scaleMinFactor = 1.0f;
	private int screenOrientation;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * When true, dispatchTouchEvent still passes events to children but skips the gesture
	 * detector, long-press, tap and snap handling.
	 */
	private boolean isDsiableScroll;
	private AbsScaleLayoutObservable observable;
	/**
	 * Set by the long-press runnable so the ACTION_UP that ends the press does not also call
	 * performClick.
	 */
	private boolean mHasPerformedLongPress;

	public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();

	}

	public ScaleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public ScaleLayout(Context context) {
		this(context, null);

	}

	/**
	 * Captures the starting orientation so isOrientation can detect changes, and wires the gesture
	 * detector to the inner listener that drives drag, fling and pinch.
	 */
	private void initView() {
		context = getContext();
		screenOrientation = getResources().getConfiguration().orientation;
		scaleGstureDetector = new FroyoGestureDetector(getContext());
		scaleGstureDetector
				.setOnGestureListener(new ScaleOnGestureListener());
		mScroller = new OverScroller(context, sInterpolator);
		observable = new AbsScaleLayoutObservable(this);
	}

	/**
	 * Long-press trigger posted on ACTION_DOWN after the system long-press timeout; moving 20px or
	 * more, a second pointer, cancel or release removes it before it runs.
	 */
	private Runnable action = new Runnable() {

		@Override
		public void run() {
			performLongClick();
			mHasPerformedLongPress = true;
		}
	};

	/**
	 * Measures in up to three passes on a rebuild: the first measures children as they are, the
	 * second measures the freshly added current page so its size is known, and the last
	 * re-measures after setViewParams has given every page explicit size and offset.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs before the rebuild check because on an orientation change it sets mFirstLayout, so
		// the rebuild happens in this same pass.
		boolean isChangedOrientation = isOrientation();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		MeasureSpec.getMode(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (mAdapter != null && mFirstLayout) {
			ItemInfo ii = addNewItem(mCurItem, isChangedOrientation, widthSize,
					heightSize);
			View view = ii.object;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int height = view.getMeasuredHeight();
			int width = view.getMeasuredWidth();
			setViewParams(mCurItem, width, height);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Moves every attached page through the recycle list into the pool before creating the current
	 * page, so the pool can supply its view; afterwards only the current page is attached.
	 */
	private ItemInfo addNewItem(int position, boolean isChangedOrientation,
			int widthSize, int heightSize) {
		mRecyleViews.addAll(mItems);
		removeRecyleItem();
		ItemInfo itemInfo = createNewItem(position, isPortrait(),
				isChangedOrientation, widthSize, heightSize);
		addItem(itemInfo);
		return itemInfo;
	}

	private void addItem(ItemInfo itemInfo) {
		super.addView(itemInfo.object);
		mItems.add(itemInfo);
	}

	/**
	 * Returns an unattached page for position, preferring a pooled page already holding that
	 * position and otherwise rebinding a pooled or new view through the adapter.
	 */
	private ItemInfo createNewItem(int position, boolean isPortrait,
			boolean isChangedOrientation, int widthSize, int heightSize) {
		ItemInfo ii;
		int index = -1;
		index = getItemInfoByPosition(position, index);

		if (index > -1) {
			// A pooled page for the same position keeps its view unchanged unless the orientation
			// changed, in which case the adapter rebinds it with the new orientation and size.
			if (isChangedOrientation) {
				ii = mTempItems.remove(index);
				ii.object = mAdapter.getView(position, ii.object, this,
						isPortrait, widthSize, heightSize);
			} else {
				ii = mTempItems.remove(index);
			}
		} else {
			ii = null;
			if (mTempItems.size() > 0) {
				ii = mTempItems.remove(0);
				// In landscape the remaining pooled pages are dropped once one has been taken.
				if (isPortrait != true) {
					mTempItems.clear();
				}

			}
			if (ii == null) {
				ii = new ItemInfo();
			}
			ii.object = mAdapter.getView(position, ii.object, this, isPortrait,
					widthSize, heightSize);
			ii.position = position;
			Log.i(TAG, "position=" + position);
		}
		return ii;
	}

	/**
	 * Returns the pool index of the last page with the given position, or the supplied default (-1
	 * at every call site) when none matches.
	 */
	private int getItemInfoByPosition(int position, int index) {
		for (int i = 0; i < mTempItems.size(); i++) {
			if (position == mTempItems.get(i).position) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Gives each attached page the measured size and an offset of position times that size along
	 * the paging axis, then scrolls the current page to the view's edge; e.g. width 720 and
	 * mCurItem 3 put that page at left 2160 and scroll to (2160, 0).
	 */
	private void setViewParams(int position, int width, int height) {
		Rect rect = new Rect();
		for (int i = 0; i < mItems.size(); i++) {
			ItemInfo itemInfo = mItems.get(i);
			if (isPortrait()) {
				rect.left = itemInfo.position * width;
				rect.top = 0;
			} else {
				rect.left = 0;
				rect.top = itemInfo.position * height;
			}
			FrameLayout.LayoutParams params = new LayoutParams(width, height);
			params.leftMargin = rect.left;
			params.topMargin = rect.top;
			itemInfo.object.setLayoutParams(params);
		}
		if (isPortrait()) {
			scrollTo(mCurItem * width, 0);
		} else {
			scrollTo(0, mCurItem * height);
		}
	}

	protected boolean isPortrait() {
		return screenOrientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Compares the configuration orientation with the stored one and stores the new value; on a
	 * change it also forces a rebuild, requests layout and reports the current scale to the
	 * observable, so every caller triggers those side effects.
	 */
	private boolean isOrientation() {
		boolean isChanged;
		int orientation = getResources().getConfiguration().orientation;
		if (orientation != screenOrientation) {
			isChanged = true;
		} else
			isChanged = false;
		screenOrientation = orientation;
		if (isChanged) {
			mFirstLayout = true;
			requestLayout();
			observable.onConfigurationChanged(getScaleFater());
		}
		Log.i(TAG, isChanged + " isOrientation");
		return isChanged;
	}

	/**
	 * A null adapter is ignored. The count is read once here, and layout is requested only when it
	 * is positive.
	 */
	public void setAdapter(ScaleLayoutAdapter adapter) {
		if (adapter != null) {
			mAdapter = adapter;
			maxCount = adapter.getCount();
			if (maxCount > 0) {
				requestLayout();
			}
		}
	}

	/**
	 * Places each visible child at its margin offsets, adding padding only along the paging axis
	 * (left in portrait, top in landscape), and on the first pass records this layout's width and
	 * the first visible child's measured height as the unscaled size.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int width = r - l;
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			int childLeft = 0;
			int childTop = 0;
			if (child.getVisibility() != GONE) {
				final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child
						.getLayoutParams();
				if (isPortrait()) {
					childLeft = paddingLeft + lp.leftMargin;
					childTop += lp.topMargin;
				} else {
					childTop = paddingTop + lp.topMargin;
					childLeft += lp.leftMargin;
				}
				child.layout(childLeft, childTop, childLeft
						+ child.getMeasuredWidth(), childTop
						+ child.getMeasuredHeight());
				if (mFirstLayout == true) {
					mOriginalWidth = width;
					mOriginalHeight = child.getMeasuredHeight();
					mFirstLayout = false;
				}
			}
		}

	}

	/**
	 * Linear search of the attached pages; returns the last entry whose view is child, or null if
	 * child is not attached.
	 */
	ItemInfo infoForChild(View child) {
		ItemInfo result = null;

		for (int i = 0; i < mItems.size(); i++) {
			ItemInfo ii = mItems.get(i);
			if (child == ii.object) {
				result = ii;
			}
		}

		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first; their result is returned unchanged, and when a child
		// consumed ACTION_UP the tap and snap handling below is skipped.
		boolean isActionUp = super.dispatchTouchEvent(ev);
		Log.i(TAG, "isActionUp:" + isActionUp);
		if (!isDsiableScroll) {
			Log.i(TAG, "Runtime childcount is" + getChildCount());
			// The detector is fed before the switch, so if it reports a fling while handling this
			// ACTION_UP, isFling is already set when the case below checks it.
			scaleGstureDetector.onTouchEvent(ev);
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isFling = false;
				mHasPerformedLongPress = false;
				mInitialMotionX = ev.getX();
				mInitialMotionY = ev.getY();
				// Stops any running snap or fling so the new touch continues from the current
				// scroll position.
				mScroller.abortAnimation();
				postDelayed(action, ViewConfiguration.getLongPressTimeout());

				break;
			case MotionEvent.ACTION_MOVE:
				// 20px in either axis is the slop that separates a drag from a press, the same
				// threshold as the tap test on release.
				if (Math.abs(ev.getX() - mInitialMotionX) >= 20.0f
						|| Math.abs(ev.getY() - mInitialMotionY) >= 20.0f)
					removeCallbacks(action);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(action);
				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(action);
				if (isFling || isActionUp)
					return isActionUp;
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
				// a release within 20px of the press counts as a tap
				if (Math.abs(mInitialMotionX - mLastMotionX) < 20.0f
						&& Math.abs(mInitialMotionY - mLastMotionY) < 20.0f) {
					removeCallbacks(action);
					if (mHasPerformedLongPress != true) {
						performClick();
					}
					break;
				}
				// Only portrait snaps on release: the scroller runs from the current scrollX to
				// the edge chosen by caculateScrollTargetLocation, and invalidate lets
				// computeScroll step it.
				if (isPortrait()) {
					Log.i(TAG, "TOUCH ACTION_UP");
					int sx = getScrollX();
					int sy = getScrollY();
					int maxX = caculateScrollTargetLocation();
					int dx = maxX - sx;
					mScroller.startScroll(sx, sy, dx, 0);
					invalidate();
				}
				// Tells the observable that scrolling changed, with the current scale;
				// computeScroll sends false once the scroller finishes. A tap breaks out above
				// without this call.
				observable.setChanged(true, getScaleFater());
				break;
			}

		}
		return isActionUp;
	}

	/**
	 * Current page width over the unscaled width; e.g. pages 1080 wide with mOriginalWidth 720
	 * give 1.5.
	 */
	private float getScaleFater() {
		return getChildWidth() * 1.0f / mOriginalWidth;
	}

	/**
	 * nMin is the smallest page start and width the last child's width, so nMin + width is the
	 * right edge of the leftmost page; the visible rect is in scrolled coordinates, its left equal
	 * to scrollX. With 720-wide pages at 0 and 720 and a 720-wide view: scrollX 300 gives midpoint
	 * 660 < 720 < 1020, target 0; scrollX 400 gives midpoint 760 > 720, target 720.
	 */
	private int caculateScrollTargetLocation() {
		int width = 0;
		int nMin = Integer.MAX_VALUE;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			Rect pageFrame = getPageFrame(i);
			nMin = makeMinOffset(pageFrame, nMin);
			width = pageFrame.right - pageFrame.left;
		}
		int result = nMin + width;
		Rect windowRect = getWindowRect();
		int visibleWidth = windowRect.right - windowRect.left;
		// snap to whichever page covers more than half of the visible area
		if (result > windowRect.left + visibleWidth / 2) {
			if (result < windowRect.right) {
				result = nMin + (width - visibleWidth);
			} else {
				// The leftmost page reaches past the window's right edge, so the target is the
				// current scroll position.
				result = windowRect.left;
			}
		} else
			result = nMin + width;
		return result;
	}

	public boolean isDsiableScroll() {
		return isDsiableScroll;
	}

	public void setDsiableScroll(boolean isDsiableScroll) {
		this.isDsiableScroll = isDsiableScroll;
	}

	private Rect getWindowRect() {
		Rect r = new Rect();
		getLocalVisibleRect(r);
		return r;
	}

	/**
	 * Portrait pages may grow to 2x the unscaled size and landscape pages to 1.5x; e.g. an
	 * unscaled width of 720 allows 1440 in portrait and 1080 in landscape.
	 */
	private int getMaxLimitWidth() {
		return (isPortrait() ? (int) (mOriginalWidth * scaleMaxFactor)
				: (int) (mOriginalWidth * scaleOrienrationMaxFactor));
	}

	private int getMinLimitWidth() {
		return (int) (mOriginalWidth * scaleMinFactor);
	}

	private int getMaxLimitHeight() {
		return (isPortrait() ? (int) (mOriginalHeight * scaleMaxFactor)
				: (int) (mOriginalHeight * scaleOrienrationMaxFactor));
	}

	private int getMinLimitHeight() {
		return (int) (mOriginalHeight * scaleMinFactor);
	}

	/**
	 * Runs on every draw, so the page bookkeeping in calculateLayout happens each frame, not only
	 * while the scroller is moving.
	 */
	@Override
	public void computeScroll() {
		// Skipped on an orientation change (isOrientation has already requested a rebuild), with
		// no adapter, and mid-pinch while page sizes are changing.
		if (isOrientation() == true || mAdapter == null || isScaling) {
			return;
		}
		calculateLayout();
		Log.i(TAG, "computeScroll");
		// postInvalidate requests another frame, which calls computeScroll again until the
		// scroller reports it is finished.
		if (!mScroller.isFinished()) {
			if (mScroller.computeScrollOffset()) {
				if (isPortrait()) {
					scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				} else {
					scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				}
				postInvalidate();

			}
		}
		// Also reached on frames with no scroll, so the observable receives false with the current
		// scale on each such frame.
		if (mScroller.isFinished()) {
			observable.setChanged(false, getScaleFater());
			isFling = false;
			Log.i(TAG, "CurrX:" + mScroller.getCurrX() + " position"
					+ mCurItem);
		}

	}

	/**
	 * Widens a [nMin, nMax) range over the children in child order until it contains sx, then
	 * returns its start if the fling began to the right of the initial press and its end
	 * otherwise. With 720-wide pages at 0 and 720 in that order and sx 900, the range grows to [0,
	 * 1440) and the result is 0 or 1440.
	 */
	private int calculateScrollXOffset(float startX, int sx) {
		final int count = getChildCount();
		int nMin = Integer.MAX_VALUE;
		int nMax = 0;
		for (int i = 0; i < count; i++) {
			Rect pageFrame = getPageFrame(i);
			nMin = makeMinOffset(pageFrame, nMin);
			int pageWidth = pageFrame.right - pageFrame.left;
			nMax = makeMaxOffset(pageFrame, nMax);
			if (sx >= nMin && sx < nMax) {
				break;
			}
		}
		if (mInitialMotionX < startX) {
			return nMin;
		} else {
			return nMax;
		}
	}

	/**
	 * Smallest page start along the paging axis: left in portrait, top in landscape.
	 */
	private int makeMinOffset(Rect pageFrame, int nMin) {
		if (isPortrait()) {
			if (pageFrame.left < nMin) {
				nMin = pageFrame.left;
			}
		} else {
			if (pageFrame.top < nMin) {
				nMin = pageFrame.top;
			}

		}
		return nMin;
	}

	/**
	 * Largest page end along the paging axis: right in portrait, bottom in landscape.
	 */
	private int makeMaxOffset(Rect pageFrame, int nMax) {
		if (isPortrait()) {
			if (pageFrame.right > nMax) {
				nMax = pageFrame.right;
			}
		} else {
			if (pageFrame.bottom > nMax) {
				nMax = pageFrame.bottom;
			}

		}
		return nMax;
	}

	/**
	 * Matches the attached pages to the visible window: it measures the union of page frames
	 * before detaching anything, marks pages outside the window, adds at most one neighbour flush
	 * against that union, and only then detaches the marked pages, so their views are not yet in
	 * the pool when the neighbour is created.
	 */
	private void calculateLayout() {
		long start = System.currentTimeMillis();
		for (int i = 0; i < mItems.size(); i++) {
			LayoutParams lp = (FrameLayout.LayoutParams) mItems.get(i).object
					.getLayoutParams();
			Log.i(TAG, "Item is start" + mItems.get(i).position
					+ " layoutparams l:" + lp.leftMargin + " t:" + lp.topMargin
					+ " r:" + lp.rightMargin + " b:" + lp.bottomMargin + " w:"
					+ lp.width + " h:" + lp.height);
			Log.i(TAG, "Item is scrollx" + getScrollX() + " current item"
					+ mCurItem);
		}

		Rect windowRect = getWindowRect();
		Rect allChildRect = getAllChildRect();
		// Gaps wider than one page fill over several frames, since each call adds at most one
		// page.
		AddViewState state = getAddViewState(windowRect, allChildRect);
		removeOutExpect();
		Log.i(TAG, "After remove view,view count" + getChildCount());
		int position = mCurItem;
		switch (state) {
		case NEXT:
			position = addNextView(allChildRect);
			break;
		case LAST:
			position = addLastView(allChildRect);
			Log.i(TAG, "add last " + position);
			break;
		}
		removeRecyleItem();
		// The returned position becomes the current page; for NONE it is mCurItem, so nothing
		// changes.
		confirmCurrentPage(position);
		long end = System.currentTimeMillis();
		Log.i(TAG, "calculate time is " + (end - start));
		for (int i = 0; i < mItems.size(); i++) {
			LayoutParams lp = (FrameLayout.LayoutParams) mItems.get(i).object
					.getLayoutParams();
			Log.i(TAG, "Item is end" + mItems.get(i).position
					+ " layoutparams l:" + lp.leftMargin + " t:" + lp.topMargin
					+ " r:" + lp.rightMargin + " b:" + lp.bottomMargin + " w:"
					+ lp.width + " h:" + lp.height);
			Log.i(TAG, "Item is scrollx" + getScrollX() + " current item"
					+ mCurItem);
		}

	}

	/**
	 * On a page change in portrait, prebuilds the pages on either side into the pool so a later
	 * createNewItem finds them by position and skips the adapter. onScaleLayoutlistener is
	 * dereferenced here, so it has to be set before the current page can change.
	 */
	private void confirmCurrentPage(int position) {
		if (mCurItem != position) {
			mCurItem = position;
			if (isPortrait()) {
				ItemInfo next = position + 1 < maxCount ? createNewNextItem(
						position + 1, isPortrait(), false) : null;
				ItemInfo last = position > 0 ? createNewNextItem(position - 1,
						isPortrait(), false) : null;
				if (next != null)
					mTempItems.add(next);
				if (last != null)
					mTempItems.add(last);
			}
			Log.i(TAG, "new position " + mCurItem);
			Log.i(TAG, "mTempItems size  " + mTempItems.size());
			onScaleLayoutlistener.onPageChange(mCurItem, getChildWidth(),
					getChildHeight());
		}

	}

	/**
	 * Same lookup as createNewItem without the orientation and landscape handling; new pages are
	 * bound at this view's current size, and a pooled page with the wanted position is returned
	 * without rebinding.
	 */
	private ItemInfo createNewNextItem(int position, boolean isPortrait,
			boolean isChangedOrientation) {
		ItemInfo ii;
		int index = -1;
		index = getItemInfoByPosition(position, index);

		if (index > -1) {
			ii = mTempItems.remove(index);
		} else {
			ii = null;
			if (mTempItems.size() > 0)
				ii = mTempItems.remove(0);

			if (ii == null) {
				ii = new ItemInfo();
			}
			ii.object = mAdapter.getView(position, ii.object, this, isPortrait,
					getWidth(), getHeight());
			ii.position = position;
			Log.i(TAG, "position=" + position);
		}
		return ii;
	}

	@Deprecated
	@SuppressWarnings("unused")
	private int getCurrentNextPage() {
		int curr = Integer.MAX_VALUE;
		for (int i = 0; i < mItems.size(); i++) {
			if (curr > mItems.get(i).position) {
				curr = mItems.get(i).position;
			}
		}
		return curr;
	}

	@Deprecated
	@SuppressWarnings("unused")
	private int getCurrentLastPage() {
		int curr = Integer.MIN_VALUE;
		for (int i = 0; i < mItems.size(); i++) {
			if (curr < mItems.get(i).position) {
				curr = mItems.get(i).position;
			}
		}
		return curr;
	}

	/**
	 * Only marks pages whose layout-param frame misses the visible rect; their views stay attached
	 * until removeRecyleItem runs.
	 */
	private void removeOutExpect() {
		for (int i = 0; i < getChildCount(); i++) {
			Rect pageFrame = getPageFrame(i);
			if (!intersect(getWindowRect(), pageFrame)) {
				ItemInfo itemInfo = infoForChild(getChildAt(i));
				mRecyleViews.add(itemInfo);
			}
		}
	}

	/**
	 * Detaches each staged page and moves it into the pool, then empties the staging list.
	 */
	private void removeRecyleItem() {
		for (int i = 0; i < mRecyleViews.size(); i++) {
			removeItem(i);
			mTempItems.add(mRecyleViews.get(i));
		}
		mRecyleViews.clear();
	}

	private void removeItem(int i) {
		super.removeView(mRecyleViews.get(i).object);
		mItems.remove(mRecyleViews.get(i));
	}

	/**
	 * Strict comparisons, so frames that only share an edge do not intersect: a page at [0, 720)
	 * and a window starting at 720 count as apart, and that page is recycled.
	 */
	public boolean intersect(Rect windowRect, Rect pageFrame) {
		return (windowRect.left < pageFrame.right
				&& pageFrame.left < windowRect.right
				&& windowRect.top < pageFrame.bottom && pageFrame.top < windowRect.bottom);
	}

	/**
	 * Creates the page before the lowest attached position and places it one page length before
	 * the union's start; with the lowest at 0 no page is added and -1 is returned.
	 */
	private int addLastView(Rect allChildRect) {
		ItemInfo itemInfo;
		int newPosition = getMinPostion() - 1;
		if (newPosition > -1) {
			itemInfo = createNewItem(newPosition, isPortrait(), false,
					getWidth(), getHeight());
			setLastParmas(itemInfo, allChildRect);
			addItem(itemInfo);
			LayoutParams lp = (FrameLayout.LayoutParams) itemInfo.object
					.getLayoutParams();
			Log.i(TAG, "Item is addLast " + newPosition + " layoutparams l:"
					+ lp.leftMargin + " t:" + lp.topMargin + " r:"
					+ lp.rightMargin + " b:" + lp.bottomMargin + " w:"
					+ lp.width + " h:" + lp.height);
			Log.i(TAG, "Item is scrollx" + getScrollX() + " current item"
					+ mCurItem);
		}
		return newPosition;

	}

	private void setLastParmas(ItemInfo itemInfo, Rect allChildRect) {
		if (isPortrait()) {
			setParams(itemInfo.object, getChildWidth(), getChildHeight(),
					allChildRect.left - getChildWidth(), allChildRect.top);
		} else {
			setParams(itemInfo.object, getChildWidth(), getChildHeight(),
					allChildRect.left, allChildRect.top - getChildHeight());
		}
		Log.i(TAG, "last position is allChildRect" + allChildRect.left);
	}

	/**
	 * Creates the page after the highest attached position and places it at the union's end; when
	 * that position reaches maxCount no page is added.
	 */
	private int addNextView(Rect allChildRect) {
		ItemInfo itemInfo;
		int newPosition = getMaxPostion() + 1;
		if (newPosition < maxCount) {
			itemInfo = createNewItem(newPosition, isPortrait(), false,
					getWidth(), getHeight());
			setNextParmas(itemInfo, allChildRect);
			addItem(itemInfo);
		}
		return newPosition;

	}

	private int getMaxPostion() {
		int max = 0;
		for (int i = 0; i < mItems.size(); i++) {
			if (max < mItems.get(i).position) {
				max = mItems.get(i).position;
			}
		}
		return max;
	}

	private int getMinPostion() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < mItems.size(); i++) {
			if (min > mItems.get(i).position) {
				min = mItems.get(i).position;
			}
		}
		return min;
	}

	private void setNextParmas(ItemInfo itemInfo, Rect maxFrame) {
		if (isPortrait()) {
			setParams(itemInfo.object, getChildWidth(), getChildHeight(),
					maxFrame.right, maxFrame.top);
		} else {
			setParams(itemInfo.object, getChildWidth(), getChildHeight(),
					maxFrame.left, maxFrame.bottom);
		}
	}

	/**
	 * Builds fresh params with explicit pixel size and margins; getPageFrame reads these back, so
	 * frames reflect them before the next layout pass.
	 */
	private void setParams(View view, int width, int height, int l, int t) {
		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = l;
		params.topMargin = t;
		params.width = width;
		params.height = height;
		Log.i(TAG, "set params left:" + l + " top:" + t + " width:" + width
				+ " height:" + height);
		view.setLayoutParams(params);
	}

	enum AddViewState {
		NONE, LAST, NEXT
	};

	/**
	 * Asks for a page only when the union does not cover the window; if both ends are exposed,
	 * LAST wins because it is checked second.
	 */
	private AddViewState getAddViewState(Rect windowRect,
			Rect allChildRect) {
		AddViewState state = AddViewState.NONE;
		if (!allChildRect.contains(windowRect)) {
			if (isNeedNextPage(windowRect, allChildRect)) {
				state = AddViewState.NEXT;
			}
			if (isNeedPrevPage(windowRect, allChildRect)) {
				state = AddViewState.LAST;
			}
		}
		return state;
	}

	private boolean isNeedNextPage(Rect windowRect, Rect allChildRect) {
		boolean result = false;
		if (isPortrait()) {
			if (windowRect.right > allChildRect.right) {
				result = true;
			}
		} else {
			if (windowRect.bottom > allChildRect.bottom) {
				result = true;
			}
		}
		return result;
	}

	private boolean isNeedPrevPage(Rect windowRect, Rect allChildRect) {
		boolean result = false;
		Log.i(TAG,
				"WINDWORECT " + windowRect.toString() + " allChildRect"
						+ allChildRect.toString());
		if (isPortrait()) {
			if (windowRect.left < allChildRect.left) {
				result = true;
			}
		} else {
			if (windowRect.top < allChildRect.top) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Union of all child frames; left and top start at Integer.MAX_VALUE so the first frame sets
	 * them, and with no children the rect stays (MAX_VALUE, MAX_VALUE, 0, 0).
	 */
	private Rect getAllChildRect() {
		Rect rect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
		for (int i = 0; i < getChildCount(); i++) {
			Rect pageFrame = getPageFrame(i);
			rect = accumulation(rect, pageFrame);
		}
		return rect;
	}

	private Rect accumulation(Rect rect, Rect pageFrame) {
		if (rect.left > pageFrame.left)
			rect.left = pageFrame.left;
		if (rect.top > pageFrame.top)
			rect.top = pageFrame.top;
		if (rect.right < pageFrame.right)
			rect.right = pageFrame.right;
		if (rect.bottom < pageFrame.bottom)
			rect.bottom = pageFrame.bottom;
		return rect;
	}

	/**
	 * Frame comes from layout params, not the view's laid-out bounds, so width and height must be
	 * pixel sizes, as setParams and setViewParams set them.
	 */
	private Rect getPageFrame(int i) {
		View view = getChildAt(i);
		LayoutParams layoutParams = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		return new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);
	}

	/**
	 * Clamps to zero first, then to the upper bound, so the upper bound wins if it is negative. In
	 * portrait the bound is how far the page overflows the visible height; in landscape it is the
	 * stacked pages' height minus the visible height, e.g. 5 pages of 1000 in a 1200 view allow up
	 * to 3800.
	 */
	public int correctScrollYLimit(int scrollY, int scaleHeight) {
		if (scrollY < 0) {
			scrollY = 0;
		}
		if (isPortrait()) {
			int hoffset = getVerticalOffset();
			if (scrollY > hoffset) {
				scrollY = hoffset;
			}

		} else {

			Rect rect = getWindowRect();
			if (scrollY > maxCount * scaleHeight - (rect.bottom - rect.top)) {
				scrollY = maxCount * scaleHeight - (rect.bottom - rect.top);
			}
		}
		return scrollY;
	}

	/**
	 * Uses the first attached page's laid-out height; with no pages the bound is 0.
	 */
	private int getVerticalOffset() {
		int i = 0;
		if (mItems.size() > 0) {
			ItemInfo ii = mItems.get(0);
			Rect r = getWindowRect();
			i = ii.object.getHeight() - (r.bottom - r.top);
		}
		return i;
	}

	/**
	 * Mirror of correctScrollYLimit: in portrait the bound is the width of maxCount pages minus
	 * the visible width, in landscape the overflow of one page's laid-out width.
	 */
	public int correctScrollXLimit(int scrollX, int scaleWidth) {
		if (scrollX < 0) {
			scrollX = 0;
		}
		if (isPortrait()) {
			Rect rect = getWindowRect();
			if (scrollX > maxCount * scaleWidth - (rect.right - rect.left)) {
				scrollX = maxCount * scaleWidth - (rect.right - rect.left);
			}
		} else {
			int woffset = getHorizontalOffset();
			if (scrollX > woffset) {
				scrollX = woffset;
			}

		}
		return scrollX;
	}

	private int getHorizontalOffset() {
		int i = 0;
		if (mItems.size() > 0) {
			ItemInfo ii = mItems.get(0);
			Rect r = getWindowRect();
			i = ii.object.getWidth() - (r.right - r.left);
		}
		return i;
	}

	/**
	 * Treats all pages as one size: returns the first child's param width at once, otherwise that
	 * of the first pooled page with a view, otherwise the unscaled width.
	 */
	private int getChildWidth() {
		int count = getChildCount();
		Log.i(TAG, "View count is " + count);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			return child.getLayoutParams().width;
		}
		for (int i = 0; i < mTempItems.size(); i++) {
			View child = mTempItems.get(i).object;
			if (child != null) {
				return child.getLayoutParams().width;
			}
		}
		return mOriginalWidth;
	}

	/**
	 * Same fallback order as getChildWidth, for height.
	 */
	private int getChildHeight() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			return child.getLayoutParams().height;
		}
		for (int i = 0; i < mTempItems.size(); i++) {
			View child = mTempItems.get(i).object;
			if (child != null) {
				return child.getLayoutParams().height;
			}
		}
		return mOriginalHeight;
	}

	/**
	 * Receives the detector's drag, fling and pinch callbacks and turns them into scrolls,
	 * scroller runs and page resizing.
	 */
	class ScaleOnGestureListener implements OnGestureListener {

		@Override
		public void onDrag(float dx, float dy) {
			if (isScaling) {
				return;
			}
			float oldScrollX = getScrollX();
			float oldScrollY = getScrollY();
			// Scroll moves opposite to the finger: scrollX 100 and dx 30 give 70, then both axes
			// are clamped to the limits above.
			int scrollX = (int) (oldScrollX - dx);
			int scrollY = (int) (oldScrollY - dy);
			scrollTo(correctScrollXLimit(scrollX, getChildWidth()),
					correctScrollYLimit(scrollY, getChildHeight()));
			Log.i(TAG,
					"SCROLLX "
							+ correctScrollXLimit(scrollX, getChildWidth()));
			Log.i(TAG, "NewScrollX " + getScrollX() + " OldScrollX "
					+ oldScrollX);
			Log.i(TAG, "Current page is" + mCurItem);
		}

		/**
		 * Portrait flings snap to a page edge; landscape flings scroll freely inside the clamp
		 * bounds.
		 */
		@Override
		public void onFling(float startX, float startY, float velocityX,
				float velocityY) {
			int sx = getScrollX();
			int sy = getScrollY();
			Log.i(TAG, "OLDSX " + sx);
			Rect windowRect = getWindowRect();
			if (isPortrait()) {
				// Slower portrait flings start nothing here and leave isFling clear, so the
				// ACTION_UP snap chooses the page.
				if (Math.abs(velocityX) > 1800) {
					int maxX = calculateScrollXOffset(startX, sx);

					// Upper bound keeps the last page's right edge at the view's right edge; the
					// target is then floored at 0.
					int maxLimitX = getChildWidth() * maxCount
							- (windowRect.right - windowRect.left);
					if (maxX > maxLimitX) {
						maxX = maxLimitX;
					}
					if (maxX < 0)
						maxX = 0;
					Log.i(TAG, "TOUCH maxX" + maxX);
					int dx = maxX - sx;
					mScroller.startScroll(sx, sy, dx, 0);
					Log.i(TAG, "SX " + sx + " dx " + dx);
					isFling = true;
				}
			} else {

				// Fling bounds: vertically the stacked pages minus the visible height,
				// horizontally one page width minus the visible width.
				int maxY = getChildHeight() * maxCount
						- (windowRect.bottom - windowRect.top);

				int maxX = getChildWidth() - (windowRect.right - windowRect.left);

				// Vertical velocity is capped to ±22000 before the fling starts.
				if (velocityY > 22000) {
					velocityY = 22000;
				}
				if (velocityY < -22000) {
					velocityY = -22000;
				}
				mScroller.fling(sx, sy, (int) velocityX, (int) velocityY, 0,
						maxX, 0, maxY);
				Log.i(TAG, "TOUCH ONFLING velocityY" + velocityY + " sx:" + sx
						+ " sy:" + sy + " maxX" + maxX + " maxY" + maxY);
			}
			invalidate();

		}

		@Override
		public void onScale(float scaleFactor, float focusX, float focusY) {
			Log.d(TAG, String.format("onDrag:scaleFactor: %.2f dx: %.2f. dy: %.2f", scaleFactor, focusX, focusY));
			int width = getChildWidth();
			int height = getChildHeight();
			Log.d(TAG, String.format("before scale: width: %d. height: %d", width,height));
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			// newFactor is absolute (relative to the unscaled size) while scaleFactor is this
			// step's ratio; sizes use the first, scroll correction the second.
			float newFactor = getScaleFactor(focusX, focusY, scaleFactor);
			Log.i(TAG, "newFactor:" + newFactor);
			int scaleWidth = (int) (mOriginalWidth * newFactor);
			int scaleHeight = (int) (mOriginalHeight * newFactor);
			// When clamped, scaleFactor becomes the actual width ratio, so the scroll correction
			// below matches the size the pages really get.
			if (scaleWidth > getMaxLimitWidth()) {
				scaleWidth = getMaxLimitWidth();
				scaleHeight = getMaxLimitHeight();
				scaleFactor = scaleWidth * 1.0f / width;
			}
			if (scaleWidth < getMinLimitWidth()) {
				scaleWidth = getMinLimitWidth();
				scaleHeight = getMinLimitHeight();
				scaleFactor = scaleWidth * 1.0f / width;
			}
			int count = getChildCount();
			for (int childIndex = 0; childIndex < count; childIndex++) {
				View child = getChildAt(childIndex);
				LayoutParams params = (FrameLayout.LayoutParams) child
						.getLayoutParams();
				// Pages are re-offset along the paging axis to position times the new size so they
				// stay contiguous; the cross-axis margin is multiplied by newFactor.
				params.width = scaleWidth;
				params.height = scaleHeight;
				ItemInfo item = infoForChild(child);
				if (isPortrait()) {
					params.leftMargin = item.position * scaleWidth;
					params.topMargin = (int) (params.topMargin * newFactor);
				} else {
					params.leftMargin = (int) (params.leftMargin * newFactor);
					params.topMargin = item.position * scaleHeight;
				}

				child.setLayoutParams(params);
			}
			Log.i(TAG, "");
			if (isPortrait()) {
				// Example: width 720, scrollX 1000, focusX 200, scaleFactor 1.5 so scaleWidth
				// 1080: current 1, offsetX 480, new scrollX 1080 + 720 - 200 = 1600, keeping the
				// point 480 into page 1 under the finger.
				int current = scrollX / width;
				float offsetX = scrollX - current * width + focusX;
				scrollX = (int) (current * scaleWidth + offsetX * scaleFactor
						- focusX);
				// Cross axis scales about the focus: (scrollY + focusY) * scaleFactor - focusY.
				scrollY = (int) ((scrollY + focusY) * scaleFactor - focusY);
			} else {
				int current = scrollY / height;
				float offsetY = scrollY - current * height + focusY;
				scrollX = (int) ((scrollX + focusX) * scaleFactor - focusX);
				scrollY = (int) (current * scaleHeight + offsetY * scaleFactor
						- focusY);

			}
			int correctScrollXLimit = correctScrollXLimit(scrollX, scaleWidth);
			scrollTo(correctScrollXLimit,
					correctScrollYLimit(scrollY, scaleHeight));
		}

		/**
		 * top + bottom + H reduces to childHeight * scaleFactor (childWidth in landscape), so the
		 * result is that scaled size over the visible size H. If the unscaled page fills the view
		 * this is the current zoom times scaleFactor; e.g. a 1200 page in a 1200 view with
		 * scaleFactor 1.1 gives 1.1.
		 */
		private float getScaleFactor(float focusX, float focusY,
				float scaleFactor) {
			Rect windowRect = getWindowRect();
			if (isPortrait()) {
				float top = (getScrollY() + focusY) * scaleFactor - focusY;
				float bottom = (getChildHeight() - getScrollY() - focusY)
						* scaleFactor
						- (windowRect.bottom - windowRect.top - focusY);
				return ((top + bottom + windowRect.bottom - windowRect.top) / (windowRect.bottom - windowRect.top));
			} else {
				float left = (getScrollX() + focusX) * scaleFactor - focusX;
				float right = (getChildWidth() - getScrollX() - focusX)
						* scaleFactor
						- (windowRect.right - windowRect.left - focusX);
				return ((left + right + windowRect.right - windowRect.left) / (windowRect.right - windowRect.left));
			}
		}

		@Override
		public void onScaleBegin() {
			isScaling = true;

		}

		@Override
		public void onScaleEnd() {
			// Clearing the flag lets computeScroll resume page bookkeeping; the final scale then
			// goes to the observable.
			isScaling = false;
			observable.setChanged(true, getScaleFater());
		}

	}

	public OnScaleLayoutListener getOnScaleLayoutlistener() {
		return onScaleLayoutlistener;
	}

	public void setOnScaleLayoutlistener(
			OnScaleLayoutListener onScaleLayoutlistener) {
		this.onScaleLayoutlistener = onScaleLayoutlistener;
	}

	public static interface OnScaleLayoutListener {
		public void onPageChange(int current, int width, int height);

	}

	/**
	 * Needs an adapter; clamps to [0, count - 1], e.g. 7 with 5 pages becomes 4, and the next
	 * measure rebuilds around that page.
	 */
	public void setCurrent(int current) {
		if (current < 0) {
			current = 0;
		} else if (current >= mAdapter.getCount()) {
			current = mAdapter.getCount() - 1;
		}
		mCurItem = current;
		mFirstLayout = true;
		requestLayout();
	}

	public int getCurrent() {
		return mCurItem;
	}

	/**
	 * Pairs an attached or pooled page view with its adapter position.
	 */
	protected static class ItemInfo {
		View object;
		int position;
	}

	public void addObserver(Observer observer) {
		observable.addObserver(observer);
	}

	public void deleteObserver(Observer observer) {
		observable.removeObserver(observer);
	}

	public void deleteObservers() {
		observable.deleteObservers();
	}

	/**
	 * Clearing mAdapter makes computeScroll return early; observers are notified before being
	 * removed.
	 */
	public void destory() {
		mAdapter = null;
		removeAllViews();
		mItems.clear();
		mTempItems.clear();
		mRecyleViews.clear();
		observable.notifyObserversToDestory(null);
		deleteObservers();
	}

}
