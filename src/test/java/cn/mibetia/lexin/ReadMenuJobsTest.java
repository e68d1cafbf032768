/*
 * Robolectric tests that drive the reading menu (ReadMenuFragment) over book B1. Each test logs in
 * a user through AppHost, opens BookActivity, opens the menu and one of its panels, and taps rows
 * or fills fields. The checks cover the page the pager lands on, whether the menu fragment is
 * gone, the started detail screen, toasts, and the records and per-request hit counters of the
 * in-process server's State. Notes by user 1002 arrive as raw HTTP form posts that first log in
 * and then reuse the returned usertoken cookie. Reads of the shared State are synchronized on that
 * object.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.SignActionFactory;
import cn.mibetia.androidpad.action.factory.UserNoteActionFactory;
import cn.mibetia.androidpad.activity.BookActivity;
import cn.mibetia.androidpad.activity.MainActivity;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserSign;
import cn.mibetia.androidpad.fragment.MainFragment;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.read.BookFragment;
import cn.mibetia.androidpad.fragment.read.ReadMenuFragment;
import cn.mibetia.androidpad.view.widget.read.PostilListView;

import com.jalrenex.scaleLayout.ScaleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.State;

/** The reading menu over the reader: ReadMenuFragment and its panels. */
@RunWith(RobolectricTestRunner.class)
public class ReadMenuJobsTest {

	/**
	 * Guid of the seeded book read by every test here; note() and marked() filter the server's
	 * records by it.
	 */
	static final String B1 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001";

	/** Launches the app with the user's partner extras and waits for the hub. */
	private static MainActivity login(String uid) throws Exception {
		// Account uid gets token "tk" + uid, so "501001" gets "tk501001". The hub counts as ready
		// once a visible MainFragment is among the activity's fragments, within 15000 ms.
		final MainActivity main = AppHost.launch(uid, "tk" + uid).get();
		assertTrue(AppHost.waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				if (f instanceof MainFragment && f.isVisible())
					return true;
			return false;
		}, 15000));
		return main;
	}

	/** Opens the book in the reader as the app does (extras guid[, pageno]) and waits until it shows. */
	private static BookActivity open(MainActivity main, String guid, int pageno) throws Exception {
		Intent i = new Intent(main, BookActivity.class).putExtra("guid", guid);
		// A negative pageno leaves the extra out, so the app picks the page itself; reader()
		// passes -1.
		if (pageno >= 0)
			i.putExtra("pageno", pageno);
		final BookActivity a = Robolectric.buildActivity(BookActivity.class, i).setup().get();
		// Waits for a text of the book to show in the whole window, then lets the layout settle
		// before the test touches it.
		AppHost.waitForText(a.getWindow().getDecorView(), "春天的小河", 10000);
		AppHost.settle(a.getWindow().getDecorView(), 5000);
		return a;
	}

	private static BookActivity reader(String uid, String guid) throws Exception {
		return open(login(uid), guid, -1);
	}

	/** The reader's menu button, then one of the menu's panel buttons (0: the default catalogue). */
	private static View menu(BookActivity a, int panel) throws Exception {
		// The content container must exist before a panel button is clicked. Idling the main
		// looper afterwards runs the panel's posted work before the container is returned.
		a.findViewById(R.id.read_top_btn_readmenu).performClick();
		AppHost.waitFor(() -> a.findViewById(R.id.read_menu_ll_content) != null, 5000);
		if (panel != 0)
			a.findViewById(panel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a.findViewById(R.id.read_menu_ll_content);
	}

	private static int page(BookActivity a) {
		// getCurrent() is the pager's 0-based index; adding 1 gives the page number used by State
		// and the assertions, so index 2 is page 3.
		return ((ScaleLayout) a.findViewById(R.id.book_vp)).getCurrent() + 1;
	}

	private static boolean menuOpen(BookActivity a) {
		// The menu counts as open while any ReadMenuFragment is still added; after a jump the
		// tests wait for this to turn false.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof ReadMenuFragment && f.isAdded())
				return true;
		return false;
	}

	/** The first visible text view under root whose text contains part. */
	private static View waitForPart(View root, String part, long ms) throws Exception {
		// The result of waitFor is ignored here. The null check below is what fails, and its
		// message dumps the screen through AppHost.screen.
		AppHost.waitFor(() -> findPart(root, part) != null, ms);
		View v = findPart(root, part);
		if (v == null)
			throw new AssertionError("\"" + part + "\" does not show:\n" + AppHost.screen(root));
		return v;
	}

	private static View findPart(View v, String part) {
		// Invisible or gone subtrees are skipped whole, so a hidden view with matching text is
		// never returned. The search is depth-first in child order, and the first match wins.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(part))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findPart(((ViewGroup) v).getChildAt(i), part);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Taps the list row that holds v: its own click listener, or the list's item click. */
	private static void tapRow(View v) throws Exception {
		View row = v;
		// Climbs from v to the direct child of the nearest AdapterView ancestor; v must lie inside
		// one.
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		// A row with its own click listener is clicked directly, because an item click would not
		// reach that listener. Otherwise the list's item click gets the row's position and id.
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			int pos = list.getPositionForView(row);
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on v moved by dx (0: a tap). */
	private static void touch(View v, int dx) {
		// All three events share down time t, with the move at t+50 and the up at t+100, at (100,
		// 10) in v's coordinates. dx of -60 lifts the finger at x 40, a swipe to the left.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		if (dx != 0)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
	}

	/**
	 * Returns the first note of the given type and owner on B1 whose text equals text, or null.
	 * Type 20 is used for annotations and 21 for comments in the tests below.
	 */
	private static State.Dynamic note(int type, String owner, String text) throws Exception {
		synchronized (AppHost.server().state) {
			for (State.Dynamic d : AppHost.server().state.notes(type, owner, B1))
				if (text.equals(d.text))
					return d;
			return null;
		}
	}

	/** Another tablet where 1002 logs in and sends the given requests (form "k=v&..."), as the protocol has them. */
	private static void otherTablet(String... forms) throws Exception {
		String cookie = null;
		List<String> all = new ArrayList<String>(Arrays.asList(forms));
		// The login form (reqid 120 for shelf 501002) is put first, so every later form runs in
		// that session.
		all.add(0, "reqid=120&shelfno=501002&lxtoken=tk501002&deviceid=other");
		for (String f : all) {
			// Proxy.NO_PROXY makes each request go straight to the local server's port.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server().port() + "/").openConnection(Proxy.NO_PROXY);
			c.setDoOutput(true);
			if (cookie != null)
				c.setRequestProperty("Cookie", cookie);
			c.getOutputStream().write(f.getBytes("UTF-8"));
			// Every reply must begin with {"error":0,; any other reply fails the calling test.
			assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").startsWith("{\"error\":0,"));
			// Header index 0 is the status line, so the scan starts at 1. Only the first usertoken
			// cookie is kept, and "; path=/" is stripped so the value can be sent back as a Cookie
			// header.
			for (int i = 1; cookie == null && c.getHeaderFieldKey(i) != null; i++)
				if (c.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie") && c.getHeaderField(i).startsWith("usertoken"))
					cookie = c.getHeaderField(i).replace("; path=/", "");
		}
	}

	/** 1002's postils on page 2, zones 3 and 7, and comment on the book. */
	private static void othersNotes() throws Exception {
		// The comment is posted last, so its presence means all three forms went through. Later
		// calls therefore post nothing and add no duplicates. The forms are two 601 postils on
		// page 2 (zones 3 and 7) and one 602 comment.
		if (note(21, "1002", "小红的书评") == null)
			otherTablet("reqid=601&guid=" + B1 + "&pageno=2&showpage=2&zone=3&text=燕子的批注&booktext=小河问岸边的小草&be=[0,8]",
					"reqid=601&guid=" + B1 + "&pageno=2&showpage=2&zone=7&text=河边的批注&booktext=春天&be=[9,2]",
					"reqid=602&guid=" + B1 + "&text=小红的书评");
	}

	/** The detail screen the tap started (MycenterReplyDetailSource with the item's id) shows the text. */
	private static void detail(BookActivity a, State.Dynamic d) throws Exception {
		// The tap must have started an activity; getNextStartedActivity takes that intent off the
		// recorded queue.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MycenterReplyDetailSource.class.getName(), i.getComponent().getClassName());
		// A missing "id" extra reads as 0, which does not match a server id.
		assertEquals(d.id, i.getIntExtra("id", 0));
		MycenterReplyDetailSource s = Robolectric.buildActivity(MycenterReplyDetailSource.class, i).setup().get();
		waitForPart(s.getWindow().getDecorView(), d.text, 10000);
	}

	private static void enter(View v) {
		// Only ACTION_DOWN is sent; the search field and the tests rely on that alone.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Looks at the marks of user "1001", the State account of shelf 501001, on B1.
	 */
	private static boolean marked(int pageno) throws Exception {
		synchronized (AppHost.server().state) {
			for (State.Mark m : AppHost.server().state.user("1001").marks)
				if (B1.equals(m.guid) && m.pageno == pageno)
					return true;
			return false;
		}
	}

	@Test
	public void summaryShowsTheBookDataAndBrief() throws Exception {
		View panel = menu(reader("501001", B1), R.id.book_menu_tv_summary);
		AppHost.waitForText(panel, "林一等", 5000);
		assertNotNull(AppHost.findText(panel, "晨光出版社"));
		assertNotNull(waitForPart(panel, "小河醒来了，它要去寻找春天。", 1000));
	}

	@Test
	public void catalogueJumpsToTheChapterPageAndClosesTheMenu() throws Exception {
		BookActivity a = reader("501001", B1);
		// Panel 0 leaves the default catalogue open; the second chapter is expected to start on
		// page 3.
		tapRow(waitForPart(menu(a, 0), "第二章 遇见燕子", 5000));
		assertEquals(3, page(a));
		assertTrue(AppHost.waitFor(() -> !menuOpen(a), 3000));
	}

	@Test
	public void underlinesListMyLinesOfTheBookAndJumpToOne() throws Exception {
		BookActivity a = reader("501001", B1);
		// an underline of page 2, as the reader's text selection adds it
		Action sign = SignActionFactory.addSign(B1, 2, 0xff000000L, "[9,5]", "t");
		sign.t = new UserSign(B1, 0, 2, 0xff000000L, (int) (System.currentTimeMillis() / 1000), "[9,5]");
		RequestManager.execute(sign);
		View panel = menu(a, R.id.book_menu_tv_drawline);
		tapRow(AppHost.waitForText(panel, "春天在哪里", 5000));
		assertEquals(2, page(a));
		assertTrue(AppHost.waitFor(() -> !menuOpen(a), 3000));
	}

	@Test
	public void bookmarksListJumpAndDeleteBySwiping() throws Exception {
		BookActivity a = reader("501001", B1);
		// pages 3 and 1 marked with the reader's button, reached through the catalogue
		for (String chapter : new String[] { "第二章 遇见燕子", "第一章 小河醒了" }) {
			tapRow(waitForPart(menu(a, 0), chapter, 5000));
			if (!marked(page(a)))
				a.findViewById(R.id.read_top_btn_bookmark).performClick();
		}
		assertTrue(AppHost.waitFor(() -> marked(1) && marked(3), 5000));
		View panel = menu(a, R.id.book_menu_tv_bookmark);
		View row = waitForPart(panel, "正文第3页", 5000);
		// The text's parent is the row's sliding foreground; dx 0 makes a plain tap on it.
		touch((View) row.getParent(), 0);
		assertEquals(3, page(a));
		assertTrue(AppHost.waitFor(() -> !menuOpen(a), 3000));
		// swipe the row of page 1 to the left, then its delete button
		panel = menu(a, R.id.book_menu_tv_bookmark);
		View fore = (View) waitForPart(panel, "正文第1页", 5000).getParent();
		// A 60-pixel drag to the left slides the foreground and reveals the delete button.
		touch(fore, -60);
		// The delete button is a sibling of the foreground under the row's outer view.
		View del = ((View) fore.getParent()).findViewById(R.id.drag_delete_btn_delete);
		assertTrue(AppHost.waitFor(() -> del.getVisibility() == View.VISIBLE, 2000));
		del.performClick();
		// Deleting removes the server mark for page 1 and closes the menu; the mark for page 3
		// must survive.
		assertTrue(AppHost.waitFor(() -> !marked(1) && !menuOpen(a), 5000));
		assertTrue(marked(3));
	}

	@Test
	public void searchListsTheHitsAndJumpsToOneHighlighted() throws Exception {
		BookActivity a = reader("501001", B1);
		View panel = menu(a, R.id.book_menu_tv_seach);
		EditText et = (EditText) panel.findViewById(R.id.read_menu_et_seach);
		et.setText("燕子");
		// The count of search requests (3302) is read before Enter, so the wait checks for exactly
		// one new search.
		int searches = AppHost.server().hits.getOrDefault(3302, 0);
		enter(et);
		assertTrue(AppHost.waitFor(() -> AppHost.server().hits.get(3302) == searches + 1, 5000));
		AppHost.waitForText(panel, "共找到1条结果", 5000);
		tapRow(AppHost.waitForText(panel, "正文第3页", 1000));
		assertEquals(3, page(a));
		assertTrue(AppHost.waitFor(() -> !menuOpen(a), 3000));
		// the highlight: page 3 with the offsets of both hits, (start << 16) | length
		assertEquals(3, BookFragment.objArr[0]);
		assertEquals(Arrays.asList(2 << 16 | 2, 23 << 16 | 2), BookFragment.objArr[1]);
	}

	@Test
	public void myAnnotationsListAndOpenOne() throws Exception {
		BookActivity a = reader("501001", B1);
		// an annotation of page 3, as the reader's text selection adds it
		RequestManager.execute(UserNoteActionFactory.addPostil(B1, 3, "3", 5, "我的批注", "一只燕子", "[0,4]", "t"));
		assertTrue(AppHost.waitFor(() -> note(20, "1001", "我的批注") != null, 5000));
		View panel = menu(a, R.id.book_menu_tv_potail);
		tapRow(AppHost.waitForText(panel, "我的批注", 5000));
		// The note is looked up again after the tap, so its server id can be compared with the
		// intent's.
		detail(a, note(20, "1001", "我的批注"));
	}

	@Test
	public void othersAnnotationsListAndOpenOne() throws Exception {
		othersNotes();
		BookActivity a = reader("501001", B1);
		View panel = menu(a, R.id.book_menu_tv_potail);
		// This label switches the panel from the user's own notes to other users' notes.
		AppHost.waitForText(panel, "他人的", 5000).performClick();
		tapRow(AppHost.waitForText(panel, "燕子的批注", 5000));
		detail(a, note(20, "1002", "燕子的批注"));
	}

	@Test
	public void writeACommentAndListMine() throws Exception {
		BookActivity a = reader("501001", B1);
		View panel = menu(a, R.id.book_menu_tv_discuss);
		// This label opens the add dialog, which is then taken as the latest dialog.
		AppHost.waitForText(panel, "添加", 5000).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.read_add_anotation_et_content)).setText("我喜欢这条小河");
		d.findViewById(R.id.read_add_anotation_btn_finish).performClick();
		// The dialog closes at once on finish, before the server has the comment.
		assertTrue(!d.isShowing());
		assertTrue(AppHost.waitFor(() -> note(21, "1001", "我喜欢这条小河") != null, 5000));
		assertTrue(AppHost.waitFor(() -> "书评发表成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		tapRow(AppHost.waitForText(panel, "我喜欢这条小河", 5000));
		detail(a, note(21, "1001", "我喜欢这条小河"));
	}

	@Test
	public void othersCommentsListAndOpenOne() throws Exception {
		othersNotes();
		BookActivity a = reader("501001", B1);
		View panel = menu(a, R.id.book_menu_tv_discuss);
		AppHost.waitForText(panel, "他人的", 5000).performClick();
		tapRow(AppHost.waitForText(panel, "小红的书评", 5000));
		detail(a, note(21, "1002", "小红的书评"));
	}

	@Test
	public void blankSearchBlankOrOverlongCommentAreRefusedAndASearchWithoutHitsSaysSo() throws Exception {
		BookActivity a = reader("501001", B1);
		View panel = menu(a, R.id.book_menu_tv_seach);
		EditText et = (EditText) panel.findViewById(R.id.read_menu_et_seach);
		// A whitespace-only query must be refused locally.
		et.setText("  ");
		int searches = AppHost.server().hits.getOrDefault(3302, 0);
		// toasts are shown at most one in 2 s: the user presses again until the message shows
		assertTrue(AppHost.waitFor(() -> {
			enter(et);
			return "没有符合条件的内容".equals(ShadowToast.getTextOfLatestToast());
		}, 3000));
		// The blank query sent no search request, so the hit count is unchanged.
		assertEquals(searches, (int) AppHost.server().hits.getOrDefault(3302, 0));
		et.setText("大海");
		enter(et);
		assertTrue(AppHost.waitFor(() -> AppHost.server().hits.get(3302) == searches + 1, 5000));
		// A query with no hits reaches the server and shows the no-results text in the panel.
		AppHost.waitForText(panel, "没有符合条件的内容", 5000);
		panel = menu(a, R.id.book_menu_tv_discuss);
		AppHost.waitForText(panel, "添加", 5000).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.read_add_anotation_et_content)).setText(" \n ");
		int comments = AppHost.server().hits.getOrDefault(602, 0);
		assertTrue(AppHost.waitFor(() -> {
			d.findViewById(R.id.read_add_anotation_btn_finish).performClick();
			return "书评内容不能为空".equals(ShadowToast.getTextOfLatestToast());
		}, 3000));
		// and so is one over 10000 characters
		char[] big = new char[10001];
		Arrays.fill(big, '河');
		((TextView) d.findViewById(R.id.read_add_anotation_et_content)).setText(new String(big));
		assertEquals("-1", ((TextView) d.findViewById(R.id.text_next_size)).getText().toString());
		assertTrue(AppHost.waitFor(() -> {
			d.findViewById(R.id.read_add_anotation_btn_finish).performClick();
			return "添加文字总数不能大于10000字！".equals(ShadowToast.getTextOfLatestToast());
		}, 3000));
		// A refused comment keeps the dialog open, and no 602 request reaches the server.
		assertTrue(d.isShowing());
		assertEquals(comments, (int) AppHost.server().hits.getOrDefault(602, 0));
	}

	@Test
	public void zoneAnnotationsMineAndOthersFromThePageBadge() throws Exception {
		othersNotes();
		// Logs in and stores the user's own zone-3 postil before the book opens, so page 2 shows
		// both users' notes.
		MainActivity main = login("501001");
		// my annotation in zone 3 of page 2, as the reader's text selection adds it
		RequestManager.execute(UserNoteActionFactory.addPostil(B1, 2, "2", 3, "此处我的批注", "小河问岸边", "[0,5]", "t"));
		assertTrue(AppHost.waitFor(() -> note(20, "1001", "此处我的批注") != null, 5000));
		// The pageno extra 1 opens page 2, so that extra counts from 0.
		BookActivity a = open(main, B1, 1);
		assertEquals(2, page(a));
		// the badge of zone 3 on page 2 opens the menu on the zone's panel, mine first
		PostilListView zones = postilList(a.getWindow().getDecorView(), 2);
		// At least three rows are needed so that position 2 exists.
		assertTrue(AppHost.waitFor(() -> zones.getChildCount() > 2, 5000));
		// Zone n sits at list position n - 1, so zone 3 is position 2. Subtracting the first
		// visible position turns that into a child index.
		zones.getChildAt(2 - zones.getFirstVisiblePosition()).findViewById(R.id.book_activity_annotation).performClick();
		assertTrue(AppHost.waitFor(() -> menuOpen(a), 3000));
		View panel = a.findViewById(R.id.read_menu_ll_content);
		AppHost.waitForText(panel, "此处我的批注", 5000);
		AppHost.waitForText(panel, "他人的", 5000).performClick();
		tapRow(AppHost.waitForText(panel, "燕子的批注", 5000));
		detail(a, note(20, "1002", "燕子的批注"));
		// a zone with others' annotations only opens on theirs
		a.findViewById(R.id.last_ll).performClick();
		assertTrue(AppHost.waitFor(() -> !menuOpen(a), 3000));
		// Position 6 is zone 7, which holds only 1002's "河边" postil.
		zones.getChildAt(6 - zones.getFirstVisiblePosition()).findViewById(R.id.book_activity_annotation).performClick();
		assertTrue(AppHost.waitFor(() -> menuOpen(a), 3000));
		panel = a.findViewById(R.id.read_menu_ll_content);
		AppHost.waitForText(panel, "河边的批注", 5000);
		assertTrue(findPart(panel, "燕子的批注") == null && findPart(panel, "此处我的批注") == null);
	}

	/**
	 * Depth-first search for the PostilListView of the given page. Unlike findPart it does not
	 * skip invisible views.
	 */
	private static PostilListView postilList(View v, int pageno) {
		if (v instanceof PostilListView && ((PostilListView) v).getPageno() == pageno)
			return (PostilListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				PostilListView f = postilList(((ViewGroup) v).getChildAt(i), pageno);
				if (f != null)
					return f;
			}
		return null;
	}
}
