/*
 * Shows adapter-supplied pages in a scrollable, pinch-zoomable strip. Pages sit side by side
 * horizontally in portrait and stacked vertically in landscape, and only pages that overlap the
 * visible area are kept as children. Touch events go to a FroyoGestureDetector whose listener
 * scales every page and drags or flings the scroll position, while an OverScroller animates flings
 * and snaps. After each drag and on each computeScroll, calculateLayout adds the neighbour page
 * the window reaches into, detaches pages that left it, pools their ItemInfo so the adapter can
 * reuse their views, and updates the current page. The first measure with an adapter builds page
 * 0, setCurrent or a rotation rebuilds around the current page, and registered observers hear the
 * scale factor after drags, releases and finished flings.
 */
package com.jalrenex.dragment;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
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

import java.util.ArrayList;

public abstract class AbsScaleLayout extends FrameLayout {

	private static final String TAG = AbsScaleLayout.class.getName();
	private static final boolean DEBUG = true;

	/**
	 * Quintic ease-out, f(t) = (t-1)^5 + 1: it runs from 0 at t=0 to 1 at t=1 and covers most of
	 * the distance early; at t=0.5 it gives 1 - 0.03125 = 0.96875.
	 */
	private final static Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};
	Context context;
	private FroyoGestureDetector scaleGstureDetector;

	/**
	 * Attached pages in the same order as the children: every add appends to both lists and
	 * removeItemInfoAndView drops from both, so index i here matches getChildAt(i), which several
	 * loops rely on.
	 */
	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	/**
	 * Views queued for detachment; filled by calculateLayout and calculateRoateLayout and emptied
	 * by removeView().
	 */
	private final ArrayList<View> mRecyleViews = new ArrayList<View>();
	/**
	 * Pool of ItemInfo from detached pages; addNewView takes the oldest one and hands its view to
	 * the adapter for reuse.
	 */
	private ArrayList<ItemInfo> mTempItems = new ArrayList<ItemInfo>();

	/**
	 * Zoom bounds as multiples of the baseline page size held in mOriginalWidth and
	 * mOriginalHeight.
	 */
	private float scaleMaxFactor = 2f;
	private float scaleMaxLandscapeFactor = 1.5f;
	private float scaleMinFactor = 1f;
	private int screenOrientation;
	/**
	 * Baseline (1x) size, captured on the first layout pass after construction or after a
	 * rotation; scale limits and getScaleFater are computed from it.
	 */
	private int mOriginalWidth;
	private int mOriginalHeight;

	private boolean mFirstLayout = true;
	private OverScroller mScroller;
	public boolean isScaling;
	protected ScaleLayoutAdapter mAdapter;
	ScaleObserver mScaleObserver;
	/**
	 * Set by setCurrent so the next onMeasure rebuilds the pages around mCurItem.
	 */
	private boolean isCurrentChanged;

	private int mCurItem = 0;
	/**
	 * Adapter count read once in setAdapter; bounds new page positions and fling extents.
	 */
	private int maxCount = 0;
	/**
	 * Scroll bounds along the paging axis, recomputed by remMaxLeft before each drag or scale and
	 * applied only on the first or last page.
	 */
	private int maxScroll = 0;
	private int minScroll = 0;
	/**
	 * True from a portrait fling until its animation finishes; ACTION_UP then skips its own snap,
	 * and computeScroll notifies observers once when it clears.
	 */
	private boolean isFling;
	/**
	 * Lets only the first onMeasure with an adapter build the initial page.
	 */
	private boolean isFirstAddView = true;
	private OnScaleLayoutListener onScaleLayoutlistener;
	private CheckForLongPress action;
	/**
	 * Set by CheckForLongPress so the release of that same gesture does not also fire a click.
	 */
	private boolean mHasPerformedLongPress;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * When true, dispatchTouchEvent consumes every event without handling it.
	 */
	private boolean isDsiableScroll;
	private AbsScaleLayoutObservable observable;

	public AbsScaleLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsScaleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public AbsScaleLayout(Context context) {
		this(context, null);
	}

	/**
	 * Reads the starting orientation so isOrientation() can detect later rotations, and wires up
	 * the gesture listener, scroller and observable used by the touch path.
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
	 * On the first pass with an adapter, adds page 0, measures once through the superclass to
	 * learn the page size, then positions it; after a rotation or setCurrent, rebuilds around
	 * mCurItem. The closing super.onMeasure measures the container with whatever children now
	 * exist.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;

		if (mAdapter != null && isFirstAddView) {
			ItemInfo ii = addNewItem(0);
			View view = ii.object;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			height = view.getMeasuredHeight();
			width = view.getMeasuredWidth();
			setViewParams(mCurItem, width, height);
			isFirstAddView = false;
		}

		// isOrientation() stores the new orientation as a side effect, so only the first of
		// onMeasure and computeScroll to run after a rotation sees true.
		if (isOrientation() || isCurrentChanged) {
			// Cleared before the rebuild because iniView calls measure on this view, which can
			// re-enter onMeasure; with the flag and orientation already settled, the nested pass
			// skips both rebuild branches.
			isCurrentChanged = false;
			calculateRoateLayout(widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Queues every attached page, detaches them all while pooling their ItemInfo, then builds a
	 * single page at mCurItem.
	 */
	private void calculateRoateLayout(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < mItems.size(); i++) {
			mRecyleViews.add(mItems.get(i).object);
		}
		removeView();
		iniView(mCurItem, widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Adds the page, measures the container so the new child gets a measured size, and places it
	 * with setViewParams, which also scrolls to it.
	 */
	private void iniView(int position, int widthMeasureSpec, int heightMeasureSpec) {
		ItemInfo ii = addNewItem(position);
		View view = ii.object;
		super.measure(widthMeasureSpec, heightMeasureSpec);
		int height = view.getMeasuredHeight();
		int width = view.getMeasuredWidth();
		setViewParams(position, width, height);
	}

	/**
	 * Appends to the children and to mItems together, keeping their indexes aligned.
	 */
	private ItemInfo addNewItem(int i) {
		ItemInfo itemInfo = addNewView(i, isPortrait());
		super.addView(itemInfo.object);
		mItems.add(itemInfo);
		return itemInfo;
	}

	/**
	 * Compares with the last seen orientation and stores the current one; a change also resets
	 * mFirstLayout so the next layout captures a new baseline.
	 */
	private boolean isOrientation() {
		int orientation = getResources().getConfiguration().orientation;
		boolean ori = orientation != screenOrientation;
		screenOrientation = orientation;
		if (ori) {
			mFirstLayout = true;
		}

		Log.i(TAG, ori + " isOrientation");
		return ori;
	}

	/**
	 * Places each attached page at (position + i) page lengths along the paging axis and scrolls
	 * to the first. Example: portrait, position 3, width 1080 gives a left margin of 3240 and
	 * scrollTo(3240, 0).
	 */
	private void setViewParams(int position, int width, int height) {
		int offsetX;
		int offsetY;
		int x = offsetX = 0;
		int y = offsetY = 0;
		Rect rect = new Rect(0, 0, 0, 0);
		for (int i = 0; i < mItems.size(); i++) {
			ItemInfo itemInfo = mItems.get(i);
			if (isPortrait()) {
				rect.left = (position + i) * width;
				rect.right = (position + 1 + i) * width;
				rect.top = 0;
				rect.bottom = height;
			} else {

				rect.left = 0;
				rect.right = width;
				rect.top = (position + i) * height;
				rect.bottom = (position + 1 + i) * height;
			}
			LayoutParams params = new LayoutParams(width, height);
			params.leftMargin = rect.left + offsetX;
			params.topMargin = rect.top + offsetY;
			itemInfo.object.setLayoutParams(params);
			if (i == 0) {
				x = rect.left;
				y = rect.top;
			}

		}

		scrollTo(x, y);
	}

	/**
	 * Positions each child at its margins, adding the left padding in portrait or the top padding
	 * in landscape, and re-measures it exactly at its measured width and its measured height minus
	 * the vertical padding.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int pageWidth = r - l;
		int pageHeight = b - t;
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				ItemInfo ii = infoForChild(child);
				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();
				int childLeft = 0;
				int childTop = 0;
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (isPortrait()) {
					childLeft += paddingLeft + lp.leftMargin;
					childTop += lp.topMargin;
				} else {
					childLeft += lp.leftMargin;
					childTop += paddingTop + lp.topMargin;
				}

				final int widthSpec = MeasureSpec.makeMeasureSpec(width,
						MeasureSpec.EXACTLY);
				final int heightSpec = MeasureSpec.makeMeasureSpec(height
						- paddingTop - paddingBottom, MeasureSpec.EXACTLY);
				child.measure(widthSpec, heightSpec);
				child.layout(childLeft, childTop, childLeft
						+ child.getMeasuredWidth(), childTop
						+ child.getMeasuredHeight());
				// The first visible child laid out after construction or a rotation fixes the
				// baseline: the container width and that child's height.
				if (mFirstLayout) {
					mOriginalWidth = pageWidth;
					mOriginalHeight = height;
					mFirstLayout = false;
				}
			}
			
		}
	}

	/**
	 * Every event returns true and super.dispatchTouchEvent is never called, so children get no
	 * touches through this view; clicks and long clicks are raised on this view itself.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (isDsiableScroll) {
			return result;
		}
		Log.i(TAG, "Runtime childcount is" + getChildCount());
		// Fed before the switch so any flag a listener callback sets during this event, such as
		// isFling in onFling, is already visible to the ACTION_UP branch.
		scaleGstureDetector.onTouchEvent(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isFling = false;
			mHasPerformedLongPress = false;
			mInitialMotionX = ev.getX();
			mInitialMotionY = ev.getY();
			// A new touch stops any running snap or fling where it is.
			mScroller.abortAnimation();

			if (action == null) {
				action = new CheckForLongPress();
			}
			// Posted on every down; cancelled below only when the release is a short movement.
			postDelayed(action, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_UP:
			// A fling already started its own animation, and computeScroll notifies observers when
			// it ends.
			if (isFling) {
				break;
			}

			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();

			// a short movement counts as a click unless a long press already fired
			if (Math.abs(mInitialMotionX - mLastMotionX) < 20
					&& Math.abs(mInitialMotionY - mLastMotionY) < 20) {
				removeCallbacks(action);
				if (!mHasPerformedLongPress) {
					performClick();
				}
				break;
			}

			// A portrait release snaps along the paging axis to the target from
			// caculateScrollPosition; a landscape release keeps its position.
			if (isPortrait()) {
				Log.i(TAG, "TOUCH ACTION_UP");
				int sx = getScrollX();
				int sy = getScrollY();
				int maxX = caculateScrollPosition();
				int dx = maxX - sx;
				mScroller.startScroll(sx, sy, dx, 0);
				invalidate();
			}
			
			// Observers get the current scale with true here, while drags send false.
			observable.setChanged(true, getScaleFater());

			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * Ratio of the first attached page's current width to the baseline width; 2160 over 1080 gives
	 * 2.0.
	 */
	private float getScaleFater() {
		return getClientWidth() * 1.0f / mOriginalWidth;
	}

	/**
	 * Portrait snap target from the leftmost page's right edge E (page width taken from the last
	 * child) and the visible rect. If E is past the window's middle and still inside it, E minus
	 * the window width scrolls back so that page fills the window; if E is past the window's end
	 * the position stays; otherwise E scrolls forward to the next page. With window and pages 1080
	 * wide: scrollX 300 gives 0, scrollX 700 gives 1080.
	 */
	private int caculateScrollPosition() {
		int count = getChildCount();
		int nMin = Integer.MAX_VALUE;
		int width = 0;
		for (int i = 0; i < count; i++) {
			Rect pageFrame = getPageFrame(i);
			nMin = makeMinOffset(pageFrame, nMin);
			width = pageFrame.right - pageFrame.left;
		}

		int result = nMin + width;
		Rect r = getWindowRect();
		int rWidth = r.right - r.left;
		if (result > r.left + rWidth / 2) {
			if(result < r.right){
				result = nMin + width - rWidth;
			} else {
				result = r.left;
			}
		} else{
			result = nMin + width;
		}
		return result;
	}

	/**
	 * Takes the oldest pooled ItemInfo or a new one and lets the adapter fill or replace its view
	 * for this position and orientation. Without an adapter it returns the pooled entry, or null,
	 * unchanged.
	 */
	protected ItemInfo addNewView(int position, boolean isPortrait) {
		ItemInfo ii = null;

		if (mTempItems.size() > 0) {
			ii = mTempItems.remove(0);
		}

		if (mAdapter != null) {

			if (ii == null) {
				ii = new ItemInfo();
			}

			ii.object = mAdapter.getView(position, ii.object, this, isPortrait,
					getWidth(), getHeight());
			ii.position = position;
			if (DEBUG) {
				Log.i(TAG, "position=" + position);
			}
		}

		return ii;
	}

	/**
	 * Pools the entry for reuse by addNewView; null is ignored.
	 */
	protected void removeOldView(ItemInfo ii) {
		if (ii != null) {
			mTempItems.add(ii);
		}
	}

	protected boolean isPortrait() {
		return screenOrientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Scale bounds are the baseline size times a factor, e.g. 1080 * 2 = 2160.
	 */
	private int getMaxLimitWidth() {
		return (int) (mOriginalWidth * scaleMaxFactor);
	}

	private int getMinLimitWidth() {
		return (int) (mOriginalWidth * scaleMinFactor);
	}

	private int getMaxLimitHeight() {
		return (int) (mOriginalHeight * scaleMaxFactor);
	}

	private int getMinLimitHeight() {
		return (int) (mOriginalHeight * scaleMinFactor);
	}

	/**
	 * Runs on each draw pass: syncs attached pages with the current scroll, then advances the
	 * scroller and keeps redrawing until it finishes. A rotation seen here skips the frame.
	 */
	@Override
	public void computeScroll() {
		if (isOrientation()) {
			return;
		}

		calculateLayout();
		Log.i(TAG, "computeScroll");
		if (!mScroller.isFinished()) {
			if (mScroller.computeScrollOffset()) {
				if (isPortrait()) {
					scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				} else {
					scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				}
				Log.i(TAG, "CurrY:" + mScroller.getCurrY());
				postInvalidate();
			}
		}
		// When a portrait fling's animation ends, observers get the final scale once.
		if (mScroller.isFinished()) {
			if (isFling) {
				observable.setChanged(true, getScaleFater());
				isFling = false;
			}

		}

	}

	/**
	 * Portrait: x is the paging axis, clamped to minScroll only on the first page and to maxScroll
	 * only on the last. Landscape: x is the cross axis, clamped from 0 to the page width minus the
	 * visible width, e.g. 2160 - 1080 = 1080 at 2x.
	 */
	public int correctScrollXLimit(int scrollX) {
		if (isPortrait()) {
			if (mCurItem <= 0 && scrollX < minScroll) {
				scrollX = minScroll;
			}
			if (mCurItem >= maxCount - 1 && scrollX > maxScroll) {
				scrollX = maxScroll;
			}
		} else {
			if (scrollX < 0) {
				scrollX = 0;
			}
			int woffset = getHorizontalOffset();
			if (scrollX > woffset) {
				scrollX = woffset;
			}
		}

		return scrollX;
	}

	/**
	 * Mirror of correctScrollXLimit with the axes swapped: portrait clamps y to the page's
	 * vertical overflow, landscape applies the paging-axis bounds.
	 */
	public int correctScrollYLimit(int scrollY) {
		if (isPortrait()) {
			if (scrollY < 0) {
				scrollY = 0;
			}
			int hoffset = getVerticalOffset();
			if (scrollY > hoffset) {
				scrollY = hoffset;
			}
		} else {
			if (mCurItem <= 0 && scrollY < minScroll) {
				scrollY = minScroll;
			}
			if (mCurItem >= maxCount - 1 && scrollY > maxScroll) {
				scrollY = maxScroll;
			}
		}

		return scrollY;
	}

	/**
	 * Overflow of the first attached page past the visible height; 0 with no pages, negative when
	 * the page is shorter than the window.
	 */
	private int getVerticalOffset() {
		int result = 0;
		if(mItems.size() > 0){
			ItemInfo ii = mItems.get(0);
			Rect r = new Rect();
			getLocalVisibleRect(r);

			if (ii != null) {
				result = ii.object.getHeight() - (r.bottom - r.top);
			}
		}
		return result;
	}

	private int getHorizontalOffset() {
		int result = 0;
		if(mItems.size() > 0){
			ItemInfo ii = mItems.get(0);
			Rect r = new Rect();
			getLocalVisibleRect(r);

			if (ii != null) {
				result = ii.object.getWidth() - (r.right - r.left);
			}
		}
		
		return result;
	}

	/**
	 * Detaches the view, drops its ItemInfo from mItems and pools it; a view not tracked in mItems
	 * is detached with nothing pooled.
	 */
	public void removeItemInfoAndView(View view) {
		ItemInfo itemInfo = infoForChild(view);
		super.removeView(view);
		mItems.remove(itemInfo);
		removeOldView(itemInfo);
	}

	/**
	 * Linear scan; returns the last entry holding this view, or null.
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

	/**
	 * Current size of the first attached page, falling back to the baseline when none is attached.
	 */
	private int getClientHeight() {
		if (mItems.size() > 0) {
			ItemInfo ii = mItems.get(0);
			if (ii != null) {
				return ii.object.getHeight();
			}
		}

		return mOriginalHeight;
	}

	private int getClientWidth() {
		if (mItems.size() > 0) {
			ItemInfo ii = mItems.get(0);
			if (ii != null) {
				return ii.object.getWidth();
			}
		}

		return mOriginalWidth;
	}

	/**
	 * Scans attached pages for their extent along the paging axis (nMin to nMax), the frames at
	 * both ends and the range of positions, queuing any page that no longer intersects the visible
	 * rect. If the window reaches before nMin or past nMax, one page is added on that side, sized
	 * like the end frame. Example, portrait, 1080-wide window at scrollX 500 over page 0 at
	 * [0,1080]: the window ends at 1580 > 1080, so page 1 is added at left 1080.
	 */
	private void calculateLayout() {
		if (mAdapter == null) {
			return;
		}
		int viewVisibleCnt = getChildCount();
		int nMin = Integer.MAX_VALUE;
		int nMax = 0;
		int nMaxPageNo = 0;
		int nMinPageNo = Integer.MAX_VALUE;

		Rect maxFrame = new Rect(0, 0, 0, 0);
		Rect minFrame = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
				Integer.MAX_VALUE, Integer.MAX_VALUE);

		for (int i = 0; i < viewVisibleCnt; i++) {

			Rect pageFrame = getPageFrame(i);
			// Reads mItems at the child index, relying on the two lists staying aligned.
			int nPageNo = mItems.get(i).position;

			nMin = makeMinOffset(pageFrame, nMin);
			nMax = makeMaxOffset(pageFrame, nMax);
			maxFrame = makeMaxFrame(pageFrame, maxFrame);
			minFrame = makeMinFrame(pageFrame, minFrame);

			if (nPageNo > nMaxPageNo)
				nMaxPageNo = nPageNo;
			if (nPageNo < nMinPageNo)
				nMinPageNo = nPageNo;

			// Rect.intersect needs a positive overlap, so a page that only touches the window edge
			// counts as hidden.
			boolean bDisplay = isVisible(pageFrame, i);

			if (!bDisplay) {
				mRecyleViews.add(getChildAt(i));
			}
		}

		boolean bNeedPrevPage = IsNeedPrevPage(nMax, nMin);
		boolean bNeedNextPage = IsNeedNextPage(nMax, nMin);
		int width = maxFrame.right - maxFrame.left;
		int height = maxFrame.bottom - maxFrame.top;

		// Position 0 has no predecessor, and positions at or past maxCount are never requested.
		if (bNeedPrevPage) {
			if (nMinPageNo - 1 > -1) {
				ItemInfo itemInfo = addNewView(nMinPageNo - 1, isPortrait());
				rePreLayout(itemInfo, minFrame);
				// The new page only has layout params here; addView requests a layout, which gives
				// it real bounds.
				super.addView(itemInfo.object);
				mItems.add(itemInfo);
			}
		}

		if (bNeedNextPage) {

			if (nMaxPageNo + 1 < maxCount) {
				ItemInfo itemInfo = addNewView(nMaxPageNo + 1, isPortrait());
				reNextLayout(itemInfo, maxFrame);
				super.addView(itemInfo.object);
				mItems.add(itemInfo);
			}
		}

		// Detaching after the additions means pages queued in this pass are not taken from the
		// pool in the same pass.
		removeView();

		int nNewCurPage = getCurrentPage();

		// The width and height passed to the listener are those of the end frame found in the
		// scan, before any page was added.
		if (mCurItem != nNewCurPage) {
			mCurItem = nNewCurPage;
			if (onScaleLayoutlistener != null) {
				onScaleLayoutlistener.onPageChange(mCurItem, width, height);
			}

		}
	}

	/**
	 * In portrait, a page becomes current only when it fully contains the visible area; while the
	 * view straddles two pages, the old value is kept. In landscape, the lowest tracked position
	 * wins.
	 */
	private int getCurrentPage() {
		int nNewCurPage = mCurItem;
		if (isPortrait()) {
			Rect r = getWindowRect();
			for (int i = 0; i < mItems.size(); i++) {
				View view = mItems.get(i).object;
				Rect rect = new Rect(view.getLeft(), view.getTop(),
						view.getRight(), view.getBottom());
				if (rect.contains(r)) {
					nNewCurPage = mItems.get(i).position;
				}
			}
		} else {
			if (!mItems.isEmpty()) {
				nNewCurPage = Integer.MAX_VALUE;
			}
			for (int i = 0; i < mItems.size(); i++) {
				if (mItems.get(i).position < nNewCurPage) {
					nNewCurPage = mItems.get(i).position;
				}
			}
		}

		return nNewCurPage;
	}

	/**
	 * Detaches each queued view through removeItemInfoAndView, then empties the queue.
	 */
	private void removeView() {
		for (int i = 0; i < mRecyleViews.size(); i++) {
			View view = mRecyleViews.get(i);
			removeItemInfoAndView(view);
		}

		mRecyleViews.clear();
	}

	/**
	 * Places a new page right after maxFrame at the same size: to its right in portrait, below it
	 * in landscape.
	 */
	private void reNextLayout(ItemInfo itemInfo, Rect maxFrame) {
		View view = itemInfo.object;
		int width = maxFrame.right - maxFrame.left;
		int height = maxFrame.bottom - maxFrame.top;

		int l;
		int t;
		if (isPortrait()) {
			l = maxFrame.left + width;
			t = maxFrame.top;
		} else {
			l = maxFrame.left;
			t = maxFrame.top + height;
		}

		setParams(view, width, height, l, t);
	}

	/**
	 * Mirror of reNextLayout: the new page goes just before minFrame, left of it in portrait,
	 * above it in landscape.
	 */
	private void rePreLayout(ItemInfo itemInfo, Rect minFrame) {
		View view = itemInfo.object;
		int width = minFrame.right - minFrame.left;
		int height = minFrame.bottom - minFrame.top;
		int l;
		int t;
		if (isPortrait()) {
			l = minFrame.left - width;
			t = minFrame.top;
		} else {
			l = minFrame.left;
			t = minFrame.top - height;
		}
		setParams(view, width, height, l, t);
	}

	private void setParams(View view, int width, int height, int l, int t) {
		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = l;
		params.topMargin = t;
		view.setLayoutParams(params);
	}

	/**
	 * True when the visible rect extends past the far end of the attached pages along the paging
	 * axis.
	 */
	private boolean IsNeedNextPage(int nMax, int nMin) {
		boolean result = false;
		Rect r = getWindowRect();
		if (isPortrait()) {
			if (r.right > nMax) {
				result = true;
			}
		} else {
			if (r.bottom > nMax) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * True when the visible rect starts before the near end of the attached pages along the paging
	 * axis.
	 */
	private boolean IsNeedPrevPage(int nMax, int nMin) {

		boolean result = false;
		Rect r = getWindowRect();
		if (isPortrait()) {
			if (r.left < nMin) {
				result = true;
			}
		} else {
			if (r.top < nMin) {
				result = true;
			}
		}
		return result;
	}

	private boolean isVisible(Rect pageFrame, int i) {
		Rect r = getWindowRect();
		return r.intersect(pageFrame);
	}

	/**
	 * getLocalVisibleRect includes this view's scroll offset, so the rect shares the coordinates
	 * of the child frames it is compared with.
	 */
	private Rect getWindowRect() {
		Rect r = new Rect();
		getLocalVisibleRect(r);
		return r;
	}

	/**
	 * Keeps whichever frame starts nearer the beginning of the paging axis; the caller's MAX_VALUE
	 * sentinel loses to any real page.
	 */
	private Rect makeMinFrame(Rect pageFrame, Rect minFrame) {
		Rect result = minFrame;
		if (isPortrait()) {
			if (pageFrame.left < minFrame.left) {
				result = pageFrame;
			}
		} else {
			if (pageFrame.top < minFrame.top) {
				result = pageFrame;
			}
		}
		return result;
	}

	/**
	 * Keeps whichever frame ends further along the paging axis, starting from an empty rect at the
	 * origin.
	 */
	private Rect makeMaxFrame(Rect pageFrame, Rect maxFrame) {
		Rect result = maxFrame;
		if (isPortrait()) {
			if (pageFrame.right > maxFrame.right) {
				result = pageFrame;
			}
		} else {
			if (pageFrame.bottom > maxFrame.bottom) {
				result = pageFrame;
			}
		}
		return result;
	}

	private int makeMaxOffset(Rect pageFrame, int nMax) {
		int result = nMax;
		if (isPortrait()) {
			if (pageFrame.right > nMax) {
				result = pageFrame.right;
			}
		} else {
			if (pageFrame.bottom > nMax) {
				result = pageFrame.bottom;
			}
		}
		return result;
	}

	private int makeMinOffset(Rect pageFrame, int nMin) {
		int result = nMin;
		if (isPortrait()) {
			if (pageFrame.left < nMin) {
				result = pageFrame.left;
			}
		} else {
			if (pageFrame.top < nMin) {
				result = pageFrame.top;
			}
		}
		return result;
	}

	/**
	 * Frame of child i from its last layout, in the same coordinates as getWindowRect.
	 */
	private Rect getPageFrame(int i) {
		View view = getChildAt(i);
		return new Rect(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
	}

	/**
	 * A null adapter is ignored. The count is read once here; data-set callbacks reach only
	 * dataSetChanged(), which is empty in this class, so maxCount keeps this value. A layout is
	 * requested only for a non-empty adapter.
	 */
	public void setAdapter(ScaleLayoutAdapter adapter) {
		if (adapter != null) {
			mAdapter = adapter;
			mScaleObserver = new ScaleObserver();
			mAdapter.registerDataSetObserver(mScaleObserver);
		
			maxCount = adapter.getCount();
			if (maxCount > 0) {
				requestLayout();
			}
		}
	}

	/**
	 * Hook for adapter notifications; ScaleObserver calls it for both changes and invalidations.
	 */
	public void dataSetChanged() {
	}

	/**
	 * Listener notified when the current page changes.
	 */
	public interface OnScaleLayoutListener {
		/**
		 * position is the new current page; scaleWidth and scaleHeight are the size of the end
		 * frame from that layout scan.
		 */
		public void onPageChange(int position, int scaleWidth, int scaleHeight);
	}

	/**
	 * Pairs an attached page view with its adapter position.
	 */
	protected static class ItemInfo {
		View object;
		float offset;
		int position;
		boolean scrolling;
		float widthFactor;
	}

	/**
	 * Turns detector callbacks into size, layout and scroll changes on the enclosing layout.
	 */
	class ScaleOnGestureListener implements OnGestureListener {

		/**
		 * Resizes every page from the first child's size, keeping the focus point (dx, dy) still
		 * on screen, then refreshes the bounds and clamps the scroll.
		 */
		@Override
		public void onScale(float scaleFactor, float dx, float dy) {
			Log.d(TAG, String.format("onDrag:scaleFactor: %.2f dx: %.2f. dy: %.2f",
					scaleFactor, dx, dy));
			int width = getChildAt(0).getWidth();
			int height = getChildAt(0).getHeight();

			Log.d(TAG, String.format("before scale: width: %d. height: %d",
					width, height));

			int scaleWidth = (int) (width * scaleFactor);
			int scaleHeight = (int) (height * scaleFactor);

			// Clamp to the zoom bounds and recompute the factor actually applied, so margins and
			// scroll scale consistently. Example: baseline 1080, current 2000, factor 1.2 gives
			// 2400, clamped to 2160, factor 2160 / 2000 = 1.08.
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
			int offsetX = 0;
			int offsetY = 0;

			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				params.width = scaleWidth;
				params.height = scaleHeight;
				// Pages are re-spaced along the paging axis from the first child's scaled margin
				// by their position difference, so they stay contiguous at the new size; the
				// cross-axis margin just scales.
				int pageOffset = mItems.get(i).position - mItems.get(0).position;
				if (isPortrait()) {
					if (i == 0) {
						offsetX = (int) (params.leftMargin * scaleFactor);
					}
					offsetY = 0;
					params.leftMargin = pageOffset * scaleWidth + offsetX;
					params.topMargin = (int) (params.topMargin * scaleFactor);
				} else {
					if (i == 0) {
						offsetY = (int) (params.topMargin * scaleFactor);
					}
					offsetX = 0;
					params.leftMargin = (int) (params.leftMargin * scaleFactor);
					params.topMargin = pageOffset * scaleHeight + offsetY;
				}
				
				child.setLayoutParams(params);
			}
			
			int scrollX = getScrollX(); 
			int scrollY = getScrollY();
			// Keeps the content point under (dx, dy) fixed: it sits at scroll + d, moves to
			// f(scroll + d), and subtracting d gives scroll*f + d*f - d. Example: scroll 100, d
			// 540, f 2 gives 740.
			scrollX = (int) (scrollX*scaleFactor + (dx*scaleFactor - dx));
			scrollY = (int) (scrollY*scaleFactor + (dy*scaleFactor - dy));
			// Bounds are refreshed from the new margins before the clamp uses them.
			remMaxLeft();
			scrollTo(correctScrollXLimit(scrollX), correctScrollYLimit(scrollY));
		}

		/**
		 * Sets minScroll to the smallest page start along the paging axis and maxScroll from a
		 * page's far edge minus the visible length, so scrolling there lines that edge up with the
		 * window's end.
		 */
		private void remMaxLeft() {
			int count = getChildCount();
			Rect rect = getWindowRect();
			int maxLeft = 0;
			int minLeft = Integer.MAX_VALUE;
			maxScroll = 0;
			minScroll = Integer.MAX_VALUE;
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				if(isPortrait()){
					if (params.leftMargin >= maxLeft) {
						maxLeft = params.leftMargin + child.getWidth() - (rect.right - rect.left);
					}
					if (params.leftMargin < minLeft) {
						minLeft = params.leftMargin;
					}
				} else{
					if (params.topMargin >= maxLeft) {
						maxLeft = params.topMargin + child.getHeight() - (rect.bottom - rect.top);
					}
					if (params.topMargin < minLeft) {
						minLeft = params.topMargin;
					}
				}
				
			}
			maxScroll = maxLeft;
			minScroll = minLeft;
		}

		/**
		 * Portrait flings above 2000 in magnitude animate to a page boundary with startScroll and
		 * set isFling; slower ones start nothing. Landscape hands the velocity to the scroller,
		 * bounded from 0 to the content size minus the window on each axis, without setting
		 * isFling.
		 */
		@Override
		public void onFling(float startX, float startY, float velocityX,
				float velocityY) {
			int sx = getScrollX();
			int sy = getScrollY();

			Rect windowRect = getWindowRect();

			if (isPortrait()) {
				if (Math.abs(velocityX) > 2000) {
					int i = getClientHeight()
							- (windowRect.bottom - windowRect.top);
					int maxX = calculateScrollXOffset(startX, sx);
					// The target is kept between 0 and the strip length, page width times
					// maxCount, minus the window width.
					int maxLimitX = getClientWidth() * maxCount
							- (windowRect.right - windowRect.left);
					if (maxX > maxLimitX) {
						maxX = maxLimitX;
					}

					if (maxX < 0) {
						maxX = 0;
					}

					Log.i(TAG, "TOUCH maxX" + maxX);
					int dx = maxX - sx;

					mScroller.startScroll(sx, sy, dx, 0);

					isFling = true;
				}

			} else {
				int maxY = getClientHeight() * maxCount
						- (windowRect.bottom - windowRect.top);
				int maxX = getClientWidth() - (windowRect.right - windowRect.left);

				mScroller.fling(sx, sy, (int) velocityX, (int) velocityY, 0,
						maxX, 0, maxY);
			}

			invalidate();
			Log.i(TAG, "TOUCH ONFLING");
		}

		/**
		 * Widens the running extent over children in order until sx falls inside it, then returns
		 * its start when startX lies right of the down position and its end otherwise. Example: if
		 * the first child spans [0,1080] and sx is 500, the loop stops at once and returns 0 or
		 * 1080.
		 */
		private int calculateScrollXOffset(float startX, int sx) {
			int count = getChildCount();
			int nMin = Integer.MAX_VALUE;
			int nMax = 0;
			for (int i = 0; i < count; i++) {
				Rect pageFrame = getPageFrame(i);
				nMin = makeMinOffset(pageFrame, nMin);
				int width = pageFrame.right - pageFrame.left;
				nMax = makeMaxOffset(pageFrame, nMax);
				if (sx >= nMin && sx < nMax) {
					break;
				}
			}
			return mInitialMotionX < startX ? nMin : nMax;
		}

		/**
		 * Ignored during a pinch. Scrolls against the finger delta, clamps, syncs pages
		 * immediately, then tells observers with false.
		 */
		@Override
		public void onDrag(float dx, float dy) {
			if (isScaling) {
				return;
			}

			float oldScrollX = getScrollX();
			float oldScrollY = getScrollY();

			int scrollX = (int) (oldScrollX - dx);
			int scrollY = (int) (oldScrollY - dy);
			
			remMaxLeft();
			scrollTo(correctScrollXLimit(scrollX),
					correctScrollYLimit(scrollY));
			
			calculateLayout();
			observable.setChanged(false, getScaleFater());

			Log.i(TAG, "Current page is" + mCurItem);
		}

		@Override
		public void onScaleBegin() {
			isScaling = true;
		}

		@Override
		public void onScaleEnd() {
			isScaling = false;
		}

	}

	/**
	 * Routes both adapter notifications to dataSetChanged().
	 */
	private class ScaleObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			dataSetChanged();
		}

		@Override
		public void onInvalidated() {
			dataSetChanged();
		}
	}

	/**
	 * Posted on ACTION_DOWN for the long-press timeout; performs the long click and marks it so
	 * the matching ACTION_UP skips performClick.
	 */
	class CheckForLongPress implements Runnable {
		@Override
		public void run() {
			performLongClick();
			mHasPerformedLongPress = true;
		}
	}

	/**
	 * Registration is delegated to the AbsScaleLayoutObservable created in initView.
	 */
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
	 * Sends the destroy notification with a null argument before removing all observers, so
	 * registered observers still receive it.
	 */
	public void destory() {
		observable.notifyObserversToDestory(null);
		deleteObservers();
	}

	public OnScaleLayoutListener getOnScaleLayoutlistener() {
		return onScaleLayoutlistener;
	}

	public void setOnScaleLayoutlistener(
			OnScaleLayoutListener onScaleLayoutlistener) {
		this.onScaleLayoutlistener = onScaleLayoutlistener;
	}

	/**
	 * Clamps into [0, count - 1] and flags a rebuild for the next measure; the adapter must be
	 * set. Example: count 5, current 9 becomes 4; with an empty adapter a non-negative value
	 * becomes -1.
	 */
	public void setCurrent(int current) {
		if (current < 0) {
			current = 0;
		} else if (current >= mAdapter.getCount()) {
			current = mAdapter.getCount() - 1;
		}

		mCurItem = current;
		requestLayout();

		// The flag is set after requestLayout, which only schedules a measure pass, so onMeasure
		// still sees it.
		isCurrentChanged = true;
	}

	public int getCurrent() {
		return mCurItem;
	}

	public boolean isDsiableScroll() {
		return isDsiableScroll;
	}

	public void setDsiableScroll(boolean isDsiableScroll) {
		this.isDsiableScroll = isDsiableScroll;
	}

}
