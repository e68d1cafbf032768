/*
 * Drives the app's class tab end to end under Robolectric. Each test logs a user in through
 * AppHost and creates reviews or recommendations through the app's own actions or screens. It then
 * taps the class tab's radio buttons and checks the lists, grids, dialogs and started intents
 * against the fake server's state, read through AppHost.server().state. The helpers share static
 * app state (GloableParams, Controller.eventBus and PromptManager's toast time). So send, review
 * and recommend act as whichever user logged in last, and login must come first. Assertions wait
 * for the asynchronous replies instead of reading the views at once.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.action.factory.UserNoteActionFactory;
import cn.mibetia.androidpad.activity.MainActivity;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/** My class (ClassFragment and its tabs): feed, recommendations, class notes, teachers, ranks, statistics. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
	/**
	 * Book guids that the tests pass to review and recommend. They are only compared and sent as
	 * given.
	 */
	static final String B1 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001", B2 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0002";

	/** The app drops a toast within 2 s of the last one; a test starts without the last test's toast. */
	@Before
	public void toastsStartAfresh() throws Exception {
		// The private static exitTime is set to 0 by reflection, which makes the previous toast
		// look long past. The null target to setLong works only because the field is static.
		java.lang.reflect.Field last = PromptManager.class.getDeclaredField("exitTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	/** Logs in (uid 50+shelfno) and waits until the login sync has loaded the user's classes. */
	private static MainActivity login(final String shelfno, int... classes) throws Exception {
		// The uid and token are both built from the shelfno. For example, "1001" logs in as uid
		// "501001" with token "tk501001".
		final MainActivity a = AppHost.launch("50" + shelfno, "tk50" + shelfno).get();
		// want keeps the varargs in their given order, because the check below compares lists.
		// login("2001", 12, 13) therefore only passes if the sync stores class 12 before class 13.
		final List<Integer> want = new ArrayList<Integer>();
		for (int c : classes)
			want.add(c);
		// All three conditions must hold at once. The shelfno check keeps the previous test's
		// user, still left in GloableParams, from passing. The id list waits for the class sync,
		// and the radio button shows that the main layout is inflated.
		assertTrue("login " + shelfno, AppHost.waitFor(() -> {
			try {
				List<Integer> ids = new ArrayList<Integer>();
				// Iterating over a copy keeps the loop off the live list while the sync may be
				// filling it.
				for (ClassInfo c : new ArrayList<ClassInfo>(GloableParams.classInfos))
					ids.add(c.getClassid());
				return shelfno.equals(GloableParams.userinfo.getShelfno()) && ids.equals(want)
						&& a.findViewById(R.id.main_rb_class) != null;
			} catch (RuntimeException e) {
				// A RuntimeException here, such as userinfo not being set yet, counts as not
				// ready, so the wait tries again instead of failing the test.
				return false;
			}
		}, 15000));
		return a;
	}

	private static View root(MainActivity a) {
		return a.getWindow().getDecorView();
	}

	private static void tap(MainActivity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * An event bus subscriber that keeps only the Action whose tag equals its own random UUID, so
	 * replies to other requests on the same bus are ignored. got is volatile so a write from
	 * another thread is seen by the waiting check.
	 */
	public static class Reply {
		final String tag = UUID.randomUUID().toString();
		volatile Action got;

		public void onEventMainThread(Action e) {
			if (tag.equals(e.tag))
				got = e;
		}
	}

	/** Sends one of the app's actions as the logged-in user and waits for its reply. */
	private static Action send(Function<String, Action> make) throws Exception {
		// The subscriber is registered before the request is executed, so a quick reply cannot
		// arrive before anyone listens.
		final Reply r = new Reply();
		Controller.eventBus.register(r);
		RequestManager.execute(make.apply(r.tag));
		boolean got = AppHost.waitFor(() -> r.got != null, 10000);
		// It is unregistered before the assertions, so a failed reply leaves no subscriber behind
		// for later tests.
		Controller.eventBus.unregister(r);
		assertTrue(got);
		// Any nonzero error in the reply fails the calling test.
		assertEquals(0, r.got.error);
		return r.got;
	}

	/** The logged-in user writes a review of a book; returns its id. */
	private static int review(String guid, String text) throws Exception {
		Action r = send(tag -> UserNoteActionFactory.addDiscuss(guid, text, tag));
		// The reply's t field holds JSON text, and the new note's id is read from its notedata
		// object.
		return JSON.parseObject((String) r.t).getJSONObject("notedata").getIntValue("id");
	}

	/** The teacher recommends a book to classes (12 when none) in the book detail's recommend page. */
	private static void recommend(MainActivity a, String guid, String text, int... classes) throws Exception {
		final BookDetailMainFragment d = BookDetailMainFragment.create();
		Bundle b = new Bundle();
		b.putString("guid", guid);
		d.setArguments(b);
		d.show(a.getSupportFragmentManager(), "detail");
		AppHost.waitFor(() -> d.getDialog() != null, 5000);
		// The recommend page is reached by tapping the view that shows the text "推荐" in the detail
		// dialog.
		AppHost.waitForText(d.getDialog().getWindow().getDecorView(), "推荐", 5000).performClick();
		View v = d.getDialog().getWindow().getDecorView();
		AppHost.waitFor(() -> v.findViewById(R.id.recommend_class) != null, 5000);
		// Each class is tapped by its index in GloableParams.classInfos, so the recommend_class
		// children must follow the same order. For example, with classInfos [12, 13], recommending
		// to 13 taps child 1.
		for (int c : classes.length == 0 ? new int[] { 12 } : classes)
			for (int i = 0; i < GloableParams.classInfos.size(); i++)
				if (GloableParams.classInfos.get(i).getClassid() == c)
					((ViewGroup) v.findViewById(R.id.recommend_class)).getChildAt(i).performClick();
		((EditText) v.findViewById(R.id.book_recommend_content)).setText(text);
		v.findViewById(R.id.book_recommend_alert).performClick();
		// The dialog fragment is no longer added once the recommendation is sent, and only then is
		// the latest toast compared.
		assertTrue(AppHost.waitFor(() -> !d.isAdded(), 5000));
		assertEquals("推荐成功！", ShadowToast.getTextOfLatestToast());
	}

	/** A finger pulls the view down (dy > 0) or up (dy < 0). */
	private static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// The pull starts 5 px inside the top edge for a pull down, or 5 px inside the bottom edge
		// for a pull up. It then moves in ten steps of dy/10, 10 ms apart. For dy = 600, y goes 5,
		// 65, 125, … 605, and the finger lifts at t + 120 ms.
		float x = v.getWidth() / 2f, y = dy > 0 ? 5 : v.getHeight() - 5;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The row of a list or grid that shows the text. */
	private static int row(AdapterView<?> l, String text) {
		// The result is the index among the visible children, not an adapter position, and -1 when
		// no visible row shows the text. Callers add getFirstVisiblePosition themselves.
		for (int i = 0; i < l.getChildCount(); i++)
			if (AppHost.findText(l.getChildAt(i), text) != null)
				return i;
		return -1;
	}

	private static Intent started(MainActivity a, Class<?> cls) {
		// Each call takes the next started intent off the shadow's queue. If nothing was started,
		// in is null and the next line throws.
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return in;
	}

	private static boolean dialogShows(String text) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && AppHost.findText(d.getWindow().getDecorView(), text) != null;
	}

	/** Taps the row of a list or grid that holds the view, as a finger on that row. */
	private static void clickRow(View v) {
		// The loop climbs until the parent is the list or grid, so v must sit inside one. The
		// position is the first visible position plus the child index. For example, the third
		// visible child of a list scrolled to 5 is position 7.
		while (!(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		AdapterView<?> l = (AdapterView<?>) v.getParent();
		l.performItemClick(v, l.getFirstVisiblePosition() + l.indexOfChild(v), 0);
	}

	/** The view once the screen that holds it shows. */
	private static View find(MainActivity a, int id) throws Exception {
		assertTrue(AppHost.waitFor(() -> a.findViewById(id) != null, 10000));
		return a.findViewById(id);
	}

	/** The dynamics the class feed holds, once it holds the id. */
	private static List<Integer> feed(MainActivity a, int id) throws Exception {
		// The adapter items of home_content are read as Integer dynamic ids.
		final AdapterView<?> lv = (AdapterView<?>) find(a, R.id.home_content);
		final List<Integer> ids = new ArrayList<Integer>();
		assertTrue("feed has " + id, AppHost.waitFor(() -> {
			// The list is cleared on each attempt, so the returned ids are one complete reading,
			// taken when the id first appears.
			ids.clear();
			for (int i = 0; i < lv.getCount(); i++)
				ids.add((Integer) lv.getItemAtPosition(i));
			return ids.contains(id);
		}, 10000));
		return ids;
	}

	/** The types of the dynamics at the server. */
	private static Set<Integer> types(List<Integer> ids) throws Exception {
		Set<Integer> types = new HashSet<Integer>();
		for (int i : ids)
			types.add(AppHost.server().state.dynamic(i).type);
		return types;
	}

	/** The note count label of the first book of the recommendation with the text, as shown now. */
	private static View noteCount(MainActivity a, String t) {
		// The label is found by the recommendation's prefixed text and then searched for under its
		// parent. The result is null while that recommendation is not shown.
		View v = AppHost.findText(root(a), "推荐附言：" + t);
		return v == null ? null : ((View) v.getParent()).findViewById(R.id.book_note_count);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Flowers the dynamics of a user got (server state, for what the ranking must show). */
	private static int flowers(String shelfno) throws Exception {
		int n = 0;
		// Only dynamics owned by the shelfno count, each adding the size of its flowers map.
		for (replacement.State.Dynamic d : new ArrayList<replacement.State.Dynamic>(AppHost.server().state.dynamics))
			n += d.owner.equals(shelfno) ? d.flowers.size() : 0;
		return n;
	}

	@Test
	public void classFeedFiltersRefreshesAndOpensAPost() throws Exception {
		// The user is in class 12 only. The review written before the feed opens must appear among
		// several types. After the bt_shuping filter, only type 21 may remain. The second review
		// shows only after a pull refreshes the list, and tapping its row must start the reply
		// detail with that review's id.
		MainActivity a = login("1001", 12);
		String t1 = "书评" + UUID.randomUUID(), t2 = "新书评" + UUID.randomUUID();
		int id1 = review(B2, t1);
		tap(a, R.id.main_rb_class);
		assertTrue(types(feed(a, id1)).size() > 1);
		AppHost.waitForText(root(a), t1, 10000);
		tap(a, R.id.bt_shuping);
		assertTrue(AppHost.waitFor(() -> types(feed(a, id1)).equals(Collections.singleton(21)), 10000));
		int id = review(B2, t2);
		pull(a.findViewById(R.id.refresh_community_root), 600);
		AppHost.waitForText(root(a), t2, 10000);
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.home_content);
		int r = row(lv, t2);
		// r is a child index, so the first visible position is added to turn it into an adapter
		// position.
		lv.performItemClick(lv.getChildAt(r), lv.getFirstVisiblePosition() + r, 0);
		assertEquals(id, started(a, MycenterReplyDetailSource.class).getIntExtra("id", 0));
	}

	@Test
	public void classRecommendationsRefreshAndOpenTheBookAndTheTeacher() throws Exception {
		// The teacher is in classes 12 and 13 and recommends to 12, the default. The second
		// recommendation shows after a pull. Tapping its book image opens the book dialog, and
		// tapping its head starts the friend screen for the teacher's own shelfno.
		MainActivity a = login("2001", 12, 13);
		String t1 = "推荐" + UUID.randomUUID(), t2 = "再推荐" + UUID.randomUUID();
		recommend(a, B1, t1);
		tap(a, R.id.main_rb_class);
		AppHost.waitForText(root(a), "班级动态", 10000);
		tap(a, R.id.rb_tuijian);
		AppHost.waitForText(root(a), "推荐附言：" + t1, 10000);
		AppHost.waitForText(root(a), "春天的小河", 10000);
		recommend(a, B2, t2);
		pull(a.findViewById(R.id.class_lv_recommend), 600);
		AppHost.waitForText(root(a), "推荐附言：" + t2, 10000);
		AppHost.waitForText(root(a), "星星的故事", 10000);
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.class_lv_recommend);
		View item = lv.getChildAt(row(lv, "推荐附言：" + t2));
		item.findViewById(R.id.iv_book_iamge).performClick();
		assertTrue(AppHost.waitFor(() -> dialogShows("星星的故事"), 10000));
		ShadowDialog.getLatestDialog().dismiss();
		item.findViewById(R.id.user_head).performClick();
		assertEquals("2001", started(a, MycenterFriendsDetailActivity.class).getStringExtra("shelfno"));
		// a book grid's adapter takes replies while the page shows, and lets them go when the class tab closes
		Object books = ((AdapterView<?>) item.findViewById(R.id.gv_recommonnd_book)).getAdapter();
		assertTrue(Controller.eventBus.isRegistered(books));
		tap(a, R.id.main_rb_shelf);
		assertTrue(AppHost.waitFor(() -> !Controller.eventBus.isRegistered(books), 10000));
	}

	@Test
	public void classNotesOnABookShowTheClassReviewsAndAnnotations() throws Exception {
		// A user of class 13 only writes a review first. The class-12 notes dialog checked below
		// must not show it.
		login("1003", 13);
		String other = "别班书评" + UUID.randomUUID();
		review(B2, other);
		MainActivity a = login("2001", 12, 13);
		String r = "书评" + UUID.randomUUID(), p = "批注" + UUID.randomUUID(), t = "推荐" + UUID.randomUUID();
		int id = review(B2, r);
		// The annotation is executed without waiting for a reply. The loop below waits until the
		// server state holds a dynamic with its text.
		RequestManager.execute(UserNoteActionFactory.addPostil(B2, 1, "1", 1, p, "星星", "[0,5]", "K3"));
		assertTrue(AppHost.waitFor(() -> {
			for (replacement.State.Dynamic d : new ArrayList<replacement.State.Dynamic>(AppHost.server().state.dynamics))
				if (p.equals(d.text))
					return true;
			return false;
		}, 10000));
		recommend(a, B2, t);
		tap(a, R.id.main_rb_class);
		AppHost.waitForText(root(a), "班级动态", 10000);
		tap(a, R.id.rb_tuijian);
		assertTrue(AppHost.waitFor(() -> noteCount(a, t) != null && text(noteCount(a, t), R.id.book_note_count).startsWith("读书笔记("), 10000));
		noteCount(a, t).performClick();
		assertTrue(AppHost.waitFor(() -> dialogShows(r) && dialogShows("星星的故事"), 10000));
		assertTrue(!dialogShows(other));
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		d.findViewById(R.id.detail_tv_annotation).performClick();
		// The annotation tab must show the annotation and no longer the review. The discuss tab
		// then brings the review back.
		assertTrue(AppHost.waitFor(() -> dialogShows(p) && !dialogShows(r), 10000));
		d.findViewById(R.id.detail_tv_discuss).performClick();
		assertTrue(AppHost.waitFor(() -> dialogShows(r), 10000));
		// Tapping the review's row must start the reply detail with the id returned when the
		// review was written.
		clickRow(AppHost.findText(d, r));
		assertEquals(id, started(a, MycenterReplyDetailSource.class).getIntExtra("id", 0));
		d.findViewById(R.id.book_alert_close).performClick();
		assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
	}

	@Test
	public void aStudentSeesTheBooksOneTeacherRecommended() throws Exception {
		MainActivity t = login("2001", 12, 13);
		recommend(t, B2, "推荐" + UUID.randomUUID());
		MainActivity a = login("1001", 12);
		tap(a, R.id.main_rb_class);
		// The student taps the teacher's row in the teacher list, and that teacher's recommended
		// book must then show with its note count and detail text filled.
		clickRow(AppHost.waitForText(find(a, R.id.lv_class_teacher_recom), "陈老师", 10000));
		View book = AppHost.waitForText(root(a), "星星的故事", 10000);
		View item = (View) book.getParent();
		assertTrue(AppHost.waitFor(() -> text(item, R.id.book_note_count).startsWith("读书笔记(")
				&& text(item, R.id.book_detail).length() > 0, 10000));
		item.findViewById(R.id.iv_book_iamge).performClick();
		assertTrue(AppHost.waitFor(() -> dialogShows("星星的故事"), 10000));
	}

	@Test
	public void pointsRankingListsTheClassByPointsAndOpensAStudent() throws Exception {
		MainActivity a = login("1001", 12);
		tap(a, R.id.main_rb_class);
		AppHost.waitForText(root(a), "班级动态", 10000);
		tap(a, R.id.rb_jibie);
		View top = AppHost.waitForText(root(a), "积分：260", 10000);
		AppHost.waitForText(root(a), "积分：120", 10000);
		// The grid is found by climbing from the row that shows the top points text, so no grid id
		// is needed. Child 0 must be the higher-ranked student.
		View first = (View) top.getParent();
		while (!(first.getParent() instanceof AdapterView))
			first = (View) first.getParent();
		AdapterView<?> grid = (AdapterView<?>) first.getParent();
		assertEquals(2, grid.getCount());
		assertEquals("李小红", text(grid.getChildAt(0), R.id.student_grade_name));
		assertEquals("王小明", text(grid.getChildAt(1), R.id.student_grade_name));
		View me = grid.getChildAt(1);
		assertTrue(AppHost.waitFor(() -> text(me, R.id.student_grade_collect).startsWith("收藏："), 10000));
		me.findViewById(R.id.student_grade_header).performClick();
		assertEquals("1001", started(a, MycenterFriendsDetailActivity.class).getStringExtra("shelfno"));
	}

	@Test
	public void flowerRankingShowsTheFlowersEachStudentGot() throws Exception {
		MainActivity a = login("2001", 12, 13);
		// The teacher flowers dynamic 101 first. The expected order is then computed from the
		// server's counts, so the test holds whatever flowers earlier tests left. On a tie, 王小明
		// comes first. For example, f1 = 2 and f2 = 3 expect 李小红 first with "红花:3个".
		send(tag -> DynamicActionFactory.delete_add_flower(101, 0, tag));
		int f1 = flowers("1001"), f2 = flowers("1002");
		String first = f2 > f1 ? "李小红" : "王小明", second = f2 > f1 ? "王小明" : "李小红";
		tap(a, R.id.main_rb_class);
		AppHost.waitForText(root(a), "班级动态", 10000);
		tap(a, R.id.rb_flower);
		assertTrue(AppHost.waitFor(() -> first.equals(text(root(a), R.id.tv_nick_first))
				&& ("红花:" + Math.max(f1, f2) + "个").equals(text(root(a), R.id.tv_flower_count_first))
				&& second.equals(text(root(a), R.id.tv_nick_second))
				&& ("红花:" + Math.min(f1, f2) + "个").equals(text(root(a), R.id.tv_flower_count_second)), 10000));
		// An upward pull at the list's end asks for more rows. After it, the first place must not
		// change and the third must stay empty.
		pull(a.findViewById(R.id.community_rank_gv_content), -600);
		AppHost.settle(root(a), 3000);
		assertEquals(first, text(root(a), R.id.tv_nick_first));
		assertEquals("", text(root(a), R.id.tv_nick_third));
		a.findViewById(R.id.iv_head_first).performClick();
		// The first head must open the friend screen of whichever shelfno got more flowers,
		// matching the name expected first above.
		assertEquals(f2 > f1 ? "1002" : "1001", started(a, MycenterFriendsDetailActivity.class).getStringExtra("shelfno"));
	}

	@Test
	public void readingStatisticsListTheStudentsOfTheClass() throws Exception {
		MainActivity a = login("2001", 12, 13);
		tap(a, R.id.main_rb_class);
		AppHost.waitForText(root(a), "班级动态", 10000);
		tap(a, R.id.rb_read_statis);
		AdapterView<?> lv = (AdapterView<?>) find(a, R.id.lv_read_statis);
		AppHost.waitForText(lv, "李小红", 10000);
		// Exactly the two students of the class are listed, ordered by their numbers 20 and 21.
		assertEquals(2, lv.getCount());
		assertEquals("王小明", text(lv.getChildAt(0), R.id.tv_stu_name));
		assertEquals("20", text(lv.getChildAt(0), R.id.tv_stu_number));
		assertEquals("21", text(lv.getChildAt(1), R.id.tv_stu_number));
		assertTrue(text(lv.getChildAt(0), R.id.tv_read_time).endsWith("分钟"));
		assertTrue(text(lv.getChildAt(0), R.id.tv_read_page).endsWith("页"));
	}

	@Test
	public void aClassSwitchReloadsTheShownTabAndOnlyATeacherHasThePicker() throws Exception {
		MainActivity s = login("1001", 12);
		int id = review(B2, "切换书评" + UUID.randomUUID());
		tap(s, R.id.main_rb_class);
		feed(s, id);
		// The student's class label takes no taps, while the teacher's opens the class picker used
		// by pick.
		assertTrue(!s.findViewById(R.id.tv_current_class).hasOnClickListeners());
		MainActivity a = login("2001", 12, 13);
		tap(a, R.id.main_rb_class);
		feed(a, id);
		// The names end in two spaces and must match the picker rows and the label exactly.
		pick(a, "三年级三班  ");
		// After switching to class 13, the feed shows dynamic 102 and no longer the class-12
		// student's review.
		assertTrue(AppHost.waitFor(() -> !feed(a, 102).contains(id), 10000));
		tap(a, R.id.rb_jibie);
		AppHost.waitForText(root(a), "张小刚", 10000);
		pick(a, "三年级二班  ");
		AppHost.waitForText(root(a), "王小明", 10000);
		assertNull(AppHost.findText(root(a), "张小刚"));
		// the recommendations: the note count of a book is the shown class's (917)
		String t = "切换推荐" + UUID.randomUUID();
		recommend(a, B2, t, 12, 13);
		tap(a, R.id.rb_tuijian);
		View row12 = AppHost.waitForText(root(a), "推荐附言：" + t, 10000);
		assertTrue(AppHost.waitFor(() -> noteCount(a, t) != null && text(noteCount(a, t), R.id.book_note_count).startsWith("读书笔记("), 10000));
		pick(a, "三年级三班  ");
		// The recommendation row is a new view after the switch, which shows that the list was
		// reloaded for the picked class.
		assertTrue(AppHost.waitFor(() -> AppHost.findText(root(a), "推荐附言：" + t) != row12, 10000));
		// The count shown must equal the server's count of notes on B2 by class 13's members,
		// worked out by notes.
		assertTrue(AppHost.waitFor(() -> noteCount(a, t) != null
				&& text(noteCount(a, t), R.id.book_note_count).equals("读书笔记(" + notes(13, B2) + ")"), 10000));
	}

	/** Reviews and annotations of the class's members on the book (server state). */
	private static int notes(int classid, String guid) throws Exception {
		int n = 0;
		for (replacement.State.Dynamic d : new ArrayList<replacement.State.Dynamic>(AppHost.server().state.dynamics)) {
			// Only dynamics of type 20 or 21 on the guid count. A user with usertype 1 counts for
			// their single classid, and any other user counts for every class in their classes
			// list. For example, a user whose classes hold 12 and 13 counts for both.
			replacement.State.User u = AppHost.server().state.user(d.owner);
			n += guid.equals(d.guid) && (d.type == 20 || d.type == 21)
					&& (u.usertype == 1 ? u.classid == classid : u.classes.contains(classid)) ? 1 : 0;
		}
		return n;
	}

	private static void pick(MainActivity a, String name) throws Exception {
		tap(a, R.id.tv_current_class);
		// The picker is the application's latest popup window, opened by the label tap just
		// before.
		android.widget.PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		clickRow(AppHost.waitForText(pop.getContentView(), name, 5000));
		// The label must show the picked name once the row is tapped.
		assertEquals(name, text(root(a), R.id.tv_current_class));
	}

	@Test
	public void thePointsRankingTakesNoFlowerRankingReplies() throws Exception {
		MainActivity a = login("1001", 12);
		tap(a, R.id.main_rb_class);
		find(a, R.id.home_content);
		// two quick taps: the flower ranking asks for its rows just before the points ranking shows
		tap(a, R.id.rb_flower);
		tap(a, R.id.rb_jibie);
		// The points ranking must still hold exactly its two students after things settle, so rows
		// sent for the flower ranking did not land in it.
		View top = AppHost.waitForText(root(a), "积分：260", 10000);
		AppHost.settle(root(a), 3000);
		View v = top;
		while (!(v instanceof AdapterView))
			v = (View) v.getParent();
		assertEquals(2, ((AdapterView<?>) v).getCount());
	}
}
