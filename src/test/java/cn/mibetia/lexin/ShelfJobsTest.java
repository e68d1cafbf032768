/*
 * Drives the shelf screen end to end under Robolectric, against a replacement server reached
 * through AppHost. Each test first logs a user in with shelf(), which waits until the local tag
 * and book tables match that user's server state and clears downloads of the three fixed books
 * left by earlier tests. Gate sits in front of the server's page handler, so a test can freeze a
 * download at a chosen page, check progress or queue state, and then release it. Taps go through
 * click(), which spaces them past the app's debounce, and the shelf grid gets raw touch events.
 * Tests that change server tags or shelf order put the server user back in a finally block.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.factory.DownActionFactory;
import cn.mibetia.androidpad.activity.BookActivity;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.data.BookResourceDao;
import cn.mibetia.androidpad.db.base.data.BookTextDao;
import cn.mibetia.androidpad.db.base.draw.DownloadDao;
import cn.mibetia.androidpad.db.base.user.UserBookDao;
import cn.mibetia.androidpad.db.base.user.UserTagDao;
import cn.mibetia.androidpad.db.base.draw.PageDataDao;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.androidpad.draw.download.DownState;
import cn.mibetia.androidpad.fragment.detail.BookDetailFragment;
import cn.mibetia.androidpad.fragment.shelf.BookRecommendFragment;
import cn.mibetia.androidpad.fragment.shelf.DownloadView;
import cn.mibetia.androidpad.fragment.shelf.ShelfFragment;

import com.jalrenex.BeanFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacement.ReplacementServer;
import replacement.State;

/** The shelf and downloads (tags, downloads, reading a downloaded book offline). */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

	/**
	 * Fixed book guids; shelf() deletes the downloads of all three, and Gate.asked(guid) picks out
	 * requests by these strings as prefixes.
	 */
	static final String G1 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001", G2 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0002",
			G3 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0003";

	/** Wraps the server's page request (3201): records the pages asked for and holds one page until opened. */
	static class Gate implements ReplacementServer.Handler, AutoCloseable {
		/**
		 * The handler that was registered for the page request before this gate; every request is
		 * still forwarded to it, and close() reinstalls it.
		 */
		final ReplacementServer.Handler orig;
		/**
		 * Each request is stored as "guid:pageno" in arrival order; the list is synchronized
		 * because server threads append while the test thread reads.
		 */
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Counted down by the test or by close(); once it is open, every later matching request
		 * passes straight through.
		 */
		final CountDownLatch open = new CountDownLatch(1);
		/**
		 * The one key to stall, compared by string equality with each request's key.
		 */
		volatile String hold;
		/**
		 * Set just before the matching request blocks; the test thread polls it in waitHeld, hence
		 * volatile.
		 */
		volatile boolean held;

		/**
		 * The gate is live as soon as it is built, so tests use it in try-with-resources and
		 * close() always restores the earlier handler.
		 */
		Gate(String guid, int page) throws Exception {
			hold = guid + ":" + page;
			orig = AppHost.server().handler(3201);
			AppHost.server().on(3201, this);
		}

		public Object handle(ReplacementServer.Req r) throws Exception {
			// For example, guid G2 with pageno 2 gives G2 + ":2", which matches hold from new
			// Gate(G2, 2).
			String p = r.param("guid") + ":" + r.param("pageno");
			asked.add(p);
			if (p.equals(hold)) {
				held = true;
				// Blocks this server thread for at most 15 s; if the latch is not opened by then,
				// the request is forwarded anyway.
				open.await(15, TimeUnit.SECONDS);
			}
			return orig.handle(r);
		}

		/**
		 * Copies the list before iterating so that server appends cannot interfere, then strips
		 * "guid:" to leave page numbers in request order, for example ["1", "2", "3"] for G2.
		 */
		List<String> asked(String guid) {
			List<String> l = new ArrayList<String>();
			for (String s : new ArrayList<String>(asked))
				if (s.startsWith(guid))
					l.add(s.substring(guid.length() + 1));
			return l;
		}

		/**
		 * Fails the test if the held page has not been requested within 15 s.
		 */
		void waitHeld() throws Exception {
			assertTrue("page held", AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return held;
				}
			}, 15000));
		}

		/**
		 * Opens the latch before restoring the handler, so a request still blocked in handle()
		 * finishes instead of waiting out its timeout.
		 */
		public void close() throws Exception {
			open.countDown();
			AppHost.server().on(3201, orig);
		}
	}

	/**
	 * Static, so it is shared across tests; it starts at zero, which lets the first tap go at
	 * once.
	 */
	private static long lastClick;

	/** A tap on a control: the app drops taps within 800 ms of the last one (IOnClickListener). */
	private static void click(View v) throws Exception {
		// Waits for 850 ms since the last tap, a 50 ms margin over the app's window; the waitFor
		// result is not checked, so the tap still happens after 2 s.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() - lastClick > 850;
			}
		}, 2000);
		v.performClick();
		lastClick = System.currentTimeMillis();
	}

	/**
	 * Down time and event time are both now; each call obtains a fresh MotionEvent at view-local
	 * coordinates.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The shelf cell showing the book name. */
	private static View cell(final View root, final String name) throws Exception {
		// Polls with frames running, because the cell exists only after the grid has drawn.
		waitTrue(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.findText(root, name) != null;
			}
		});
		// Later lookups of the cover and progress views search under this parent.
		return (View) AppHost.findText(root, name).getParent();
	}

	/** A finger tap on the shelf cell of the book (opens its detail). */
	private static void tapCell(View root, String name) throws Exception {
		View cell = cell(root, name);
		View grid = root.findViewById(R.id.shelf_gv);
		// The cell's left and top are offsets in its parent and are used here as grid coordinates;
		// down followed at once by up reads as a tap, unlike the 700 ms hold in the drag test.
		touch(grid, MotionEvent.ACTION_DOWN, cell.getLeft() + 30, cell.getTop() + 30);
		touch(grid, MotionEvent.ACTION_UP, cell.getLeft() + 30, cell.getTop() + 30);
	}

	/**
	 * Depth-first search: a match must be added and have a view; a null list counts as empty; the
	 * children of fragments that are not added are skipped.
	 */
	private static <T extends Fragment> T fragment(List<Fragment> fs, Class<T> cls) {
		for (Fragment f : fs == null ? new ArrayList<Fragment>() : fs) {
			if (f != null && cls.isInstance(f) && f.getView() != null && f.isAdded())
				return cls.cast(f);
			T c = f == null || !f.isAdded() ? null : fragment(f.getChildFragmentManager().getFragments(), cls);
			if (c != null)
				return c;
		}
		return null;
	}

	/** The view of the shown fragment of that class (dialogs and child fragments included). */
	private static View shown(final FragmentActivity a, final Class<? extends Fragment> cls) throws Exception {
		// Waits up to 15 s and uses the class's simple name as the failure message; the search
		// runs again afterwards to return the view.
		assertTrue(cls.getSimpleName(), AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fragment(a.getSupportFragmentManager().getFragments(), cls) != null;
			}
		}, 15000));
		return fragment(a.getSupportFragmentManager().getFragments(), cls).getView();
	}

	/** The download button of the detail of the book, once the detail knows the book is on the shelf. */
	private static View detailDownload(FragmentActivity a, String name) throws Exception {
		tapCell(a.getWindow().getDecorView(), name);
		final View button = shown(a, BookDetailFragment.class).findViewById(R.id.btn_book_download);
		// The button only becomes visible once the detail has found the book on the shelf; tapping
		// earlier would hit a hidden view.
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button.getVisibility() == View.VISIBLE;
			}
		}, 10000));
		return button;
	}

	private static DownLoadInfo download(String guid) {
		return BeanFactory.getImpl(DownloadDao.class).findDownloadInfoByGuid(guid);
	}

	/**
	 * Becomes 0 once a download's pages are deleted, as the tests check after deleting.
	 */
	private static int pages(String guid) {
		return BeanFactory.getImpl(PageDataDao.class).findMaxPageCountByGuid(guid);
	}

	private static void waitState(final String guid, final int state) throws Exception {
		// Fails if the stored download row does not reach the state within 15 s; a missing row
		// counts as not yet reached.
		assertTrue(guid + " state " + state, AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				DownLoadInfo d = download(guid);
				return d != null && d.state == state;
			}
		}, 15000));
	}

	/** Waits for the condition while the screen's frames run (the shelf grid adds its cells when drawn). */
	private static void waitTrue(final Callable<Boolean> c) throws Exception {
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Advances the paused main looper by one 17 ms frame per poll, so posted work,
				// layout and draw passes run between checks.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
				return c.call();
			}
		}, 15000));
	}

	/** Logs in and waits until the shelf holds the user's books and tags. */
	private static FragmentActivity shelf(String uid) throws Exception {
		// For uid "501001", substring(2) gives "1001", the key of that user in the server state;
		// the login token is "tk501001".
		final State.User u = AppHost.server().state.user(uid.substring(2));
		FragmentActivity a = AppHost.launch(uid, "tk" + uid).get();
		shown(a, ShelfFragment.class);
		waitTrue(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Holds the server state's monitor while reading the user's lists, as every other
				// read of those lists here does.
				synchronized (AppHost.server().state) {
					return BeanFactory.getImpl(UserTagDao.class).findAll().size() == u.tags.size()
							&& BeanFactory.getImpl(UserBookDao.class).findAll().size() == u.shelf.size();
				}
			}
		});
		// the user's databases outlive a test (BeanFactory, per shelf number): no downloads from an earlier test
		for (String g : new String[] { G1, G2, G3 })
			RequestManager.execute(DownActionFactory.deleteDownloadInfo(g, "test"));
		// Only G1 and G2 are polled, covering both the download rows and their stored pages.
		waitTrue(new Callable<Boolean>() {
			public Boolean call() {
				return download(G1) == null && download(G2) == null && pages(G1) + pages(G2) == 0;
			}
		});
		// Lets the screen settle for up to 5 s before the test starts tapping.
		AppHost.settle(a.getWindow().getDecorView(), 5000);
		return a;
	}

	@Test
	public void downloadFromTheDetailStoresEveryPageWithCoverAndProgressInTheShelfCell() throws Exception {
		FragmentActivity a = shelf("501001");
		View root = a.getWindow().getDecorView();
		final View progress = cell(root, "星星的故事").findViewById(R.id.book_download_progress);
		final View cover = cell(root, "星星的故事").findViewById(R.id.book_iv);
		// Waits for the cover bitmap, so that the cell is fully bound before the detail opens.
		waitTrue(new Callable<Boolean>() {
			public Boolean call() {
				return cover.getBackground() instanceof BitmapDrawable;
			}
		});
		View button = detailDownload(a, "星星的故事");
		// Stops the download of G2 at page 2, with page 1 already stored.
		try (Gate gate = new Gate(G2, 2)) {
			click(button);
			gate.waitHeld();
			// With one of G2's three pages stored and page 2 held, both the cell and the button
			// are expected to read 33.
			AppHost.waitForText(root, "33%", 10000);
			// The detail's download button is itself a ProgressBar.
			assertEquals(33, ((android.widget.ProgressBar) button).getProgress());
			gate.open.countDown();
			waitState(G2, DownState.FINISHED);
			// Page 1 is not requested again after the hold, and nothing beyond page 3 is
			// requested.
			assertEquals(Arrays.asList("1", "2", "3"), gate.asked(G2));
		}
		assertEquals(3, pages(G2));
		waitTrue(new Callable<Boolean>() {
			public Boolean call() {
				// The percentage text disappears once the cell switches to its finished
				// background.
				return progress.getBackground() != null && AppHost.findText(progress, "33%") == null;
			}
		});
		assertEquals(R.drawable.shelf_download_finished, shadowOf(progress.getBackground()).getCreatedFromResId());
		// After finishing, the detail no longer offers a download.
		assertTrue(button.getVisibility() != View.VISIBLE);
	}

	@Test
	public void aSecondDownloadWaitsForTheRunningOneAndThenRuns() throws Exception {
		shelf("501001");
		try (Gate gate = new Gate(G2, 2)) {
			// Starts downloads directly through RequestManager, skipping the detail screen.
			RequestManager.execute(DownActionFactory.downLoadAction(G2, "test"));
			gate.waitHeld();
			// Queued while G2 is held, so G1 has to wait.
			RequestManager.execute(DownActionFactory.downLoadAction(G1, "test"));
			waitState(G1, DownState.WAITING);
			// deleting another waiting book leaves the running one running
			RequestManager.execute(DownActionFactory.downLoadAction(G3, "test"));
			waitState(G3, DownState.WAITING);
			RequestManager.execute(DownActionFactory.deleteDownloadInfo(G3, "test"));
			waitTrue(new Callable<Boolean>() {
				public Boolean call() {
					return download(G3) == null;
				}
			});
			assertEquals(DownState.WAITING, download(G1).state);
			// G1 requests no page while G2 is still running.
			assertTrue(gate.asked(G1).isEmpty());
			gate.open.countDown();
			waitState(G2, DownState.FINISHED);
			waitState(G1, DownState.FINISHED);
			// G1 has four pages, all fetched once G2 is done.
			assertEquals(Arrays.asList("1", "2", "3", "4"), gate.asked(G1));
			assertEquals(4, pages(G1));
		}
	}

	@Test
	public void pauseFromTheDetailAndResumeGoesOnWhereItStopped() throws Exception {
		FragmentActivity a = shelf("501001");
		View button = detailDownload(a, "星星的故事");
		try (Gate gate = new Gate(G2, 2)) {
			click(button);
			gate.waitHeld();
			// A second tap while page 2 is in flight pauses the download.
			click(button);
			gate.open.countDown();
			waitState(G2, DownState.PAUSE);
			waitTrue(new Callable<Boolean>() {
				public Boolean call() {
					// The in-flight page 2 still gets stored before the pause takes hold, so two
					// pages remain.
					return pages(G2) == 2;
				}
			});
			assertEquals(Arrays.asList("1", "2"), gate.asked(G2));
			// Resuming fetches only page 3, as the asked list below shows.
			click(button);
			waitState(G2, DownState.FINISHED);
			assertEquals(Arrays.asList("1", "2", "3"), gate.asked(G2));
		}
	}

	@Test
	public void unfinishedDownloadsResumeAfterLoginOnWifi() throws Exception {
		shelf("501001");
		// left by the last run: one downloading, one failed; then the app starts again
		for (String g : new String[] { G2, G1 }) {
			DownLoadInfo d = new DownLoadInfo();
			d.guid = g;
			// Reference comparison works because g comes from the same constants.
			d.state = g == G2 ? DownState.DOWNLOADING : DownState.ERROR;
			// Stored in seconds, cast to int.
			d.time = (int) (System.currentTimeMillis() / 1000);
			BeanFactory.getImpl(DownloadDao.class).insert(d);
		}
		// Starts the app again without waiting for its activity; resuming is observed only through
		// the stored states.
		AppHost.launch("501001", "tk501001");
		waitState(G2, DownState.FINISHED);
		waitState(G1, DownState.FINISHED);
		assertEquals(4, pages(G1));
	}

	@Test
	public void downloadListShowsEachDownloadAndItsRowDeletesIt() throws Exception {
		FragmentActivity a = shelf("501001");
		View root = a.getWindow().getDecorView();
		// Clears G2's resources and all stored texts, so the download itself has to fetch and
		// store G2's text.
		BeanFactory.getImpl(BookResourceDao.class).deleteAllByGuid(G2);
		BeanFactory.getImpl(BookTextDao.class).deleteAll();
		RequestManager.execute(DownActionFactory.downLoadAction(G2, "test"));
		waitState(G2, DownState.FINISHED);
		assertTrue(BeanFactory.getImpl(BookTextDao.class).findTextByGuid(G2) != null);
		final View progress = cell(root, "星星的故事").findViewById(R.id.book_download_progress);
		// Opens the download list as a popup window.
		root.findViewById(R.id.shelf_btn_download).performClick();
		PopupWindow list = shadowOf(a.getApplication()).getLatestPopupWindow();
		View row = AppHost.waitForText(list.getContentView(), "100%", 10000);
		// Climbs from the "100%" text to its enclosing DownloadView row.
		while (!(row instanceof DownloadView))
			row = (View) row.getParent();
		row.findViewById(R.id.download_view_delete).performClick();
		waitTrue(new Callable<Boolean>() {
			public Boolean call() {
				// Deleting also removes the download row and clears the cell's progress
				// background.
				return download(G2) == null && progress.getBackground() == null;
			}
		});
		final View rows = list.getContentView();
		waitTrue(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.findText(rows, "100%") == null;
			}
		});
		assertEquals(0, pages(G2));
	}

	/** Observes the pages the reader gets drawn. */
	public static class Drawn {
		final List<String> tags = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * Keeps only actions with this reqid and a non-null t.
		 */
		public void onEvent(Action e) {
			if (e.reqid == 400010 && e.t != null)
				tags.add(e.tag);
		}
	}

	@Test
	public void aDownloadedBookReadsOfflineFromTheDatabase() throws Exception {
		FragmentActivity a = shelf("501001");
		View button = detailDownload(a, "星星的故事");
		click(button);
		waitState(G2, DownState.FINISHED);
		final Drawn drawn = new Drawn();
		Controller.eventBus.register(drawn);
		// A page-0 gate is used only to record requests; the test expects none while offline.
		try (Gate gate = new Gate(G2, 0)) {
			// The server is unreachable while reading, so the pages have to come from the
			// database.
			AppHost.server().unreachable = true;
			click(shown(a, BookDetailFragment.class).findViewById(R.id.btn_book_read));
			waitTrue(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(a).peekNextStartedActivity() != null;
				}
			});
			// Robolectric does not start activities by itself, so the recorded intent is built and
			// set up here.
			Robolectric.buildActivity(BookActivity.class, shadowOf(a).getNextStartedActivity()).setup();
			waitTrue(new Callable<Boolean>() {
				public Boolean call() {
					// Waits for a drawn tag containing G2 followed by "1".
					return drawn.tags.toString().contains(G2 + "1");
				}
			});
			assertTrue(gate.asked.isEmpty());
		} finally {
			AppHost.server().unreachable = false;
			Controller.eventBus.unregister(drawn);
			// back online: the app's net detection (every 5 s) clears its offline flag
			waitTrue(new Callable<Boolean>() {
				public Boolean call() {
					return GloableParams.isConnect;
				}
			});
		}
	}

	/** The first view of that class under v whose text or hint is the given one. */
	private static <T extends View> T find(View v, Class<T> cls, String text) {
		// Depth-first search; a hint matches only when the field is empty, so a field already
		// typed into no longer matches its hint.
		if (cls.isInstance(v) && v instanceof android.widget.TextView) {
			android.widget.TextView t = (android.widget.TextView) v;
			if (text.contentEquals(t.getText()) || (t.getHint() != null && text.contentEquals(t.getHint()) && t.length() == 0))
				return cls.cast(v);
		}
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T f = find(((android.view.ViewGroup) v).getChildAt(i), cls, text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The row of the tag in the tag popup, once it shows in edit mode (its delete control shown). */
	private static View editRow(final View pv, final String name) throws Exception {
		waitTrue(new Callable<Boolean>() {
			public Boolean call() {
				EditText e = find(pv, EditText.class, name);
				// The delete control sits under the same parent as the tag's EditText.
				return e != null && ((View) e.getParent()).findViewById(R.id.shelf_tag_del).getVisibility() == View.VISIBLE;
			}
		});
		return (View) find(pv, EditText.class, name).getParent();
	}

	private static List<String> tagNames(String shelfno) throws Exception {
		// Copies the names under the state lock; the result is in server order.
		List<String> l = new ArrayList<String>();
		synchronized (AppHost.server().state) {
			for (State.Tag t : AppHost.server().state.user(shelfno).tags)
				l.add(t.name);
		}
		return l;
	}

	private static void waitTags(final String shelfno, final List<String> names) throws Exception {
		// Compares order-sensitively, so reorders are checked as well as names.
		assertTrue("tags " + names, AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tagNames(shelfno).equals(names);
			}
		}, 10000));
	}

	/** Presses 新建分类, types the name into the new row and presses 完成. */
	private static void createTag(final View pv, String name) throws Exception {
		// The same button is pressed twice: first to add an empty row whose hint is 新建分类, then to
		// confirm it.
		pv.findViewById(R.id.shelf_tag_mangager_create).performClick();
		waitTrue(new Callable<Boolean>() {
			public Boolean call() {
				return find(pv, EditText.class, "新建分类") != null;
			}
		});
		// find matches the new row through its hint, since its text is still empty.
		find(pv, EditText.class, "新建分类").setText(name);
		pv.findViewById(R.id.shelf_tag_mangager_create).performClick();
		AppHost.waitForText(pv, name, 10000);
	}

	@Test
	public void tagsAreAddedRenamedReorderedAndDeletedOnTheServer() throws Exception {
		FragmentActivity a = shelf("501003");
		State.User u = AppHost.server().state.user("1003");
		try {
			// Tapping the 未分类 label opens the tag popup.
			AppHost.waitForText(a.getWindow().getDecorView(), "未分类", 10000).performClick();
			final View pv = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
			for (String name : new String[] { "童话", "科学" })
				createTag(pv, name);
			// The tag created last is expected first in the server's list.
			waitTags("1003", Arrays.asList("科学", "童话"));
			pv.findViewById(R.id.shelf_tag_mangager_edit).performClick();
			EditText et = (EditText) editRow(pv, "童话").findViewById(R.id.shelf_tag_text);
			// Focuses the field before typing; the second press on the edit control then sends the
			// rename.
			et.requestFocus();
			et.setText("童话故事");
			pv.findViewById(R.id.shelf_tag_mangager_edit).performClick();
			waitTags("1003", Arrays.asList("科学", "童话故事"));
			((com.mobeta.android.dslv.DragSortListView) pv.findViewById(R.id.shelf_tag_manger_list)).moveItem(2, 1);
			waitTags("1003", Arrays.asList("童话故事", "科学"));
			pv.findViewById(R.id.shelf_tag_mangager_edit).performClick();
			editRow(pv, "科学").findViewById(R.id.shelf_tag_del).performClick();
			waitTags("1003", Arrays.asList("童话故事"));
			// a name equal to the placeholder's is no duplicate
			pv.findViewById(R.id.shelf_tag_mangager_edit).performClick();
			createTag(pv, "新建分类");
			waitTags("1003", Arrays.asList("新建分类", "童话故事"));
		} finally {
			// Leaves user 1003 with no tags and no shelf books, and bumps the data versions.
			restore(u, new ArrayList<State.Tag>(), new ArrayList<State.UserBook>(), new int[0]);
		}
	}

	@Test
	public void aTeacherRecommendsTheBooksOfATagToAClass() throws Exception {
		FragmentActivity a = shelf("502001");
		View root = a.getWindow().getDecorView();
		AppHost.waitForText(root, "未分类", 10000).performClick();
		// Selects the tag 班级共读, whose books are the ones to recommend.
		AppHost.waitForText(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), "班级共读", 10000).performClick();
		cell(root, "春天的小河");
		// Counts recommendations first, so that the new one can be found at the end of the list.
		int before = AppHost.server().state.recommends.size();
		root.findViewById(R.id.shelf_btn_recommend).performClick();
		final View dialog = shown(a, BookRecommendFragment.class);
		waitTrue(new Callable<Boolean>() {
			public Boolean call() {
				// The class list and the student grid adapter must both be ready before a class is
				// picked.
				return AppHost.findText(dialog, "3年级") != null
						&& ((android.widget.GridView) dialog.findViewById(R.id.recommend_student_gv)).getAdapter() != null;
			}
		});
		((View) AppHost.findText(dialog, "3年级").getParent()).performClick();
		((EditText) dialog.findViewById(R.id.recommend_student_content)).setText("一起读吧");
		dialog.findViewById(R.id.book_recommend_confirm).performClick();
		waitTrue(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Passes only when the server has stored a new recommendation and the dialog has
				// closed.
				return AppHost.server().state.recommends.size() > before && !dialog.isShown();
			}
		});
		State.Recommend r = AppHost.server().state.recommends.get(AppHost.server().state.recommends.size() - 1);
		// Only G1 is sent, matching the books under the selected tag.
		assertEquals(Arrays.asList(G1), r.guids);
		assertEquals(1, r.classids.size());
		assertEquals("一起读吧", r.text);
	}

	/** Puts the user's server shelf back; newer datavers make the next login (of any test) sync it again. */
	private static void restore(State.User u, List<State.Tag> tags, List<State.UserBook> books, int[] bookTags) throws Exception {
		synchronized (AppHost.server().state) {
			u.tags.clear();
			u.tags.addAll(tags);
			u.shelf.clear();
			u.shelf.addAll(books);
			// Sets the tags back on the given books by index, so bookTags must not be longer than
			// books.
			for (int i = 0; i < bookTags.length; i++)
				books.get(i).tag = bookTags[i];
			// Higher data versions make the next login sync the tags and books again.
			u.dv.taglist++;
			u.dv.booklist++;
		}
	}

	@Test
	public void aDeletedTagsBookGoesUntaggedAndDraggingItReordersTheShelf() throws Exception {
		FragmentActivity a = shelf("501001");
		final View root = a.getWindow().getDecorView();
		final State.User u = AppHost.server().state.user("1001");
		List<State.Tag> tags;
		List<State.UserBook> books;
		int[] bookTags;
		synchronized (AppHost.server().state) {
			// Takes snapshots under the lock, and copies each book's tag separately, because a
			// book's tag field is changed on the same objects.
			tags = new ArrayList<State.Tag>(u.tags);
			books = new ArrayList<State.UserBook>(u.shelf);
			bookTags = new int[books.size()];
			for (int i = 0; i < bookTags.length; i++)
				bookTags[i] = books.get(i).tag;
		}
		try {
			cell(root, "星星的故事");
			AppHost.waitForText(root, "未分类", 10000).performClick();
			View pv = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
			pv.findViewById(R.id.shelf_tag_mangager_edit).performClick();
			// Deleting this tag asks for confirmation in an AlertDialog.
			editRow(pv, "我的最爱").findViewById(R.id.shelf_tag_del).performClick();
			waitTrue(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
				}
			});
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitTags("1001", Arrays.asList("诗歌"));
			waitTrue(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					synchronized (AppHost.server().state) {
						// The deleted tag's book G1 goes to tag 0 and shows among the untagged
						// books.
						return u.userbook(G1).tag == 0 && AppHost.findText(root, "春天的小河") != null;
					}
				}
			});
			// drag the first cell (春天的小河) onto the second
			View grid = root.findViewById(R.id.shelf_gv), c0 = cell(root, "春天的小河"), c1 = cell(root, "星星的故事");
			touch(grid, MotionEvent.ACTION_DOWN, c0.getLeft() + 30, c0.getTop() + 30);
			// Holding the press for 700 ms turns it into a long press, which starts the drag.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			touch(grid, MotionEvent.ACTION_MOVE, c1.getLeft() + 30, c1.getTop() + 30);
			touch(grid, MotionEvent.ACTION_UP, c1.getLeft() + 30, c1.getTop() + 30);
			waitTrue(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					synchronized (AppHost.server().state) {
						// The server order swaps to G2 first and G1 second.
						return u.shelf.get(0).guid.equals(G2) && u.shelf.get(1).guid.equals(G1);
					}
				}
			});
			// the order is kept: the shelf read again from the database shows it
			AppHost.waitForText(root, "未分类", 10000).performClick();
			// Picking 未分类 from the popup reloads the shelf from the database.
			AppHost.waitForText(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), "未分类", 10000).performClick();
			waitTrue(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return cell(root, "星星的故事").getLeft() < cell(root, "春天的小河").getLeft();
				}
			});
		} finally {
			// Puts the snapshot back, tags included, so other tests see user 1001 as before.
			restore(u, tags, books, bookTags);
		}
	}
}
