/*
 * Robolectric tests of the reading screen, BookActivity with its pager, page images, bars,
 * selection popups and history. login() signs in a shelf number and registers a Bus that records
 * every posted Action. newBook() copies B1 into a fresh server book, so a test starts without
 * marks, history or shelf entries that the app's long-lived database keeps. read() opens the
 * reader and steps frames until the expected page's bitmap is drawn. Tests then check pixels,
 * drawable resource ids, "Request" log lines, bus events and the server's State. After each test
 * closeReaders() destroys open readers and drops the added books, and finally blocks remove each
 * test's own server records.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.activity.BookActivity;
import cn.mibetia.androidpad.activity.MainActivity;
import cn.mibetia.androidpad.activity.SeachTextActivity;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.fragment.MainFragment;
import cn.mibetia.androidpad.fragment.read.ReadMenuFragment;
import cn.mibetia.androidpad.view.widget.read.PageLayout;
import cn.mibetia.androidpad.view.widget.read.SignView;

import com.jalrenex.scaleLayout.ScaleLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import replacement.State;

/** Reading a book: BookActivity / BookFragment. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	/**
	 * Guid of the seeded book; newBook derives fresh guids from it.
	 */
	static final String B1 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001";

	/** What the app posts on its event bus (replies and UI events). */
	public static class Bus {
		/**
		 * Copy-on-write, so tests can stream or iterate over the list while new events are added.
		 */
		final List<Action> got = new CopyOnWriteArrayList<Action>();

		/**
		 * Every Action delivered to this recorder is added in arrival order.
		 */
		public void onEventMainThread(Action a) {
			got.add(a);
		}

		/**
		 * First recorded action with this reqid; a null tag matches any tag.
		 */
		Action find(int reqid, String tag) {
			for (Action a : got)
				if (a.reqid == reqid && (tag == null || tag.equals(a.tag)))
					return a;
			return null;
		}
	}

	/** Launches the app with the user's partner sign-in and waits for the hub; returns a bus recorder. */
	private static Bus login(String shelfno) throws Exception {
		// Shelf "1001" signs in as account "501001" with token "tk501001", while State looks users
		// up by the short number.
		final MainActivity main = AppHost.launch("50" + shelfno, "tk50" + shelfno).get();
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : main.getSupportFragmentManager().getFragments())
					if (f instanceof MainFragment && f.isVisible())
						return true;
				return false;
			}
		}, 10000));
		Bus bus = new Bus();
		// Registered only after the hub shows, so earlier events are not recorded.
		Controller.eventBus.register(bus);
		return bus;
	}

	/** Opens the reader as the app does (extras guid and pageno, -1 = none) and waits for the page shown. */
	private static ActivityController<BookActivity> read(String guid, int pageno, int expect) throws Exception {
		// pageno is the extra, with -1 meaning none, and expect is the 1-based page to wait for.
		// For example, read(B1, 1, 2) passes extra 1 and expects page 2.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class).putExtra("guid", guid);
		if (pageno >= 0)
			intent.putExtra("pageno", pageno);
		ActivityController<BookActivity> c = Robolectric.buildActivity(BookActivity.class, intent).setup();
		// Recorded so closeReaders can destroy the reader if the test does not.
		readers.add(c);
		waitPage(c.get(), expect);
		// The pager's index is 0-based, so page expect is at index expect - 1.
		assertEquals(expect - 1, vp(c.get()).getCurrent());
		return c;
	}

	private static final List<ActivityController<BookActivity>> readers = new CopyOnWriteArrayList<ActivityController<BookActivity>>();

	private static final List<State.Book> added = new CopyOnWriteArrayList<State.Book>();
	/**
	 * Counter for fresh guids and names. The first call makes it 0xf01: the guid becomes B1 minus
	 * its last four characters plus "f01", and the name becomes "小河3841".
	 */
	private static int fresh = 0x0f00;

	/**
	 * A book of the replacement no earlier test has read (the app's DAOs keep the first test's database for the
	 * whole JVM, so a seeded book may carry history, marks or a shelf entry of another test): B1's pages, body page
	 * as given.
	 */
	private static String newBook(int body) throws Exception {
		State st = AppHost.server().state;
		State.Book b1 = st.book(B1), b = new State.Book();
		b.guid = B1.substring(0, B1.length() - 4) + Integer.toHexString(++fresh);
		b.name = "小河" + fresh;
		// Copies B1's press, authors, page list, chapters, type and shstm, so the new book serves
		// the same pages; only body differs.
		b.press = b1.press;
		b.authors.addAll(b1.authors);
		b.pages.addAll(b1.pages);
		b.chapters.addAll(b1.chapters);
		b.typeid = b1.typeid;
		b.shstm = b1.shstm;
		b.body = body;
		// The server's book list is changed only while holding the State lock.
		synchronized (st) {
			st.books.add(b);
		}
		added.add(b);
		return b.guid;
	}

	/** Closes the books a test left open, so their history timers stop with the test; drops the added books. */
	@After
	public void closeReaders() throws Exception {
		// Readers the test already destroyed are skipped.
		for (ActivityController<BookActivity> c : readers)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		readers.clear();
		synchronized (AppHost.server().state) {
			AppHost.server().state.books.removeAll(added);
		}
		added.clear();
	}

	private static ScaleLayout vp(Activity a) {
		return (ScaleLayout) a.findViewById(R.id.book_vp);
	}

	/** The page layout of page n (1-based) once its bitmap is drawn, else null. */
	private static PageLayout page(Activity a, int n) {
		// Scans the pager's current children; a missing pager yields null.
		ViewGroup vp = vp(a);
		for (int i = 0; vp != null && i < vp.getChildCount(); i++) {
			View c = vp.getChildAt(i);
			// A page counts only once its image view holds a BitmapDrawable, so a placeholder or
			// background alone does not count.
			if (c instanceof PageLayout && ((PageLayout) c).getPageno() == n
					&& ((ImageView) c.findViewById(R.id.book_iv)).getDrawable() instanceof BitmapDrawable)
				return (PageLayout) c;
		}
		return null;
	}

	private static PageLayout waitPage(final Activity a, final int n) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances one frame, so layout and the pager's scrolling progress while
				// the test waits.
				frame(a);
				return page(a, n) != null;
			}
		}, 10000);
		// Fails with the page number if the 10 s wait ran out.
		assertNotNull("page " + n + " not drawn", page(a, n));
		return page(a, n);
	}

	private static Bitmap bitmap(PageLayout p) {
		return ((BitmapDrawable) ((ImageView) p.findViewById(R.id.book_iv)).getDrawable()).getBitmap();
	}

	private static boolean waitFor(Callable<Boolean> c) throws Exception {
		return AppHost.waitFor(c, 10000);
	}

	/** The display's next frame: the clock moves on a frame (layout) and the pager's computeScroll runs. */
	private static void frame(Activity a) {
		// 17 ms is about one frame at 60 Hz. The explicit computeScroll call lets the pager
		// advance its scroll on that frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
		if (vp(a) != null)
			vp(a).computeScroll();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Single-pointer event whose down time equals its event time; it is recycled after
		// dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		// Idling runs the click handlers and other work posted by the touch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int resId(Drawable d) {
		// The resource id the drawable was inflated from, used to tell a button's marked and
		// unmarked backgrounds apart.
		return shadowOf(d).getCreatedFromResId();
	}

	private static boolean sent(String reqAndParam) {
		// Matches by substring against the app's log lines under the tag "Request".
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Request"))
			if (l.msg.contains(reqAndParam))
				return true;
		return false;
	}

	/**
	 * Long-presses the first character of page 1 (crop mode, the default: the page's characters fill the view from
	 * its top left margin) and drags the end handle over five characters; returns the popup.
	 */
	private static PopupWindow select(Activity a) throws Exception {
		PageLayout p = waitPage(a, 1);
		View sel = p.findViewById(R.id.book_select);
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// (86, 22) is the first character's dark bar, as the first test checks. Holding 900 ms of
		// clock time lets the long press fire.
		touch(vp(a), MotionEvent.ACTION_DOWN, 86, 22);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		touch(vp(a), MotionEvent.ACTION_UP, 86, 22);
		// The end handle must be showing after the long press.
		View end = p.findViewById(R.id.drag_down);
		assertEquals(View.VISIBLE, end.getVisibility());
		int[] at = new int[2];
		// The handle is dragged in window coordinates from book_select's origin, from x+113 to
		// x+320. The copy test expects the five characters "冬天过去了" from this.
		sel.getLocationInWindow(at);
		touch(end, MotionEvent.ACTION_DOWN, at[0] + 113, at[1] + 22);
		touch(end, MotionEvent.ACTION_MOVE, at[0] + 260, at[1] + 22);
		touch(end, MotionEvent.ACTION_MOVE, at[0] + 320, at[1] + 22);
		touch(end, MotionEvent.ACTION_UP, at[0] + 320, at[1] + 22);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup must be a new one, not the one that showed before.
		assertTrue(pop != before && pop.isShowing());
		return pop;
	}

	private static State.User user(String shelfno) throws Exception {
		return AppHost.server().state.user(shelfno);
	}

	@Test
	public void opensTheBookAtItsBodyPageAndDrawsThePageFromTheServer() throws Exception {
		login("1001");
		// body 1 makes page 1 the first body page, so read(g, -1, 1) expects page 1.
		String g = newBook(1);
		ActivityController<BookActivity> c = read(g, -1, 1);
		BookActivity a = c.get();
		AppHost.waitForText(a.getWindow().getDecorView(), AppHost.server().state.book(g).name, 5000);
		Bitmap bm = bitmap(page(a, 1));
		// the first character is a dark bar, the margin white
		assertTrue(Color.red(bm.getPixel(86, 22)) < 0x80);
		assertTrue(Color.red(bm.getPixel(20, 20)) > 0xf0);
		// Request 3201 for page 1 of the new book at reqver 1, matched in the logged form with its
		// full-width colons.
		assertTrue(sent("reqid=3201, params={ pageno：1,  reqver：1,  guid：" + g));
		// read on to page 3, leave; the book opens again at the last read page
		seek(a, 0.5f, 3);
		c.pause().stop().destroy();
		read(g, -1, 3);
	}

	@Test
	public void swipeTurnsThePageTheSeekBarJumpsATapTogglesTheBars() throws Exception {
		login("1001");
		BookActivity a = read(B1, 0, 1).get();
		ScaleLayout vp = vp(a);
		// swipe up (a finger that stops before it lifts: no fling): the next page comes in
		touch(vp, MotionEvent.ACTION_DOWN, 640, 700);
		for (int y = 650; y >= 50; y -= 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			touch(vp, MotionEvent.ACTION_MOVE, 640, y);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		touch(vp, MotionEvent.ACTION_MOVE, 640, 50);
		touch(vp, MotionEvent.ACTION_UP, 640, 50);
		waitPage(a, 2);
		// Index 1 is page 2.
		assertEquals(1, vp.getCurrent());
		// turning hides the bars, a tap shows them, the next hides them
		View top = a.findViewById(R.id.read_top_tool);
		assertEquals(View.GONE, top.getVisibility());
		// Each tap toggles the bars. The third tap below leaves them shown again, so seek() can
		// reach the seek bar.
		tap(vp, 300, 300);
		assertEquals(View.VISIBLE, top.getVisibility());
		tap(vp, 300, 300);
		assertEquals(View.GONE, a.findViewById(R.id.read_buttom_ll).getVisibility());
		tap(vp, 300, 300);
		// the seek bar at 80 % jumps to page 4 of 4
		seek(a, 0.8f, 4);
	}

	@Test
	public void aTapRightAfterASwipeTogglesTheBars() throws Exception {
		login("1001");
		BookActivity a = read(B1, 0, 1).get();
		ScaleLayout vp = vp(a);
		// A short 100-pixel swipe in 20-pixel steps, followed by a 200 ms pause before the next
		// finger.
		touch(vp, MotionEvent.ACTION_DOWN, 640, 400);
		for (int y = 380; y >= 300; y -= 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			touch(vp, MotionEvent.ACTION_MOVE, 640, y);
		}
		touch(vp, MotionEvent.ACTION_UP, 640, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View top = a.findViewById(R.id.read_top_tool);
		int before = top.getVisibility();
		// the finger rests a moment past the swipe's long-press time
		touch(vp, MotionEvent.ACTION_DOWN, 300, 300);
		// The finger rests 250 ms before it lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		touch(vp, MotionEvent.ACTION_UP, 300, 300);
		shadowOf(Looper.getMainLooper()).idle();
		// Only a change is required, whatever the bars showed before the tap.
		assertTrue(top.getVisibility() != before);
	}

	/** Taps the seek bar (shown) at the fraction of its track and waits for the page. */
	private static void seek(Activity a, float at, int expect) throws Exception {
		seekTo(a, at, expect);
		waitPage(a, expect);
	}

	private static void seekTo(Activity a, float at, int expect) throws Exception {
		View sb = a.findViewById(R.id.read_sb_progress);
		AppHost.settle(sb, 2000);
		// x = left padding + track width × at. For example, with padding 20 on each side of a
		// 1040-pixel bar, 0.8 taps at 20 + 1000 × 0.8 = 820.
		tap(sb, sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) * at, sb.getHeight() / 2);
		assertEquals(expect - 1, vp(a).getCurrent());
	}

	/** The reader's history ticks so far (its log). */
	private static int commits() {
		int n = 0;
		// Each "COMMINT HISTORY" line under BookFragment's tag is one history tick.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(cn.mibetia.androidpad.fragment.read.BookFragment.TAG))
			if ("COMMINT HISTORY".equals(l.msg))
				n++;
		return n;
	}

	/** Two fingers spreading from span from to span to around (cx, cy). */
	private static void pinch(View v, float cx, float cy, float from, float to) {
		// k = -1 sends DOWN for pointer 0, then POINTER_DOWN for pointer 1. k = 0..10 sends moves
		// with the span interpolated, and k = 11 sends POINTER_UP and then UP, each event 30 ms
		// after the last. d is half the span, so from 200 to 600 moves the fingers from cx±100 to
		// cx±300.
		long t0 = SystemClock.uptimeMillis(), t = t0;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		int steps = 10;
		for (int k = -1; k <= steps + 1; k++) {
			float d = (k < 0 ? from : k > steps ? to : from + (to - from) * k / steps) / 2;
			MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
			for (int i = 0; i < 2; i++) {
				pc[i] = new MotionEvent.PointerCoords();
				pc[i].x = cx + (i == 0 ? -d : d);
				pc[i].y = cy;
				pc[i].pressure = 1;
				pc[i].size = 1;
			}
			// The pointer index 1 is shifted into the action's index bits, so the second finger
			// goes down and up.
			int action = k < 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
					: k > steps ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
			if (k < 0)
				touch(v, MotionEvent.ACTION_DOWN, pc[0].x, pc[0].y);
			t += 30;
			MotionEvent e = MotionEvent.obtain(t0, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
			if (k > steps)
				touch(v, MotionEvent.ACTION_UP, pc[0].x, pc[0].y);
		}
	}

	@Test
	public void pinchZoomsThePageAndRendersTheVisibleBlock() throws Exception {
		Bus bus = login("1001");
		final BookActivity a = read(B1, 0, 1).get();
		final int width = waitPage(a, 1).getWidth();
		pinch(vp(a), 640, 300, 200, 600);
		assertTrue(waitFor(() -> {
			frame(a);
			return page(a, 1).getWidth() > width;
		}));
		// the display's next frames (computeScroll) tell the page its visible block
		final String tag = cn.mibetia.androidpad.view.widget.read.HImageView.TAG + B1 + 1;
		assertTrue(waitFor(() -> {
			frame(a);
			return bus.find(400042, tag) != null;
		}));
		// Event 400042 carries the rendered block bitmap, which must be as wide as the pager.
		Bitmap block = (Bitmap) bus.find(400042, tag).t;
		assertEquals(vp(a).getWidth(), block.getWidth());
	}

	@Test
	public void bookmarkThePageAndRemoveIt() throws Exception {
		login("1001");
		final String g = newBook(1);
		BookActivity a = read(g, -1, 1).get();
		final State.User u = user("1001");
		View bm = a.findViewById(R.id.read_top_btn_bookmark);
		// The selector background means unmarked, and read_label_normal_press means marked.
		assertEquals(R.drawable.read_top_tool_bookmark_selector, resId(bm.getBackground()));
		bm.performClick();
		assertEquals(R.drawable.read_label_normal_press, resId(bm.getBackground()));
		// The mark's title is the printed page, "1" for the first body page.
		assertTrue(waitFor(() -> mark(u, g, 1) != null && "1".equals(mark(u, g, 1).title)));
		// the seek bar's jump shows the new page's own state: unmarked, a tap marks it, the next removes it
		seek(a, 0.3f, 2);
		assertEquals(R.drawable.read_top_tool_bookmark_selector, resId(bm.getBackground()));
		bm.performClick();
		assertTrue(waitFor(() -> mark(u, g, 2) != null));
		bm.performClick();
		assertEquals(R.drawable.read_top_tool_bookmark_selector, resId(bm.getBackground()));
		assertTrue(waitFor(() -> mark(u, g, 2) == null));
		assertNotNull(mark(u, g, 1));
	}

	private static State.Mark mark(State.User u, String guid, int pageno) {
		for (State.Mark m : u.marks)
			if (m.guid.equals(guid) && m.pageno == pageno)
				return m;
		return null;
	}

	@Test
	public void bookmarkedPageShowsItsMarkWhenReopenedAndATapRemovesIt() throws Exception {
		login("1002");
		final State.User u = user("1002");
		final String g = newBook(1);
		try {
			ActivityController<BookActivity> c = read(g, 1, 2);
			View bm = c.get().findViewById(R.id.read_top_btn_bookmark);
			bm.performClick();
			assertTrue(waitFor(() -> mark(u, g, 2) != null));
			c.pause().stop().destroy();
			// reopened at the page of the history, with its mark
			BookActivity a = read(g, -1, 2).get();
			bm = a.findViewById(R.id.read_top_btn_bookmark);
			final View icon = bm;
			assertTrue(waitFor(() -> resId(icon.getBackground()) == R.drawable.read_label_normal_press));
			bm.performClick();
			assertTrue(waitFor(() -> mark(u, g, 2) == null));
			assertEquals(R.drawable.read_top_tool_bookmark_selector, resId(bm.getBackground()));
		} finally {
			// Removes this test's marks and history so later tests of user 1002 start without
			// them.
			u.marks.removeIf(m -> m.guid.equals(g));
			u.historys.removeIf(h -> h.guid.equals(g));
		}
	}

	@Test
	public void addTheBookToMyShelfFromTheReader() throws Exception {
		login("1003");
		final State.User u = user("1003");
		final String g = newBook(1);
		try {
			BookActivity a = read(g, 0, 1).get();
			final View collect = a.findViewById(R.id.read_collect);
			assertEquals(View.VISIBLE, collect.getVisibility());
			collect.performClick();
			assertTrue(waitFor(() -> collect.getVisibility() == View.GONE));
			assertTrue(waitFor(() -> u.userbook(g) != null));
			// a book on my shelf opens without the button
			readers.get(0).pause().stop().destroy();
			final View again = read(g, 0, 1).get().findViewById(R.id.read_collect);
			assertTrue(waitFor(() -> again.getVisibility() != View.VISIBLE));
		} finally {
			u.shelf.removeIf(b -> b.guid.equals(g));
		}
	}

	@Test
	public void rateTheBook() throws Exception {
		final Bus bus = login("1002");
		final State srv = AppHost.server().state;
		try {
			BookActivity a = read(B1, 0, 1).get();
			a.findViewById(R.id.read_top_btn_recommend).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			View rb = pop.getContentView().findViewById(R.id.recommend_ratingbar);
			AppHost.settle(pop.getContentView(), 2000);
			// The tap lands at 79 % of the rating bar. The shown score, such as "8分", is parsed
			// with "分" removed.
			tap(rb, rb.getPaddingLeft() + (rb.getWidth() - rb.getPaddingLeft() - rb.getPaddingRight()) * 0.79f, rb.getHeight() / 2);
			String score = ((android.widget.TextView) pop.getContentView().findViewById(R.id.score)).getText().toString();
			final int stars = Integer.parseInt(score.replace("分", ""));
			assertTrue(stars > 5);
			pop.getContentView().findViewById(R.id.recommend_btn).performClick();
			// the reply reaches the reader (its toast; toasts within 2 s of another are dropped)
			assertTrue(waitFor(() -> bus.find(809, cn.mibetia.androidpad.fragment.read.BookFragment.TAG) != null));
			assertEquals(0, bus.find(809, cn.mibetia.androidpad.fragment.read.BookFragment.TAG).error);
			// The server must store exactly the number of stars the popup showed.
			assertTrue(srv.scores.stream().anyMatch(x -> x.user.equals("1002") && x.guid.equals(B1) && x.stars == stars));
		} finally {
			srv.scores.removeIf(x -> x.user.equals("1002"));
		}
	}

	@Test
	public void eyeShieldGreensThePageAndFollowsTheSystemBrightness() throws Exception {
		login("1001");
		final BookActivity a = read(B1, 0, 1).get();
		// Brightness 102 of 255 is 0.4, which the window takes on when the shield turns on.
		android.provider.Settings.System.putInt(a.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 102);
		View eye = a.findViewById(R.id.read_top_btn_eyeshield);
		eye.performClick();
		assertTrue(eye.isSelected());
		assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.01f);
		// The margin pixel turns green: its green channel exceeds its red by more than 40.
		assertTrue(waitFor(() -> page(a, 1) != null && Color.green(bitmap(page(a, 1)).getPixel(20, 20)) > Color.red(bitmap(page(a, 1)).getPixel(20, 20)) + 40));
		eye.performClick();
		assertTrue(!eye.isSelected());
		assertTrue(waitFor(() -> page(a, 1) != null && Color.red(bitmap(page(a, 1)).getPixel(20, 20)) > 0xf0));
	}

	@Test
	public void cropModeRebuildsThePagerOnTheSamePage() throws Exception {
		login("1001");
		final BookActivity a = read(B1, 1, 2).get();
		final PageLayout before = page(a, 2);
		// crop mode: the first character sits in the margin's corner; the normal page keeps its own white margin there
		assertTrue(Color.red(bitmap(before).getPixel(86, 22)) < 0x80);
		View crop = a.findViewById(R.id.read_crop);
		crop.performClick();
		// The first click shows urgent, and the second click shows unurgent again.
		assertEquals(R.drawable.urgent, resId(crop.getBackground()));
		// A new PageLayout instance for page 2 shows the pager was rebuilt; the index stays 1.
		assertTrue(waitFor(() -> page(a, 2) != null && page(a, 2) != before));
		assertTrue(Color.red(bitmap(page(a, 2)).getPixel(86, 22)) > 0xf0);
		assertEquals(1, vp(a).getCurrent());
		crop.performClick();
		assertEquals(R.drawable.unurgent, resId(crop.getBackground()));
	}

	@Test
	public void historyIsCommittedEveryFiveSecondsAndOnLeaving() throws Exception {
		login("1003");
		final String g = newBook(1);
		final State.User u = user("1003");
		try {
			ActivityController<BookActivity> c = read(g, -1, 1);
			// The first tick arrives within 8 s with page 1 and duration 20.
			assertTrue(AppHost.waitFor(() -> u.history(g) != null, 8000));
			assertEquals(1, u.history(g).pageno);
			assertEquals(20, u.history(g).duration);
			seek(c.get(), 0.8f, 4);
			c.pause().stop().destroy();
			// Leaving commits the last page, 4, with printed page "4".
			assertTrue(waitFor(() -> u.history(g).pageno == 4 && "4".equals(u.history(g).showpage)));
		} finally {
			u.historys.removeIf(h -> h.guid.equals(g));
		}
	}

	@Test
	public void selectTextThenCopyUnderlineAnnotateAndSearchIt() throws Exception {
		final Bus bus = login("1003");
		final String g = newBook(1);
		final State st = AppHost.server().state;
		final State.User u = user("1003");
		try {
			final BookActivity a = read(g, 0, 1).get();
			// copy
			select(a).getContentView().findViewById(R.id.read_btn_text_copy).performClick();
			ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("冬天过去了", cm.getText().toString());
			// underline: stored on the server, the page's sign layer reloads it
			select(a).getContentView().findViewById(R.id.read_btn_text_drawline).performClick();
			// be "[0,5]" is the five selected characters from the page's start.
			assertTrue(waitFor(() -> u.signs.stream().anyMatch(x -> x.guid.equals(g) && x.pageno == 1 && x.be.equals("[0,5]"))));
			// Event 400021 tagged SignView plus page 1 carries the reloaded signs, which must be
			// exactly one.
			assertTrue(waitFor(() -> bus.got.stream().anyMatch(e -> e.reqid == 400021 && (SignView.class.getName() + 1).equals(e.tag)
					&& ((List<?>) e.t).size() == 1)));
			// annotate: the note goes to the server and the page's zone counts show it
			select(a).getContentView().findViewById(R.id.read_btn_text_annotation).performClick();
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.read_add_anotation_et_content)).setText("冬天来了");
			d.findViewById(R.id.read_add_anotation_btn_finish).performClick();
			// The note is stored for page 1, zone 1, with the selected text as its original.
			assertTrue(waitFor(() -> st.notes(20, "1003", g).stream().anyMatch(n -> n.page == 1 && n.zone == 1 && "冬天来了".equals(n.text)
					&& "冬天过去了".equals(n.original))));
			// Zone count "1" appears in the page's annotation list.
			AppHost.waitForText(page(a, 1).findViewById(R.id.read_annotation_lv), "1", 5000);
			// search: the text goes to the web search page
			select(a).getContentView().findViewById(R.id.read_btn_text_seach).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(SeachTextActivity.class.getName(), next.getComponent().getClassName());
			SeachTextActivity web = Robolectric.buildActivity(SeachTextActivity.class, next).setup().get();
			WebView wv = (WebView) web.findViewById(R.id.read_text_wv);
			// The search page loads the web search URL with the selection URL-encoded in UTF-8.
			assertEquals("http://www.baidu.com/s?wd=" + java.net.URLEncoder.encode("冬天过去了", "UTF-8"), shadowOf(wv).getLastLoadedUrl());
		} finally {
			u.signs.removeIf(x -> x.guid.equals(g));
			st.dynamics.removeIf(x -> "1003".equals(x.owner) && g.equals(x.guid));
		}
	}

	@Test
	public void myUnderlineShowsOnThePageAndATapDeletesIt() throws Exception {
		final Bus bus = login("1002");
		final String g = newBook(1);
		final State.User u = user("1002");
		try {
			ActivityController<BookActivity> c = read(g, -1, 1);
			select(c.get()).getContentView().findViewById(R.id.read_btn_text_drawline).performClick();
			assertTrue(waitFor(() -> u.signs.stream().anyMatch(x -> x.guid.equals(g))));
			c.pause().stop().destroy();
			// Cleared so the check sees only the reopened reader's sign event.
			bus.got.clear();
			BookActivity a = read(g, -1, 1).get();
			assertTrue(waitFor(() -> bus.got.stream().anyMatch(e -> e.reqid == 400021 && (SignView.class.getName() + 1).equals(e.tag)
					&& ((List<?>) e.t).size() == 1)));
			PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// A tap on the underlined first line opens the delete popup.
			tap(vp(a), 200, 22);
			PopupWindow del = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(del != before && del.isShowing());
			del.getContentView().findViewById(R.id.read_text_btn_del).performClick();
			assertTrue(waitFor(() -> u.signs.stream().noneMatch(x -> x.guid.equals(g))));
		} finally {
			u.signs.removeIf(x -> x.guid.equals(g));
			u.historys.removeIf(h -> h.guid.equals(g));
		}
	}

	@Test
	public void noteCountsShowPerZoneAndAZoneOpensItsNotes() throws Exception {
		final State st = AppHost.server().state;
		final String g = newBook(1);
		// A 1002 annotation on page 1, zone 3, is put into State before login, so the reader loads
		// it.
		State.Dynamic d = new State.Dynamic();
		d.id = st.nextId();
		d.type = 20;
		d.owner = "1002";
		d.guid = g;
				d.page = 1;
		d.zone = 3;
		d.text = "写得真好";
		d.time = State.now();
		synchronized (st) {
			st.dynamics.add(d);
		}
		try {
			login("1001");
			final BookActivity a = read(g, 0, 1).get();
			View zone = AppHost.waitForText(page(a, 1).findViewById(R.id.read_annotation_lv), "1", 5000);
			zone.performClick();
			// The zone tap opens a visible ReadMenuFragment whose arguments are zone 3 and
			// currentPage 1.
			assertTrue(waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReadMenuFragment
					&& f.isVisible() && f.getArguments().getInt("zone") == 3 && f.getArguments().getInt("currentPage") == 1)));
		} finally {
			synchronized (st) {
				st.dynamics.remove(d);
			}
		}
	}

	@Test
	public void closingTheBookCommitsTheHistoryAndTellsTheScreens() throws Exception {
		Bus bus = login("2001");
		final String g = newBook(1);
		final State.User u = user("2001");
		try {
			ActivityController<BookActivity> c = read(g, -1, 1);
			c.get().findViewById(R.id.read_top_btn_back).performClick();
			// The back button finishes the activity. Event 100038 with BookFragment's tag and the
			// page-1 history follow.
			assertTrue(c.get().isFinishing());
			c.pause().stop().destroy();
			assertNotNull(bus.find(100038, cn.mibetia.androidpad.fragment.read.BookFragment.TAG));
			assertTrue(waitFor(() -> u.history(g) != null && u.history(g).pageno == 1));
		} finally {
			u.historys.removeIf(h -> h.guid.equals(g));
		}
	}

	@Test
	public void frontMatterPagesMapToPageZeroAndTheBookOpensAtItsBody() throws Exception {
		final State.User u = user("1001");
		final String g = newBook(2);
		try {
			login("1001");
			ActivityController<BookActivity> c = read(g, -1, 2);
			// With body 2, PDF page 1 is front matter and PDF page 3 is body page 2.
			assertEquals("非正文区", cn.mibetia.androidpad.buissutil.ParserPdfToPage.parserPdf(1, false));
			assertEquals("正文第2页", cn.mibetia.androidpad.buissutil.ParserPdfToPage.parserPdf(3, false));
			c.get().findViewById(R.id.read_top_btn_bookmark).performClick();
			// The opening page 2 is body page 1, so its mark's title is "1".
			assertTrue(waitFor(() -> mark(u, g, 2) != null && "1".equals(mark(u, g, 2).title)));
			c.pause().stop().destroy();
			// the cover page (asked by pageno) is front matter: printed page 0
			c = read(g, 0, 1);
			c.get().findViewById(R.id.read_top_btn_bookmark).performClick();
			assertTrue(waitFor(() -> mark(u, g, 1) != null && "0".equals(mark(u, g, 1).title)));
			c.pause().stop().destroy();
			assertTrue(waitFor(() -> u.history(g) != null && u.history(g).pageno == 1 && "0".equals(u.history(g).showpage)));
		} finally {
			u.marks.removeIf(m -> m.guid.equals(g));
			u.historys.removeIf(h -> h.guid.equals(g));
		}
	}

	/** The replacement server goes unreachable (the network drops) until back(). */
	private static void offline() throws Exception {
		// The flag makes the server unreachable and wifi goes off, so the app sees no network.
		AppHost.server().unreachable = true;
		AppHost.wifi(false);
	}

	private static void back() throws Exception {
		// The login count before reconnecting, so the wait needs a new login.
		final int logins = logins();
		AppHost.server().unreachable = false;
		AppHost.wifi(true);
		// the app sees the network again (its 5 s network check) and logs in again
		AppHost.waitFor(() -> cn.mibetia.androidpad.control.GloableParams.isConnect && logins() > logins, 12000);
	}

	/**
	 * Login requests (120) are logged with "120:{" at the start.
	 */
	private static int logins() {
		int n = 0;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Request"))
			if (l.msg.startsWith("120:{"))
				n++;
		return n;
	}

	@Test
	public void aStoredPageIsDrawnFromTheDatabaseWhenOffline() throws Exception {
		login("1001");
		final String g = newBook(1);
		// The first online open stores page 1 in the database.
		ActivityController<BookActivity> c = read(g, -1, 1);
		c.pause().stop().destroy();
		// Only log entries after this index belong to the offline part.
		int asked = ShadowLog.getLogsForTag("Request").size();
		try {
			offline();
			final BookActivity a = read(g, -1, 1).get();
			AppHost.waitForText(a.getWindow().getDecorView(), AppHost.server().state.book(g).name, 5000);
			for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Request").subList(asked, ShadowLog.getLogsForTag("Request").size()))
				assertTrue(l.msg, !l.msg.contains("reqid=3201"));
			// a page never stored cannot come: it shows the no-network picture
			seekTo(a, 0.7f, 3);
			assertTrue(waitFor(() -> {
				frame(a);
				for (int i = 0; i < vp(a).getChildCount(); i++) {
					PageLayout p = (PageLayout) vp(a).getChildAt(i);
					Drawable bg = p.findViewById(R.id.book_iv).getBackground();
					if (p.getPageno() == 3 && bg != null && resId(bg) == R.drawable.not_network)
						return true;
				}
				return false;
			}));
		} finally {
			// Reconnects even when the test fails, so later tests have the network.
			back();
		}
	}

	@Test
	public void historyCommittedOfflineIsMergedAndSentWhenTheNetworkIsBack() throws Exception {
		login("2001");
		final String g = newBook(1);
		final State.User u = user("2001");
		try {
			BookActivity a = read(g, -1, 1).get();
			// the network drops before the first tick (page 1, one page); then page 3 (two pages more)
			offline();
			final int n = commits();
			assertTrue(AppHost.waitFor(() -> commits() > n, 8000));
			seekTo(a, 0.7f, 3);
			assertTrue(AppHost.waitFor(() -> commits() > n + 1, 8000));
			// Both ticks happened offline, so the server has no history yet.
			assertNull(u.history(g));
			back();
			// The merged history covers three pages, ends on page 3 and sums to 40, twice the 20
			// of one tick.
			assertTrue(AppHost.waitFor(() -> u.history(g) != null && u.history(g).pagecount == 3, 12000));
			assertEquals(3, u.history(g).pageno);
			assertEquals(40, u.history(g).duration);
		} finally {
			// Clears the flag in case back() never ran.
			AppHost.server().unreachable = false;
			u.historys.removeIf(h -> h.guid.equals(g));
		}
	}
}
