/*
 * Robolectric tests that drive the book detail dialog against the in-process server state reached
 * through AppHost. Each test logs in with login, opens the detail through detail, acts on its
 * views and checks the screen or the server's State records. login must run before detail, because
 * detail searches from the shared static root and clicks in the shared activity. Tests that seed
 * or change State undo it in finally, locking the state object around each change. Most checks
 * poll with AppHost.waitFor under a timeout, since the screens fill in over time.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.mibetia.androidpad.activity.BookActivity;
import cn.mibetia.androidpad.activity.MainActivity;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.fragment.detail.BookNoteDetailDialog;
import cn.mibetia.androidpad.fragment.shelf.BookRecommendFragment;
import cn.mibetia.androidpad.view.widget.ImageShowDialog;
import cn.mibetia.androidpad.view.widget.ProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacement.State;

/** The book detail (BookDetailMainFragment) as the store's grids open it. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
	/**
	 * Book guids as the tests pair them with titles: reading 春天的小河 starts with guid G1, the shelf
	 * entry checked after opening 星星的故事 is G2, and 山里的诗 carries G3.
	 */
	static final String G1 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001", G2 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0002",
			G3 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0003";

	/**
	 * Set again by every login, so each test logs in before calling detail or closed.
	 */
	static MainActivity activity;
	static View root;

	/**
	 * The token is "tk" plus the uid, so "501001" logs in with "tk501001"; the returned store view
	 * is also kept in root for later searches.
	 */
	static View login(String uid) throws Exception {
		activity = AppHost.launch(uid, "tk" + uid).get();
		return root = StoreJobsTest.store(activity);
	}

	/** Opens the detail of a book of the store: from the themes, else by a search of its name. */
	static View detail(String name) throws Exception {
		// Remembered so the wait below only accepts a dialog newer than one left showing by an
		// earlier open.
		final Dialog before = ShadowDialog.getLatestDialog();
		View row;
		// A book not shown in the store grid is reached through the search box instead.
		if (AppHost.findText(root, name) == null) {
			activity.findViewById(R.id.bs_btn_search).performClick();
			AppHost.waitForText(root, "取消", 5000);
			EditText ed = (EditText) root.findViewById(R.id.seach_ed);
			// Only the first two characters are typed, so "春天的小河" searches for "春天" and the full
			// title must then appear among the results.
			ed.setText(name.substring(0, 2));
			ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			row = (View) AppHost.waitForText(root, name, 5000).getParent();
			// The title text sits nested inside its result row, so parents are climbed until one
			// holds that row's read button.
			while (row.findViewById(R.id.seach_btn_read) == null)
				row = (View) row.getParent();
			row.findViewById(R.id.seach_btn_read).performClick();
		} else {
			row = (View) AppHost.findText(root, name).getParent();
			// In the grid, the 阅读 text under the title's parent opens that book.
			AppHost.findText(row, "阅读").performClick();
		}
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 5000));
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog shows before its content is inflated, so this waits for the title view and
		// then for the book's name in it.
		AppHost.waitFor(() -> d.findViewById(R.id.book_title) != null, 5000);
		AppHost.waitForText(d.findViewById(R.id.book_title), name, 5000);
		return d;
	}

	/**
	 * True once the view has left its window within 5 seconds; tests call it after actions that
	 * dismiss the detail.
	 */
	static boolean closed(View d) throws Exception {
		return AppHost.waitFor(() -> !d.isAttachedToWindow(), 5000);
	}

	@Test
	public void detailShowsBookShelfStateScoreCountsAndTheLargeCover() throws Exception {
		// Seeds a 4-star score by user 1002 on G1 so the detail shows 4.0; finally removes it so
		// other tests never see it.
		State st = AppHost.server().state;
		State.Score score = new State.Score();
		score.user = "1002";
		score.guid = G1;
		score.stars = 4;
		synchronized (st) {
			st.scores.add(score);
		}
		try {
			login("501001");
			View d = detail("春天的小河");
			AppHost.waitForText(d, "4.0", 5000); // the score (810)
			AppHost.waitForText(d, "晨光出版社", 5000);
			AppHost.waitForText(d, "2014-01-01", 5000);
			AppHost.waitForText(d, "移动", 5000); // on my shelf (400047)
			// The expected count comes from the same state the server answers from, so the label
			// matches whatever comments are seeded.
			AppHost.waitForText(d, "评论(" + st.notes(21, null, G1).size() + ")", 5000); // (803)
			assertEquals(View.VISIBLE, d.findViewById(R.id.btn_book_del).getVisibility());
			// The recommend button stays hidden for this login; the teacher login in the recommend
			// test is the one that uses it.
			assertEquals(View.GONE, d.findViewById(R.id.book_recommend).getVisibility());
			View cover = d.findViewById(R.id.book_iv);
			assertTrue(AppHost.waitFor(() -> cover.getBackground() instanceof BitmapDrawable, 5000));
			cover.performClick();
			// Robolectric only records the started intent, so the test builds ImageShowDialog from
			// that intent itself.
			Intent large = shadowOf(activity).getNextStartedActivity();
			assertEquals(ImageShowDialog.class.getName(), large.getComponent().getClassName());
			ImageShowDialog show = Robolectric.buildActivity(ImageShowDialog.class, large).setup().get();
			// the picture of the fixed address, through the proxy setting: the spinner goes when it is in
			View spinner = show.findViewById(R.id.imageshow_progressbar);
			// A longer 10 second wait, since the large picture is loaded from the network before
			// the spinner hides.
			assertTrue(AppHost.waitFor(() -> spinner.getVisibility() == View.GONE, 10000));
			assertNotNull(((ImageView) show.findViewById(R.id.imageshow_iv_image)).getDrawable());
		} finally {
			synchronized (st) {
				st.scores.remove(score);
			}
		}
	}

	@Test
	public void summaryTabShowsTheBriefAgainAfterAnotherTab() throws Exception {
		login("501001");
		View d = detail("星星的故事");
		AppHost.waitForText(d, "少年科学出版社", 5000);
		String brief = "这本小书用简单的话讲清楚星星、太阳和月亮的秘密。";
		assertTrue(AppHost.waitFor(() -> AppHost.screen(d).contains(brief), 5000));
		// Switching to the comments tab must remove the brief, and switching back to the summary
		// must show it again.
		d.findViewById(R.id.detail_tv_discuss).performClick();
		assertTrue(AppHost.waitFor(() -> !AppHost.screen(d).contains(brief), 5000));
		d.findViewById(R.id.detail_tv_summary).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.screen(d).contains(brief), 5000));
	}

	@Test
	public void commentsOfOthersShowLoadMoreAndOpenOne() throws Exception {
		login("501001");
		View d = detail("山里的诗");
		AppHost.waitForText(d, "评论(" + AppHost.server().state.notes(21, null, G3).size() + ")", 5000).performClick();
		View text = AppHost.waitForText(d, "风跑到山的那一边去了，这句写得真好。", 5000);
		ListView list = (ListView) d.findViewById(R.id.read_menu_discuss_lv);
		// A scroll stop at the end asks for the next page; the request beginning at 16 must be
		// sent once, and a page beginning at 31 never.
		StoreJobsTest.scrollStops(list);
		StoreJobsTest.scrollStops(list); // a second stop asks for no further page
		assertTrue(AppHost.waitFor(() -> StoreJobsTest.sent("905", "begin：16,") == 1, 5000));
		// Settling for 3 seconds lets any late duplicate request arrive before the counts are
		// checked.
		AppHost.settle(d, 3000);
		assertEquals(1, StoreJobsTest.sent("905", "begin：16,"));
		assertEquals(0, StoreJobsTest.sent("905", "begin：31,"));
		// performItemClick needs the list's direct child, so the comment text's parents are
		// climbed up to it.
		View row = text;
		while (row.getParent() != list)
			row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(MycenterReplyDetailSource.class.getName(), open.getComponent().getClassName());
		// The default of 0 makes a missing id extra fail the check.
		assertEquals(102, open.getIntExtra("id", 0));
	}

	@Test
	public void annotationsOfOthersShowApartFromComments() throws Exception {
		State st = AppHost.server().state;
		// An annotation of type 20 by user 1002 on G3; its id is taken inside the lock so it
		// cannot collide with other records.
		State.Dynamic p = new State.Dynamic();
		synchronized (st) {
			p.id = st.nextId();
			p.type = 20;
			p.owner = "1002";
			p.guid = G3;
			p.booktitle = "山里的诗";
			p.original = "山";
			p.page = 1;
			p.text = "山在这里说话";
			p.time = State.now();
			st.dynamics.add(p);
		}
		try {
			login("501001");
			View d = detail("山里的诗");
			// The annotation tab's count is read from type 20 notes, while the comments tab uses
			// type 21.
			AppHost.waitForText(d, "批注(" + st.notes(20, null, G3).size() + ")", 5000).performClick();
			View text = AppHost.waitForText(d, "山在这里说话", 5000);
			// The annotation tab must not mix in the comments of the same book, and the comments
			// tab must leave out the annotation.
			assertFalse(AppHost.screen(d).contains("风跑到山的那一边去了"));
			ListView list = (ListView) d.findViewById(R.id.read_menu_discuss_lv);
			View row = text;
			while (row.getParent() != list)
				row = (View) row.getParent();
			list.performItemClick(row, list.getPositionForView(row), 0);
			Intent open = shadowOf(activity).getNextStartedActivity();
			assertEquals(p.id, open.getIntExtra("id", 0));
			d.findViewById(R.id.detail_tv_discuss).performClick();
			AppHost.waitForText(d, "风跑到山的那一边去了，这句写得真好。", 5000);
			assertFalse(AppHost.screen(d).contains("山在这里说话"));
		} finally {
			synchronized (st) {
				st.dynamics.remove(p);
			}
		}
	}

	/**
	 * Looks up a server-side user by shelf number; logins 501001 and 501003 pair with 1001 and
	 * 1003 here.
	 */
	static State.User user(String shelfno) throws Exception {
		return AppHost.server().state.user(shelfno);
	}

	@Test
	public void aBookNotOnTheShelfIsAddedToIt() throws Exception {
		// Login 501003 lacks the book, so the detail offers 收藏 with no delete or download buttons;
		// finally takes G1 off that shelf again.
		try {
			login("501003");
			View d = detail("春天的小河");
			AppHost.waitForText(d, "收藏", 5000);
			assertEquals(View.GONE, d.findViewById(R.id.btn_book_del).getVisibility());
			assertEquals(View.GONE, d.findViewById(R.id.btn_book_download).getVisibility());
			d.findViewById(R.id.btn_book_collect).performClick();
			assertTrue(closed(d));
			assertTrue(AppHost.waitFor(() -> user("1003").userbook(G1) != null, 5000));
			View again = detail("春天的小河");
			AppHost.waitForText(again, "移动", 5000);
		} finally {
			synchronized (AppHost.server().state) {
				user("1003").shelf.remove(user("1003").userbook(G1));
			}
		}
	}

	@Test
	public void aShelvedBookMovesToAnotherTag() throws Exception {
		try {
			login("501001");
			View d = detail("星星的故事");
			AppHost.waitForText(d, "移动", 5000).performClick();
			// The move button opens a popup listing the user's tags; picking 诗歌 must set tag 2 on
			// the server, and finally puts it back to 0.
			PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
			View tag = AppHost.waitForText(popup.getContentView(), "诗歌", 5000);
			ListView lv = (ListView) popup.getContentView().findViewById(R.id.book_detail_move_lv);
			lv.performItemClick((View) tag.getParent(), lv.getPositionForView(tag), 0);
			assertTrue(closed(d));
			assertTrue(AppHost.waitFor(() -> user("1001").userbook(G2).tag == 2, 5000));
		} finally {
			synchronized (AppHost.server().state) {
				user("1001").userbook(G2).tag = 0;
			}
		}
	}

	@Test
	public void downloadStartsAndPausesFromTheDetail() throws Exception {
		login("502001"); // a teacher, whose shelf has 春天的小河
		View d = detail("春天的小河");
		AppHost.waitForText(d, "移动", 5000);
		ProgressButton b = (ProgressButton) d.findViewById(R.id.btn_book_download);
		assertEquals(ProgressButton.State.START, b.getState());
		// The server delay slows every answer so the download is still running when the test taps
		// again; finally resets it so later tests run at full speed.
		AppHost.server().delay = 150; // a slow network: the download takes its time
		try {
			b.performClick();
			long tap = System.currentTimeMillis();
			// the user's next tap (a tap within 800 ms counts as the same one) while it runs
			assertTrue(AppHost.waitFor(() -> b.getState() == ProgressButton.State.RUNNING && System.currentTimeMillis() - tap > 850, 10000));
		} finally {
			AppHost.server().delay = 0;
		}
		// A second tap after more than 850 ms counts as a new tap and pauses the download.
		b.performClick();
		assertEquals(ProgressButton.State.STOP, b.getState());
		AppHost.settle(d, 3000);
		// reopened, the detail shows the stored download: paused (then started again) or done
		d.findViewById(R.id.book_alert_close).performClick();
		assertTrue(closed(d));
		View again = detail("春天的小河");
		ProgressButton b2 = (ProgressButton) again.findViewById(R.id.btn_book_download);
		// Reopened, the button shows either the paused state or is hidden because the download
		// finished during the settle.
		assertTrue(AppHost.waitFor(() -> b2.getState() == ProgressButton.State.STOP || b2.getVisibility() != View.VISIBLE, 5000));
		// A paused download is resumed, and the button hiding within 10 seconds means it
		// completed.
		if (b2.getVisibility() == View.VISIBLE)
			b2.performClick();
		assertTrue(AppHost.waitFor(() -> b2.getVisibility() != View.VISIBLE, 10000));
	}

	@Test
	public void aBookLeavesTheShelfWithItsDownload() throws Exception {
		try {
			login("501003");
			View d = detail("星星的故事");
			AppHost.waitForText(d, "收藏", 5000).performClick();
			assertTrue(closed(d));
			d = detail("星星的故事");
			AppHost.waitForText(d, "移动", 5000);
			ProgressButton b = (ProgressButton) d.findViewById(R.id.btn_book_download);
			b.performClick();
			assertTrue(AppHost.waitFor(() -> b.getVisibility() != View.VISIBLE, 10000)); // downloaded
			d.findViewById(R.id.btn_book_del).performClick();
			assertTrue(closed(d));
			assertTrue(AppHost.waitFor(() -> user("1003").userbook(G2) == null, 5000));
			// on the shelf again, it is not downloaded any more
			d = detail("星星的故事");
			AppHost.waitForText(d, "收藏", 5000).performClick();
			assertTrue(closed(d));
			d = detail("星星的故事");
			AppHost.waitForText(d, "移动", 5000);
			AppHost.settle(d, 3000);
			assertEquals(View.VISIBLE, d.findViewById(R.id.btn_book_download).getVisibility());
			assertEquals(ProgressButton.State.START, ((ProgressButton) d.findViewById(R.id.btn_book_download)).getState());
		} finally {
			synchronized (AppHost.server().state) {
				user("1003").shelf.remove(user("1003").userbook(G2));
			}
		}
	}

	/**
	 * Login 501001 is no member: the free book opens BookActivity with its guid, while 山里的诗 shows
	 * the recharge page instead; finally clears the membership set here.
	 */
	@Test
	public void readingAFreeBookOpensItAndTheOthersNeedAMember() throws Exception {
		try {
			login("501001");
			View d = detail("春天的小河");
			d.findViewById(R.id.btn_book_read).performClick();
			assertTrue(closed(d));
			Intent read = shadowOf(activity).getNextStartedActivity();
			assertEquals(BookActivity.class.getName(), read.getComponent().getClassName());
			assertEquals(G1, read.getStringExtra("guid"));
			d = detail("山里的诗");
			d.findViewById(R.id.btn_book_read).performClick();
			final View dd = d;
			// Any dialog other than the detail counts as the recharge page opening.
			assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView() != dd, 5000)); // the recharge page
			Dialog pay = ShadowDialog.getLatestDialog();
			assertTrue(AppHost.waitFor(() -> AppHost.screen(pay.getWindow().getDecorView()).contains("[web page https://pay.example/pay.html]"), 5000));
			// No reader may start while the recharge page is showing.
			assertNull(shadowOf(activity).getNextStartedActivity());
			pay.dismiss();
			AppHost.server().setMember("1001", true);
			d.findViewById(R.id.btn_book_read).performClick();
			assertTrue(closed(d));
			read = shadowOf(activity).getNextStartedActivity();
			assertEquals(G3, read.getStringExtra("guid"));
		} finally {
			AppHost.server().setMember("1001", false);
		}
	}

	@Test
	public void aTeacherRecommendsTheBookToAClassAndToStudents() throws Exception {
		State st = AppHost.server().state;
		// Every record the test creates gets an id above this mark, which finally uses to remove
		// recommends and messages.
		int mark = st.lastId;
		try {
			login("502001");
			View d = detail("春天的小河");
			d.findViewById(R.id.book_recommend).performClick();
			AppHost.waitForText(d, "推荐给班级", 5000);
			View ok = d.findViewById(R.id.book_recommend_alert);
			ViewGroup classes = (ViewGroup) d.findViewById(R.id.recommend_class);
			classes.getChildAt(0).performClick();
			classes.getChildAt(1).performClick();
			int before = st.recommends.size();
			// With the text empty the send does nothing, checked after a 2 second settle.
			ok.performClick(); // no text: nothing goes
			AppHost.settle(d, 2000);
			assertEquals(before, st.recommends.size());
			((EditText) d.findViewById(R.id.book_recommend_content)).setText("大家读一读");
			ok.performClick();
			assertTrue(closed(d));
			State.Recommend toClass = st.recommends.get(st.recommends.size() - 1);
			assertTrue(toClass.id > mark && toClass.guids.contains(G1));
			// The first two class entries stand for classes 12 and 13; sets are compared so their
			// order does not matter.
			assertEquals(new java.util.HashSet<Integer>(java.util.Arrays.asList(12, 13)), new java.util.HashSet<Integer>(toClass.classids));

			View d2 = detail("春天的小河");
			d2.findViewById(R.id.book_recommend).performClick();
			AppHost.waitForText(d2, "推荐给学生", 5000).performClick();
			AppHost.waitFor(() -> d2.findViewById(R.id.recommend_student_gv) != null, 5000);
			// Choosing the students tab replaces the class pane, so the class text field is gone.
			assertNull(d2.findViewById(R.id.book_recommend_content)); // the class pane went
			classes = (ViewGroup) d2.findViewById(R.id.recommend_class);
			classes.getChildAt(0).performClick(); // the students of the classes (113)
			classes.getChildAt(1).performClick();
			AppHost.waitForText(d2, "张小刚", 5000);
			((View) AppHost.waitForText(d2, "李小红", 5000).getParent()).performClick();
			((EditText) d2.findViewById(R.id.recommend_student_content)).setText("送给你");
			d2.findViewById(R.id.book_recommend_alert).performClick();
			assertTrue(closed(d2));
			State.Recommend toStudent = st.recommends.get(st.recommends.size() - 1);
			// The one student picked maps to user 1002, and the text typed for students is the one
			// sent.
			assertEquals(java.util.Arrays.asList("1002"), toStudent.users);
			assertEquals("送给你", toStudent.text);
		} finally {
			synchronized (st) {
				st.recommends.removeIf(x -> x.id > mark);
				st.messages.removeIf(m -> m.id > mark);
			}
		}
	}

	@Test
	public void dialogsOpenWhenTheirScreenEndsGoWithIt() throws Exception {
		// Launched directly, waiting up to 15 seconds for the shelf screen rather than going
		// through the store.
		ActivityController<MainActivity> c = AppHost.launch("501001", "tk501001");
		AppHost.waitForText(c.get().getWindow().getDecorView(), "书架", 15000);
		// the book detail, a book's class notes and the shelf's recommend dialog, as their screens show them
		DialogFragment[] dialogs = { BookDetailMainFragment.create(), BookNoteDetailDialog.create(), BookRecommendFragment.create() };
		// Each dialog gets the same arguments, guid G1 and class 12, and is shown under its class
		// name as tag.
		for (DialogFragment d : dialogs) {
			Bundle b = new Bundle();
			b.putString("guid", G1);
			b.putInt("classid", 12);
			d.setArguments(b);
			d.show(c.get().getSupportFragmentManager(), d.getClass().getName());
		}
		// All three dialogs must exist before the activity is torn down.
		assertTrue(AppHost.waitFor(() -> dialogs[0].getDialog() != null && dialogs[1].getDialog() != null && dialogs[2].getDialog() != null, 5000));
		// Destroying the activity with the dialogs still open, then running the main looper's
		// queued work, must throw nothing for the test to pass.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
