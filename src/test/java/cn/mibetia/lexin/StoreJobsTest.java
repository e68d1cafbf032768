/*
 * Drives the book store tab of the running app through taps, key presses and list callbacks, then
 * checks both the screen text and the requests the app logged. Every test launches the same user,
 * opens the store through store(), and waits on text, since replies come back asynchronously. The
 * sent helper counts matching entries in the Request log, and those counts add up over the whole
 * test. Expected values come either from fixed titles or, for rankings, from the server's own
 * State read under its lock.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.*;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import cn.mibetia.androidpad.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import replacement.State;

/** The book store tab of the hub (BookStoreFragment): themes, categories, rankings, search. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	/**
	 * Waiting for the shelf label first makes sure the hub is built before the store button is
	 * clicked. The store counts as ready only once one of its book titles is drawn.
	 */
	static View store(MainActivity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		AppHost.waitForText(root, "书架", 15000);
		activity.findViewById(R.id.main_rb_bookstore).performClick();
		AppHost.waitForText(root, "春天的小河", 10000);
		return root;
	}

	/** The requests the app sent with this reqid, as logged by net/Request. */
	static int sent(final String reqid, final String param) {
		int n = 0;
		// The comma after the reqid keeps, for example, reqid=801 from matching a log line for
		// reqid=8010. Callers end param with a comma for the same reason, so begin：36, does not
		// match begin：360,.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Request"))
			if (l.msg.contains("reqid=" + reqid + ",") && l.msg.contains(param))
				n++;
		return n;
	}

	/** The user's fling that stops on the last row (AbsListView keeps its listener to itself). */
	static void scrollStops(AbsListView list) throws Exception {
		// Calling the listener with SCROLL_STATE_IDLE runs the list's end-of-scroll code without
		// any real scroll, so the list's position stays unchanged. If no listener was set, the
		// field is null and this throws.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The user's pull-down on a SwipeRefreshLayout. */
	static void pull(SwipeRefreshLayout l) throws Exception {
		// Calling onRefresh directly runs the refresh code but shows no spinner.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(l)).onRefresh();
	}

	/** The book with the most comments since then on the server (the first of equals). */
	static String mostCommented(int since) throws Exception {
		State st = AppHost.server().state;
		State.Book top = null;
		int max = -1;
		// The lock keeps the server from changing books or notes while they are counted.
		synchronized (st) {
			for (State.Book b : st.books) {
				int n = 0;
				for (State.Dynamic d : st.notes(21, null, b.guid))
					n += d.time >= since ? 1 : 0;
				// The strict > keeps the earlier of two equal books. Because max starts at -1, an
				// online book with no recent notes can still lead. Offline books are never picked.
				if (b.bonline && n > max) {
					max = n;
					top = b;
				}
			}
		}
		// If no book is online, top is still null and this throws.
		return top.name;
	}

	/** Opens the store's search and returns its text box. */
	static EditText search(MainActivity activity, View root) throws Exception {
		activity.findViewById(R.id.bs_btn_search).performClick();
		AppHost.waitForText(root, "取消", 5000);
		return (EditText) root.findViewById(R.id.seach_ed);
	}

	/**
	 * An empty grid gives "", so a contains check keeps failing until rows are drawn.
	 */
	static String first(AbsListView grid) {
		return grid.getChildCount() == 0 ? "" : AppHost.screen(grid.getChildAt(0));
	}

	@Test
	public void themesShowTheirBooksWithSummariesAndBanner() throws Exception {
		MainActivity activity = AppHost.launch("501001", "tk501001").get();
		final View root = store(activity);
		AppHost.waitForText(root, "星星的故事", 5000);
		assertTrue(AppHost.screen(root).contains("一路上它遇见了小草")); // summary (3102)
		// The title view only gets a BitmapDrawable background once the banner image has loaded.
		AppHost.waitFor(() -> root.findViewById(R.id.title).getBackground() instanceof android.graphics.drawable.BitmapDrawable, 5000);
		AppHost.findText(root, "经典童话").performClick();
		AppHost.waitFor(() -> AppHost.findText(root, "星星的故事") == null, 5000);
		assertNotNull(AppHost.findText(root, "春天的小河"));
		assertEquals(1, sent("3004", "id：2,"));
	}

	@Test
	public void categoryBooksSortRefreshAndLoadMore() throws Exception {
		MainActivity activity = AppHost.launch("501001", "tk501001").get();
		View root = store(activity);
		AppHost.findText(root, "分类").performClick();
		View cell = AppHost.waitForText(root, "诗歌(1本)", 5000);
		((ViewGroup) cell.getParent()).findViewById(R.id.iv_book_iamge).performClick();
		AppHost.waitForText(root, "文学:诗歌", 5000);
		AppHost.waitForText(root, "山里的诗", 5000);
		AppHost.findText(root, "最新").performClick();
		// Choosing the newest sort sends exactly one 3002 request with sort：1.
		assertTrue(AppHost.waitFor(() -> sent("3002", "sort：1,") == 1, 5000));
		pull((SwipeRefreshLayout) root.findViewById(R.id.class_rl_layout));
		// A pull keeps the chosen sort: the count of sort：1 requests rises to 2, not a request
		// with another sort.
		assertTrue(AppHost.waitFor(() -> sent("3002", "sort：1,") == 2, 5000));
		scrollStops((AbsListView) root.findViewById(R.id.gv_sort_book));
		assertTrue(AppHost.waitFor(() -> sent("3002", "begin：36,") == 1, 5000));
		AppHost.settle(root, 3000);
		// After the next page is asked for, the book from the first page is still listed.
		assertNotNull(AppHost.findText(root, "山里的诗"));
		AppHost.findText(root, "文学:诗歌").performClick(); // back to the categories
		AppHost.waitForText(root, "自然(1本)", 5000);
	}

	@Test
	public void rankingsByKindAndPeriod() throws Exception {
		MainActivity activity = AppHost.launch("501001", "tk501001").get();
		View root = store(activity);
		AppHost.findText(root, "排行").performClick();
		AppHost.waitForText(root, "评论榜", 5000).performClick();
		AppHost.waitForText(root, "书评排行", 5000);
		// (seeded: the old comment on 山里的诗 leads the whole time, not the week)
		AbsListView grid = (AbsListView) root.findViewById(R.id.gv_sort_book);
		// Both leaders come from the server state, so the checks follow the seeded data. 7 * 86400
		// is seven days in seconds, so week counts only notes from the last seven days.
		String all = mostCommented(0), week = mostCommented(State.now() - 7 * 86400);
		assertTrue(AppHost.waitFor(() -> first(grid).contains(all), 5000));
		AppHost.findText(root, "周榜").performClick();
		assertTrue(AppHost.waitFor(() -> first(grid).contains(week), 5000));
		assertEquals(1, sent("801", "soar：7,"));
		root.findViewById(R.id.sort_book_back).performClick();
		AppHost.waitForText(root, "收藏榜", 5000).performClick();
		AppHost.waitForText(root, "收藏排行", 5000); // the adapter's own first kind and period still ask
		assertTrue(AppHost.waitFor(() -> sent("801", "type：1,") == 1
				&& !first((AbsListView) root.findViewById(R.id.gv_sort_book)).isEmpty(), 5000));
	}

	@Test
	public void searchFindsBooksLoadsMoreAndCancelsBack() throws Exception {
		MainActivity activity = AppHost.launch("501001", "tk501001").get();
		View root = store(activity);
		EditText ed = search(activity, root);
		ed.setText("晨光");
		// Enter on the text box starts the search. No button is involved.
		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppHost.waitForText(root, "山里的诗", 5000);
		assertNotNull(AppHost.findText(root, "春天的小河"));
		assertNull(AppHost.findText(root, "星星的故事"));
		scrollStops((AbsListView) root.findViewById(R.id.seach_lv_result));
		// The next search page is asked for from begin：21.
		assertTrue(AppHost.waitFor(() -> sent("3301", "begin：21,") == 1, 5000));
		AppHost.findText(root, "取消").performClick();
		AppHost.waitForText(root, "推荐", 5000);
		AppHost.waitForText(root, "春天的小河", 5000);
	}

	@Test
	public void aNewSearchTakesNoPageOfTheSearchBefore() throws Exception {
		MainActivity activity = AppHost.launch("501001", "tk501001").get();
		View root = store(activity);
		EditText ed = search(activity, root);
		// With the 1000 delay, the reply to the first search is still on its way when the second
		// search is sent.
		AppHost.server().delay = 1000; // the first search is still on its way when the second starts
		try {
			ed.setText("晨光");
			ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			ed.setText("星星的故事");
			ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			AppHost.waitForText(root, "星星的故事", 10000);
			// Settling gives the late reply to the first search time to arrive. Its book 山里的诗 must
			// not be shown among the second search's results.
			AppHost.settle(root, 4000);
			assertNull(AppHost.findText(root, "山里的诗"));
		} finally {
			// The delay is reset even when an assertion fails.
			AppHost.server().delay = 0;
		}
	}
}
