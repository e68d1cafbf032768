/*
 * Scrollable drag-to-reorder grid built on FrameLayout: it places adapter views in numColumns
 * columns by writing each child's margins, and drops views whose frames leave the visible
 * rectangle. The central pass, layoutChildren, runs from onMeasure until the first background
 * draw, from computeScroll on redraws, and from the scroll and drop handlers. Each pass queues
 * off-screen children, adds whole rows above or below until the loaded area covers the window,
 * then moves the queued items to a pool whose views go back to the adapter as convertView. A
 * gesture detector scrolls and flings, while a long press lifts one item, animates its neighbours
 * into a provisional gap and, on release, reports the move and rebuilds every child. A custom
 * background tiles a scaled shelf bitmap once per row.
 */
package com.jalrenex.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.jalrenex.FroyoGestureDetector;
import com.jalrenex.OnGestureListener;
import com.jalrenex.dragment.R;

import java.util.ArrayList;
import java.util.List;

public class DragableGridView2 extends FrameLayout implements View.OnClickListener {
	private static final boolean DEBUG = true;
	private String TAG = DragableGridView2.class.getName();
	static final Interpolator sLinearInterpolator = new LinearInterpolator();
	/**
	 * Duration in milliseconds of the lift, fade and gap-shift animations; it is static, so
	 * changing it affects every instance.
	 */
	public static int animT = 150;
	private Adapter mAdapter;
	/**
	 * Items attached as children, one per child view; they are added and removed in step with the
	 * children, so the two orders match until animateDragged re-adds a view at the end.
	 */
	private List<ItemInfo> mItems = new ArrayList<ItemInfo>();
	/**
	 * Pool of detached items; createNewItem takes from the front and hands the old view to the
	 * adapter for rebinding.
	 */
	private ArrayList<ItemInfo> mTempItems = new ArrayList<ItemInfo>();
	/**
	 * Items to detach are collected here first and removed together in removeRecyleItem, so child
	 * indices do not shift during a loop over children.
	 */
	private ArrayList<ItemInfo> mRecycler = new ArrayList<ItemInfo>();
	private int numColumns = 4;
	/**
	 * Row height used only while no child exists.
	 */
	private int defaultHeight;
	protected Handler handler = new Handler();
	/**
	 * For each position, the slot its item was last animated to during a drag, or -1 while it
	 * still sits in its own slot; one entry is appended per created item.
	 */
	protected ArrayList<Integer> newPositions = new ArrayList<Integer>();
	private OverScroller mScroller;
	private FroyoGestureDetector scaleGstureDetector;
	/**
	 * Adapter count captured in setAdapter; it bounds the positions that may be created and the
	 * scroll range.
	 */
	private int maxCount;
	private DraggableDrawable drawable;

	public DragableGridView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new OverScroller(context, sLinearInterpolator);
		// Scroll gestures arrive through this detector's onDrag and onFling callbacks;
		// onTouchEvent stops feeding it while an item is lifted.
		scaleGstureDetector = new FroyoGestureDetector(getContext());
		scaleGstureDetector.setOnGestureListener(new ScaleOnGestureListener());
		// Replaced by a copy scaled to one row on the first background draw.
		bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.shelf_tag_bg);
		// Registering as our own click listener lets performClick in onTouchEvent reach onClick,
		// which resolves the tapped item.
		setOnClickListener(this);
	}

	public DragableGridView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragableGridView2(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are built here only until the background has drawn once; after that
		// computeScroll and the touch handlers keep them in step with the scroll.
		if (isFirstDraw) {
			layoutChild();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.i(TAG, "ONLayout left:" + l + "top:" + t + "right:" + r + "bottom:" + b);
		// The bounds passed in are not used; children are placed purely from their own layout
		// params.
		layoutChildren(l, t, r, b, false);
	}

	/**
	 * Places each non-GONE child from its layout params' width and height rather than its measured
	 * size, shifting every column right by 20 px. Example: a column-1 child with left margin 190
	 * is laid out at 210.
	 */
	void layoutChildren(int l, int t, int r, int b, boolean forceLeftGravity) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child
						.getLayoutParams();
				int width = lp.width;
				int height = lp.height;
				int cl = lp.leftMargin + 20;
				int ct = lp.topMargin;
				child.layout(cl, ct, cl + width, ct + height);
				Log.i(TAG, "Child layout l:" + cl + " t:" + ct + " r:" + (cl +width) + " b:"+(ct+height));
			}
		}
	}

	/**
	 * True until DraggableDrawable first draws; gates both child building in onMeasure and the
	 * one-time bitmap scaling.
	 */
	private boolean isFirstDraw = true;

	/**
	 * Needs an adapter; each call made before the first draw installs a fresh background drawable.
	 */
	private void layoutChild() {
		if (mAdapter != null) {
			layoutChildren();
			if (isFirstDraw) {
				drawable = new DraggableDrawable();
				setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * Background that tiles the shelf bitmap once per row and offsets it by the scroll, so shelves
	 * move with the items.
	 */
	class DraggableDrawable extends Drawable {
		@Override
		public void draw(Canvas canvas) {
			if (isFirstDraw) {
				// Scaled once to the view width and the row height at that moment.
				bg = Bitmap.createScaledBitmap(bg, getWidth(), getChildHeight(),
						false);
				isFirstDraw = false;
			}
			long start = System.currentTimeMillis();
			int y = -getScrollY();
			Log.i(TAG, y + "");
			// The loop skips count - 8 rows and draws the next nine, starting with the row that
			// straddles the top edge. Example: row height 200 and scrollY 450 give count 10; two
			// iterations skip, y becomes -50, and nine shelves draw at -50, 150, up to 1550.
			int count = getScrollY() / getChildHeight() + 8;
			for (int i = count; i > -1; i--) {
				if (i < 9) {
					canvas.drawBitmap(bg, 0, y, new Paint());
				}
				y += getChildHeight();
			}
			long end = System.currentTimeMillis() - start;
			Log.i(TAG, "draw background time is" + end);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return 0;
		}
	}

	private long start;

	/**
	 * Timing helpers around layoutChildren in computeScroll; they share the start field, so start
	 * must run before end.
	 */
	private void start(String tag) {
		start = System.currentTimeMillis();
	}

	private void end(String tag) {
		long end = System.currentTimeMillis();
		Log.i(TAG, "LAYOUT CHILD TIME IS " + (end - start));
	}

	/**
	 * Queued children stay attached while rows are added, so they still count toward the loaded
	 * area in this pass and are only detached at the end.
	 */
	private void layoutChildren() {
		removeOutExpect();
		AddViewState state;
		while ((state = getAddViewState()) != AddViewState.NONE) {
			addNewView(state);
		}
		removeRecyleItem();
		Log.i(TAG, "state " + getChildCount());
	}

	private void addNewView(AddViewState state) {
		Log.i(TAG, "After remove view,view count" + getChildCount());
		switch (state) {
		case LAST:
			addLastView();
			break;
		case NEXT:
			addNextView();
			break;
		}

	}

	private AddViewState getAddViewState() {
		AddViewState state;
		Rect windowRect = getWindowRect();
		Rect allChildRect = getAllChildRect();
		state = getAddViewState(windowRect, allChildRect);
		return state;
	}

	/**
	 * Adds the row after the highest loaded position, up to numColumns items and never past
	 * maxCount - 1. With nothing loaded this starts at 0. Example: highest 7, maxCount 10, four
	 * columns adds 8 and 9 only.
	 */
	private void addNextView() {
		ItemInfo itemInfo;
		int position = getMaxPosition() + 1;
		if (position < maxCount) {
			for (int i = 0; i < numColumns && position + i <= maxCount - 1; i++) {
				itemInfo = createNewItem(position + i);
				setParmas(itemInfo);
				addView(itemInfo.object);// add the right view to viewgroup
				mItems.add(itemInfo);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemInfo.object
						.getLayoutParams();
				Log.i(TAG, "Item is addLast " + position + " layoutparams l:"
						+ lp.leftMargin + " t:" + lp.topMargin + " r:"
						+ lp.rightMargin + " b:" + lp.bottomMargin + " w:"
						+ lp.width + " h:" + lp.height);
			}
		}

	}

	/**
	 * Adds up to numColumns positions ending just before the lowest loaded one, in ascending order
	 * and never below 0. Example: lowest 8 with four columns adds 4, 5, 6 and 7.
	 */
	private void addLastView() {
		ItemInfo itemInfo;
		int position = getMinPosition() - 1;
		if (position > -1) {
			for (int i = numColumns - 1; i > -1 && position - i >= 0; i--) {
				itemInfo = createNewItem(position - i);
				setParmas(itemInfo);
				addView(itemInfo.object);// add the right view to viewgroup
				mItems.add(itemInfo);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemInfo.object
						.getLayoutParams();
				Log.i(TAG, "Item is addLast " + position + " layoutparams l:"
						+ lp.leftMargin + " t:" + lp.topMargin + " r:"
						+ lp.rightMargin + " b:" + lp.bottomMargin + " w:"
						+ lp.width + " h:" + lp.height);
			}
		}

	}

	/**
	 * Writes the item's grid slot into its margins; a lifted item keeps its margins.
	 */
	private void setParmas(ItemInfo ii) {

		if (ii.object != null && !ii.isDraged) {
			Point point = getItemPoint(ii);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ii.object
					.getLayoutParams();
			lp.leftMargin = point.x;
			lp.topMargin = point.y;
		}
	}

	/**
	 * Column width is a quarter of the visible width minus 10, and the row offset uses the view's
	 * own layout-params height, so adapter views must already carry FrameLayout.LayoutParams with
	 * a fixed height. Also writes the column width into lp.width. Example: width 800 gives 190;
	 * position 6 is column 2, row 1, so (380, height). A null item gives (0, 0).
	 */
	private Point getItemPoint(ItemInfo ii) {
		Point point;
		if (ii != null) {
			int position = ii.position;
			Rect wr = getWindowRect();
			int width = wr.right - wr.left;
			int colWidth = width / numColumns - 10;
			int cl = colWidth * (position % numColumns);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ii.object
					.getLayoutParams();
			lp.width = colWidth;
			int ct = lp.height * (position / numColumns);
			point = new Point(cl, ct);
		} else {
			point = new Point();
		}
		return point;
	}

	/**
	 * Only queues children outside the window; removeRecyleItem detaches them after rows are
	 * added.
	 */
	private void removeOutExpect() {
		for (int i = 0; i < getChildCount(); i++) {
			Rect pageFrame = getPageFrame(i);
			Log.i(TAG,
					"REMOVE VIEW RECT " + pageFrame.toString()
							+ " WINDOW RECT" + getWindowRect());
			if (!intersect(getWindowRect(), pageFrame)) {
				ItemInfo itemInfo = infoForChild(getChildAt(i));
				mRecycler.add(itemInfo);
			}

		}
	}

	private void removeRecyleItem() {
		for (int i = 0; i < mRecycler.size(); i++) {
			removeView(mRecycler.get(i).object);
			mItems.remove(mRecycler.get(i));
			mTempItems.add(mRecycler.get(i));

		}
		mRecycler.clear();
	}

	/**
	 * Returns -1 when nothing is loaded, so addNextView begins at position 0.
	 */
	private int getMaxPosition() {
		int max = -1;
		for (int i = 0; i < mItems.size(); i++) {
			if (max < mItems.get(i).position) {
				max = mItems.get(i).position;
			}
		}
		return max;
	}

	/**
	 * Returns 0 when nothing is loaded, so getAddViewState refuses LAST.
	 */
	private int getMinPosition() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < mItems.size(); i++) {
			if (min > mItems.get(i).position) {
				min = mItems.get(i).position;
			}
		}
		if (min == Integer.MAX_VALUE) {
			min = 0;
		}
		return min;
	}

	enum AddViewState {
		NONE, LAST, NEXT
	}

	/**
	 * Linear scan; null when the view belongs to no loaded item.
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
	 * Comparisons are strict, so frames sharing only an edge do not intersect: with the window top
	 * at 600, an item spanning 400 to 600 gets recycled.
	 */
	public boolean intersect(Rect windowRect, Rect pageFrame) {
		boolean result = (windowRect.left < pageFrame.right
				&& pageFrame.left < windowRect.right
				&& windowRect.top < pageFrame.bottom && pageFrame.top < windowRect.bottom);
		return result;
	}

	/**
	 * NEXT is tried first; once refused because the last position is loaded, LAST may still apply.
	 * Each direction turns to NONE at the adapter's ends, which is what ends the loop in
	 * layoutChildren.
	 */
	private AddViewState getAddViewState(Rect windowRect, Rect allChildRect) {
		AddViewState state = AddViewState.NONE;
		if (!allChildRect.contains(windowRect)) {
			if (isNeedNextPage(windowRect, allChildRect)) {
				state = AddViewState.NEXT;
				if (getMaxPosition() >= maxCount - 1) {
					state = AddViewState.NONE;
				}
			}
			if (isNeedPrevPage(windowRect, allChildRect)
					&& state != AddViewState.NEXT) {
				state = AddViewState.LAST;
				if (getMinPosition() <= 0) {
					state = AddViewState.NONE;
				}
			}
			Log.i(TAG, "widowRect " + windowRect.toString()
					+ " allChildRect " + allChildRect.toString());
			Log.i(TAG, "state getState" + state);
		}
		return state;
	}

	private boolean isNeedNextPage(Rect windowRect, Rect allChildRect) {
		boolean result = false;
		if (windowRect.bottom > allChildRect.bottom) {
			result = true;
		}
		return result;
	}

	private boolean isNeedPrevPage(Rect windowRect, Rect allChildRect) {
		boolean result = false;
		if (windowRect.top < allChildRect.top) {
			result = true;
		}
		return result;
	}

	/**
	 * Visible part of this view in scrolled coordinates, the same space as the margin-based child
	 * frames.
	 */
	private Rect getWindowRect() {
		Rect r = new Rect();
		getLocalVisibleRect(r);
		return r;
	}

	/**
	 * Union of all child frames, started inverted so the first frame sets it. With no children it
	 * ends up (0, 0, 0, 0), which never contains the window, so a rebuild always adds rows.
	 */
	private Rect getAllChildRect() {
		Rect rect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
		for (int i = 0; i < getChildCount(); i++) {
			Rect pageFrame = getPageFrame(i);
			rect = accumulation(rect, pageFrame);
		}
		if (rect.left == Integer.MAX_VALUE) {
			rect.left = 0;
		}
		if (rect.top == Integer.MAX_VALUE) {
			rect.top = 0;
		}
		return rect;
	}

	private Rect accumulation(Rect rect, Rect pageFrame) {
		if (rect.left > pageFrame.left) {
			rect.left = pageFrame.left;
		}
		if (rect.top > pageFrame.top) {
			rect.top = pageFrame.top;
		}
		if (rect.right < pageFrame.right) {
			rect.right = pageFrame.right;
		}
		if (rect.bottom < pageFrame.bottom) {
			rect.bottom = pageFrame.bottom;
		}
		return rect;
	}

	/**
	 * Built from layout params, not laid-out bounds, so it excludes the 20 px shift and a lifted
	 * view's enlarged frame.
	 */
	private Rect getPageFrame(int i) {
		View view = getChildAt(i);
		FrameLayout.LayoutParams layoutParams = (LayoutParams) view
				.getLayoutParams();
		return new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);
	}

	/**
	 * Reuses the front pool item when one exists; otherwise a new item gets a null convertView.
	 */
	private ItemInfo createNewItem(int position) {
		ItemInfo ii = null;
		if (mTempItems.size() > 0) {
			ii = mTempItems.remove(0);
			// A still-lifted item is not handed out while another pooled item exists; it moves to
			// the back of the pool.
			if (ii.isDraged && mTempItems.size() > 0) {
				ItemInfo temp = mTempItems.remove(0);
				mTempItems.add(ii);
				ii = temp;
			}
		}
		if (ii == null) {
			ii = new ItemInfo();
		}
		ii.object = mAdapter.getView(position, ii.object, this);
		ii.position = position;
		newPositions.add(-1);
		Log.i(TAG, "position=" + position);
		return ii;
	}

	/**
	 * Null is ignored. All loaded items move to the pool so their views are rebound, and the next
	 * layout and redraw rebuild the rows; the count is read only here.
	 */
	public void setAdapter(Adapter adapter) {
		if (adapter != null) {
			mAdapter = adapter;
			maxCount = mAdapter.getCount();
			mRecycler.addAll(mItems);
			removeRecyleItem();
			requestLayout();
		}
	}

	/**
	 * Touch point in view coordinates: the down point until a drag starts, then the latest move
	 * point.
	 */
	private int onTouchX;
	private int onTouchY;
	/**
	 * Item lifted by the long-press runnable, cleared on up or cancel.
	 */
	private ItemInfo dragingItemInfo;
	private boolean isTouching;
	/**
	 * True from the long press until the finger lifts; blocks scroll gestures and the tap.
	 */
	private boolean idDraging;
	private Bitmap bg;
	private UpdateTask updateTask;
	private AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * Last hovered item; non-null on release means the order changed and children are rebuilt.
	 */
	private ItemInfo lastTarget;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		if (!idDraging) {
			scaleGstureDetector.onTouchEvent(event);
		}
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running fling so the finger takes over.
			mScroller.abortAnimation();
			postDelayed(onLongClickRunnable,
					ViewConfiguration.getLongPressTimeout());
			onTouchX = (int) event.getX();
			onTouchY = (int) event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			removeCallbacks(onLongClickRunnable);
			if (updateTask != null) {
				handler.removeCallbacks(updateTask);
				updateTask = null;
			}
			// With a hovered target the whole grid is rebuilt; without one, a layout pass returns
			// the item to its slot.
			if (dragingItemInfo != null) {
				dragingItemInfo.isDraged = false;
				if (lastTarget != null) {
					reorderChildren();
				} else {
					requestLayout();
				}
				// Drops the enlarged, half-transparent fill-after state.
				dragingItemInfo.object.clearAnimation();
				dragingItemInfo = null;
				lastTarget = null;
			}
			// This is a tap only if the finger lifted, no drag happened and the finger stayed
			// within 5 px on both axes.
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
					&& !idDraging && Math.abs(onTouchX - (int) event.getX()) < 5
					&& Math.abs(onTouchY - (int) event.getY()) < 5) {
				performClick();
			}
			idDraging = false;

			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			final int curY = (int) event.getY();
			// During a drag onTouchY is reset on each move, so deltaY is the movement since the
			// previous event; its sign picks the auto-scroll direction.
			final int deltaY = curY - onTouchY;
			if (dragingItemInfo != null) {
				FrameLayout.LayoutParams layoutParams = (LayoutParams) dragingItemInfo.object
						.getLayoutParams();
				int cl, ct, cr, cb, width, height, x, y;
				width = layoutParams.width;
				height = layoutParams.height;
				int scrollY = getScrollY();
				x = (int) event.getX();
				// Adding scrollY converts y to content coordinates used by layout params and
				// hit-testing; x needs none because the grid only scrolls vertically.
				y = (int) event.getY() + scrollY;
				// Centres a 1.5 times enlarged frame on the finger. Example: width 190, height
				// 200, x 300, y 500 gives left 158, top 350, frame 285 by 300.
				cl = x - width * 3 / 4;
				ct = y - height * 3 / 4;
				cr = width * 3 / 2;
				cb = height * 3 / 2;
				dragingItemInfo.object.layout(cl, ct, cl + cr, ct + cb);
				Log.i(TAG, "child layout l:" + cl + " t:" + ct + " r:" + cr
						+ " b:" + cb);
				ItemInfo target = getViewByLocation(x, y);
				if (target != null && dragingItemInfo != target) {
					animateGap(target);
					lastTarget = target;
				}
				onTouchX = (int) event.getX();
				onTouchY = (int) event.getY();
				// Edge auto-scroll runs only with more than 12 items. The task reposts itself
				// until ACTION_UP or ACTION_CANCEL removes it.
				if (maxCount > 12) {
					if (updateTask == null) {
						updateTask = new UpdateTask(dragingItemInfo);
						updateTask.setDelta(deltaY);
						handler.postDelayed(updateTask, 5);
					} else {
						updateTask.setDelta(deltaY);
					}
				}
			}
			// The long press is cancelled when movement exceeds 5 px on either axis.
			if (Math.abs(onTouchX - (int) event.getX()) > 5
					|| Math.abs(onTouchY - (int) event.getY()) > 5) {
				removeCallbacks(onLongClickRunnable);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Rows are rounded up, and the visible height is subtracted. Example: 14 items, four columns,
	 * row 200, window 600 gives 4 rows and 200; a short grid gives a negative value.
	 */
	private int getMaxScrollY() {
		int rowCount = maxCount / numColumns;
		if (maxCount % numColumns > 0) {
			rowCount = rowCount + 1;
		}
		Rect rect = getWindowRect();
		return getChildHeight() * rowCount - (rect.bottom - rect.top);
	}

	/**
	 * Height from the first child's layout params, on the premise that all rows match;
	 * defaultHeight when there are no children.
	 */
	private int getChildHeight() {
		int height;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			height = view.getLayoutParams().height;
			return height;
		}
		return defaultHeight;
	}

	@Override
	public void computeScroll() {
		Log.i(TAG, "state computeScroll");
		start("");
		layoutChildren();
		end("");
		if (!mScroller.isFinished()) {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				Log.i(TAG, "state scrolly:" + mScroller.getCurrY());
				postInvalidate();
			}

		}
	}

	OnLongClickRunnable onLongClickRunnable = new OnLongClickRunnable();

	/**
	 * Hit-tests the down point in content coordinates; on a hit it lifts the item and blocks
	 * scroll gestures.
	 */
	class OnLongClickRunnable implements Runnable {
		@Override
		public void run() {
			dragingItemInfo = getViewByLocation(onTouchX, onTouchY
					+ getScrollY());
			if (dragingItemInfo != null) {
				dragingItemInfo.isDraged = true;
				animateDragged(dragingItemInfo);
				idDraging = true;
			}
		}
	}

	/**
	 * Checks the first getChildCount entries of mItems against their margin-based frames and
	 * returns the first one containing the point, or null.
	 */
	private ItemInfo getViewByLocation(int x, int y) {
		ItemInfo ii;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ii = mItems.get(i);
			FrameLayout.LayoutParams layoutParams = (LayoutParams) ii.object
					.getLayoutParams();
			Rect rect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
					layoutParams.leftMargin + layoutParams.width,
					layoutParams.topMargin + layoutParams.height);
			if (rect.contains(x, y)) {
				return ii;
			}
		}
		return null;
	}

	protected void animateDragged(ItemInfo ii) {
		final View v = ii.object;

		FrameLayout.LayoutParams layoutParams = (LayoutParams) ii.object
				.getLayoutParams();
		// Removing and re-adding moves the view to the end of the child list, so it draws above
		// its neighbours.
		removeView(ii.object);
		addView(ii.object, layoutParams);

		int childWidth = ii.object.getWidth();
		int childHeight = ii.object.getHeight();
		final int x = v.getLeft() + childWidth / 2;
		final int y = v.getTop() + childHeight / 2;
		int l = x - childWidth * 3 / 4;
		int t = y - childHeight * 3 / 4;
		v.layout(l, t, l + childWidth * 3 / 2, t + childHeight * 3 / 2);
		v.setBackgroundDrawable(null);
		AnimationSet animSet = new AnimationSet(true);
		// 0.667 is about 1/1.5, so the animation starts at the original size; the pivot is the
		// centre of the enlarged frame.
		ScaleAnimation scale = new ScaleAnimation(0.667f, 1,
				0.667f, 1, childWidth * 3 / 4
						, childHeight * 3 / 4);
		scale.setDuration(animT);
		AlphaAnimation alpha = new AlphaAnimation(1, 0.5f);
		alpha.setDuration(animT);
		animSet.addAnimation(scale);
		animSet.addAnimation(alpha);
		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		v.clearAnimation();
		v.startAnimation(animSet);
	}

	/**
	 * Shifts items between the lifted item and the target by one slot toward the lifted item's old
	 * place. Example: lifting 2 over 5 moves 3, 4 and 5 back one; lifting 5 over 2 moves 2, 3 and
	 * 4 forward one.
	 */
	protected void animateGap(ItemInfo target) {
		long start = System.currentTimeMillis();
		for (int i = 0; i < mItems.size(); i++) {
			ItemInfo ii = mItems.get(i);
			View v = ii.object;
			if (v == dragingItemInfo.object)
				continue;
			int newPos = ii.position;

			if (dragingItemInfo.position < target.position) {
				if (ii.position >= dragingItemInfo.position + 1
						&& ii.position <= target.position) {
					newPos--;
				}
			} else if (target.position < dragingItemInfo.position) {
				if (ii.position >= target.position
						&& ii.position < dragingItemInfo.position) {
					newPos++;
				}
			}
			int oldPos = ii.position;
			// Starts from the slot the item was last animated to, so a new hover animates from
			// where it already stands.
			if (newPositions.get(ii.position) != -1) {
				oldPos = newPositions.get(ii.position);
			}
			if (oldPos == newPos)
				continue;
			Point oldXY = getSlotPoint(oldPos, ii);

			Point newXY = getSlotPoint(newPos, ii);

			Point currXY = getItemPoint(ii);

			// Both offsets are relative to the view's own slot, so the 20 px layout shift cancels.
			// Example: width 800, position 3 moving to 2 unshifted: current (570, 0), new (380,
			// 0), translating from (0, 0) to (-190, 0).
			Point oldOffset = new Point(oldXY.x - currXY.x, oldXY.y - currXY.y);
			Point newOffset = new Point(newXY.x - currXY.x, newXY.y - currXY.y);

			Log.i(TAG, "OFFSET " + oldOffset.toString());
			Log.i(TAG, "OFFSET " + newOffset.toString());
			Log.i(TAG, "OFFSET top:" + v.getTop() + " left:" + v.getLeft());
			TranslateAnimation translate = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, oldOffset.x,
					TranslateAnimation.ABSOLUTE, newOffset.x,
					TranslateAnimation.ABSOLUTE, oldOffset.y,
					TranslateAnimation.ABSOLUTE, newOffset.y);
			translate.setDuration(animT);
			translate.setFillEnabled(true);
			translate.setFillAfter(true);
			v.clearAnimation();
			v.startAnimation(translate);
			newPositions.set(ii.position, newPos);
		}
		long end = System.currentTimeMillis();
		Log.i(TAG, "SWAP ANIM TIME " + (end - start));
	}

	/**
	 * Temporary item sharing ref's view so getItemPoint can read its row height; it also rewrites
	 * that view's width to the column width.
	 */
	private Point getSlotPoint(int pos, ItemInfo ref) {
		ItemInfo slot = new ItemInfo();
		slot.object = ref.object;
		slot.position = pos;
		return getItemPoint(slot);
	}

	/**
	 * Loaded item holding the given position, or null.
	 */
	private ItemInfo getNewPositionItemInfo(int pos) {
		for (int i = 0; i < mItems.size(); i++) {
			ItemInfo info;
			if (pos == mItems.get(i).position) {
				info = mItems.get(i);
				return info;
			}
		}
		return null;
	}

	/**
	 * Reports the move as (lifted position, target position) to the listener, then recycles every
	 * loaded item and resets newPositions to -1 at the same length.
	 */
	@SuppressLint("WrongCall")
	protected void reorderChildren() {
		if (onRearrangeListener != null) {
			onRearrangeListener.onRearrange(dragingItemInfo.position,
					lastTarget.position);
		}
		for (int i = 0; i < mItems.size(); i++) {
			ItemInfo ii = mItems.get(i);
			ii.object.clearAnimation();
			mRecycler.add(ii);
		}
		int count = newPositions.size();
		newPositions.clear();
		for (int i = 0; i < count; i++) {
			newPositions.add(-1);
		}
		removeRecyleItem();
		// Pooled views return as convertView, so their fill-after transforms must be cleared
		// first.
		for (int i = 0; i < mTempItems.size(); i++) {
			mTempItems.get(i).object.clearAnimation();
		}
		// With nothing loaded, the rebuild starts at position 0 and adds rows downward until the
		// window is covered.
		layoutChildren();
	}

	class UpdateTask implements Runnable {
		int delta;
		ItemInfo dragingItemInfo;

		public UpdateTask(ItemInfo dragingItemInfo) {
			this.dragingItemInfo = dragingItemInfo;
		}

		public void setDelta(int delta) {
			this.delta = delta;
		}

		/**
		 * Scrolls 20 px per run when the lifted item's half height crosses the window edge and the
		 * latest move went that way, clamped to 0 and getMaxScrollY; it reposts itself every 5 ms
		 * until removed.
		 */
		@Override
		public void run() {
			Rect rect = getWindowRect();
			int height = dragingItemInfo.object.getHeight();
			if (onTouchY + getScrollY() + height / 2 > rect.bottom
					&& delta > 0) {
				int scrollY = getScrollY() + 20;
				if (scrollY > getMaxScrollY()) {
					scrollY = getMaxScrollY();
				}
				scrollTo(getScrollX(), scrollY);
			} else if (onTouchY + getScrollY() - height / 2 < rect.top
					&& delta < 0) {
				int scrollY = getScrollY() - 20;
				if (scrollY < 0) {
					scrollY = 0;
				}
				scrollTo(getScrollX(), scrollY);
			}
			handler.postDelayed(this, 5);
		}
	}

	class ScaleOnGestureListener implements OnGestureListener {

		@Override
		public void onScale(float scaleFactor, float focusX, float focusY) {
		}

		@Override
		public void onScaleBegin() {
		}

		@Override
		public void onScaleEnd() {
		}

		@Override
		public void onDrag(float dx, float dy) {
			// Scroll moves by -dy, clamped to 0 and getMaxScrollY.
			float oldScrollY = getScrollY();
			int scrollY = (int) (oldScrollY - dy);
			if (scrollY < 0) {
				scrollY = 0;
			}
			if (scrollY > getMaxScrollY()) {
				scrollY = getMaxScrollY();
			}
			// Checked last so it overrides: a maximum of -100 would first clamp to -100, then this
			// resets it to 0.
			if (getMaxScrollY() < 0) {
				scrollY = 0;
			}
			scrollTo(0, scrollY);
			layoutChildren();
		}

		/**
		 * Velocity is limited to 5000 either way and the fling range to 0 through the maximum
		 * scroll; invalidate triggers the redraws in which computeScroll steps the scroller.
		 */
		@Override
		public void onFling(float startX, float startY, float velocityX,
				float velocityY) {
			final int sx = getScrollX();
			final int sy = getScrollY();
			int scrollOffSet = getMaxScrollY();
			if (getMaxScrollY() < 0) {
				scrollOffSet = 0;
			}
			if (velocityY > 5000) {
				velocityY = 5000;
			}
			if (velocityY < -5000) {
				velocityY = -5000;
			}
			mScroller.fling(sx, sy, 0, (int) velocityY, 0, 0, 0, scrollOffSet);
			invalidate();
		}

	}

	public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
		this.onRearrangeListener = onRearrangeListener;
	}

	protected OnRearrangeListener onRearrangeListener;

	/**
	 * A view from the adapter, its adapter position, and whether it is lifted; lifted items keep
	 * their margins and are not reused while another pooled item exists.
	 */
	protected static class ItemInfo {
		View object;
		int position;
		boolean isDraged;
	}

	/**
	 * Reached through performClick on a tap; resolves the item under the touch point and reports
	 * it with a null parent and id 0.
	 */
	@Override
	public void onClick(View v) {
		if (onItemClickListener != null) {
			ItemInfo ii = getViewByLocation(onTouchX, onTouchY + getScrollY());
			if (ii != null)
				onItemClickListener.onItemClick(null, ii.object, ii.position, 0);
		}
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public int getDefaultHeight() {
		return defaultHeight;
	}

	public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}
}
