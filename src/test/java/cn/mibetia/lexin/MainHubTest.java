/*
 * Robolectric tests for the hub that shows after a partner login. One test taps each bottom-bar
 * control in turn and waits for its fragment to be visible. The other checks that the shelf
 * filters books by the tag picked in a popup. It also checks that the grid cells are registered on
 * Controller.eventBus while the shelf shows and unregistered once another tab replaces it.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.mibetia.androidpad.activity.MainActivity;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.fragment.MainFragment;
import cn.mibetia.androidpad.fragment.bookstore.BookStoreFragment;
import cn.mibetia.androidpad.fragment.community.BookCommunity;
import cn.mibetia.androidpad.fragment.mycenter.MycenterFragment;
import cn.mibetia.androidpad.fragment.myclass.ClassFragment;
import cn.mibetia.androidpad.fragment.shelf.ShelfFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The hub after a login and its shelf (MainFragment, ShelfFragment). */
@RunWith(RobolectricTestRunner.class)
public class MainHubTest {

	/**
	 * True as soon as any visible fragment of the class is found; false after 10 s without one.
	 */
	private static boolean shows(final MainActivity activity, final Class<? extends Fragment> screen) throws Exception {
		return AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
					if (f != null && screen.isInstance(f) && f.isVisible()) {
						return true;
					}
				}
				return false;
			}
		}, 10000);
	}

	@Test
	public void hubShowsAfterLoginAndEachControlBringsItsScreen() throws Exception {
		MainActivity activity = AppHost.launch("501001", "tk501001").get();
		assertTrue(shows(activity, MainFragment.class));
		assertTrue(shows(activity, ShelfFragment.class));
		// controls and screens are parallel arrays: the control at index i must bring the fragment
		// at index i. The shelf comes last, so the round trip ends back where it started.
		int[] controls = { R.id.main_rb_bookstore, R.id.main_rb_community, R.id.main_rb_class,
				R.id.main_rb_mycenter, R.id.main_rb_shelf };
		Class<?>[] screens = { BookStoreFragment.class, BookCommunity.class, ClassFragment.class,
				MycenterFragment.class, ShelfFragment.class };
		for (int i = 0; i < controls.length; i++) {
			activity.findViewById(controls[i]).performClick();
			// The class's simple name is the failure message, so a failure names the screen that
			// did not appear.
			assertTrue(screens[i].getSimpleName(), shows(activity, screens[i].asSubclass(Fragment.class)));
		}
	}

	@Test
	public void shelfShowsTheBooksOfTheChosenTagAfterTheLoginSync() throws Exception {
		MainActivity activity = AppHost.launch("501001", "tk501001").get();
		View root = activity.getWindow().getDecorView();
		// untagged books first, then the tag picked in the tag popup
		AppHost.waitForText(root, "星星的故事", 15000);
		AppHost.waitForText(root, "未分类", 5000).performClick();
		// Tapping the group label opens a popup; the tag is picked from its content view.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		View tag = AppHost.waitForText(popup.getContentView(), "我的最爱", 5000);
		tag.performClick();
		AppHost.waitForText(root, "春天的小河", 10000);
		// After switching groups, a book of the untagged group must no longer be on screen.
		assertTrue(AppHost.findText(root, "星星的故事") == null);
		// the book cells take download events while the shelf shows, and let them go with the shelf
		ViewGroup grid = (ViewGroup) root.findViewById(R.id.shelf_gv);
		// Each cell's view tag is the object registered on the event bus, so the tags are
		// collected while the shelf is still showing.
		List<Object> cells = new ArrayList<Object>();
		for (int i = 0; i < grid.getChildCount(); i++)
			cells.add(grid.getChildAt(i).getTag());
		// Checking the first cell is enough to show registration happens; the list must not be
		// empty, or get(0) would fail.
		assertTrue(!cells.isEmpty() && Controller.eventBus.isRegistered(cells.get(0)));
		activity.findViewById(R.id.main_rb_bookstore).performClick();
		assertTrue(shows(activity, BookStoreFragment.class));
		// After the bookstore tab replaces the shelf, every collected cell must be off the bus.
		for (Object cell : cells)
			assertFalse(Controller.eventBus.isRegistered(cell));
	}
}
