/*
 * Runs the app under Robolectric against the replacement server and checks its background work
 * through the counts that hits returns, the app's DAOs and GloableParams. Most tests begin with
 * LoginJobsTest.hub() and then poll with until or AppHost.waitFor, since the work ends on later
 * looper turns. Counts are read before each action and compared afterwards, so requests from
 * earlier tests do not affect the result.
 */
package cn.mibetia.lexin;

import static cn.mibetia.lexin.LoginJobsTest.hits;
import static cn.mibetia.lexin.LoginJobsTest.hub;
import static cn.mibetia.lexin.LoginJobsTest.myCentre;
import static cn.mibetia.lexin.LoginJobsTest.post;
import static cn.mibetia.lexin.LoginJobsTest.shown;
import static cn.mibetia.lexin.LoginJobsTest.toast;
import static cn.mibetia.lexin.LoginJobsTest.until;
import static cn.mibetia.lexin.LoginJobsTest.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mibetia.androidpad.activity.MainActivity;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.base.sync.SynchroDao;
import cn.mibetia.androidpad.db.base.data.BookImgDao;
import cn.mibetia.androidpad.db.base.user.CommentDao;
import cn.mibetia.androidpad.db.base.user.LUserInfoDao;
import cn.mibetia.androidpad.db.base.user.PostilDao;
import cn.mibetia.androidpad.db.base.user.UserImgDao;
import cn.mibetia.androidpad.db.base.user.UserBookverDao;
import cn.mibetia.androidpad.db.base.user.UserDataverDao;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.bean.Comment;
import cn.mibetia.androidpad.db.bean.Postil;
import cn.mibetia.androidpad.db.bean.Synchro;
import cn.mibetia.androidpad.fragment.MainFragment;
import cn.mibetia.androidpad.fragment.community.BookCommunity;
import cn.mibetia.androidpad.fragment.myclass.ClassFragment;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.fragment.shelf.ShelfFragment;

import com.jalrenex.BeanFactory;
import com.jalrenex.HanwenCrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** Background jobs: start-up, login sync, polling, the offline queue and the caches; and seeing one's avatar. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	/**
	 * Maps ClassInfo entries to their class ids in order; a null list throws NullPointerException.
	 */
	static List<Integer> classids(List<ClassInfo> l) {
		List<Integer> r = new java.util.ArrayList<Integer>();
		for (ClassInfo c : l)
			r.add(c.getClassid());
		return r;
	}

	@Test
	public void appStartSetsUpItsPartsAndTheLoginStoresTheUser() throws Exception {
		// The checks below only hold after hub() has started the app.
		hub();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof HanwenCrashHandler);
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(Controller.eventBus);
		// the (SQLCipher stand-in) database keeps the logged-in user for an offline start
		assertNotNull(BeanFactory.getImpl(LUserInfoDao.class).getUserInfoByShelfno("1001"));
	}

	@Test
	public void keepAliveReachesTheServerAfterLogin() throws Exception {
		hub();
		// Passes once the counter for request 122 has risen above zero.
		assertTrue(until(() -> hits(122) > 0));
	}

	@Test
	public void offWifiLoginStillSyncsClassesAndChildrenByRole() throws Exception {
		// teacher and parent 4001 (class 13, child 1002 of class 12) on mobile data
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.CONNECTED);
		// Read before launch, so only requests made by this login can raise them.
		int tags = hits(301), books = hits(302), history = hits(401);
		LoginJobsTest.toastsAllowed();
		MainActivity a = LoginJobsTest.launchOn(mobile, "504001", "tk504001").get();
		assertNotNull(shown(a, MainFragment.class));
		// The connection given is mobile, so the app's toast about not being on Wi-Fi must appear.
		assertTrue(until(toast("不是WIFI链接，没有恢复上次下载！")));
		// Both lists come from the login's sync, so the wait covers the user's own class and the
		// child's class together.
		assertTrue(until(() -> classids(GloableParams.classInfos).contains(13)
				&& classids(GloableParams.childClassInfos).contains(12)));
		// All three counters must rise, showing the sync requests run even off Wi-Fi.
		assertTrue(hits(301) > tags && hits(302) > books && hits(401) > history);
	}

	@Test
	public void secondLoginSkipsTheListsItAlreadyHas() throws Exception {
		// The first session ends, and the test waits until its data versions are stored; only then
		// can the next login find lists it already has.
		hub().finish();
		assertTrue(until(() -> !BeanFactory.getImpl(cn.mibetia.androidpad.db.base.user.UserDataverDao.class).findAll().isEmpty()));
		int tags = hits(301), books = hits(302);
		MainActivity a = hub();
		AppHost.waitForText(a.getWindow().getDecorView(), "星星的故事", 15000);
		// Equal counts while the book still shows mean the second login used its stored lists
		// instead of asking again.
		assertEquals(tags, hits(301));
		assertEquals(books, hits(302));
	}

	@Test
	public void aParentsLoginKeepsItsDataVersions() throws Exception {
		// parent 3001: the class of child 1001 comes last, then the login's versions are stored
		MainActivity a = AppHost.launch("503001", "tk503001").get();
		assertNotNull(shown(a, MainFragment.class));
		assertTrue(until(() -> classids(GloableParams.childClassInfos).contains(12)));
		final UserDataverDao versions = BeanFactory.getImpl(UserDataverDao.class);
		// Only the first stored version row is compared with the server's record for user 3001.
		assertTrue(until(() -> !versions.findAll().isEmpty() && versions.findAll().get(0).getHead() == user("3001").dv.head
				&& versions.findAll().get(0).getAttention() == user("3001").dv.attention));
	}

	@Test
	public void newMessagesFromThePollingShowTheBadge() throws Exception {
		MainActivity a = hub();
		myCentre(a);
		// classmate 1002 writes a private letter to 1001 on another tablet
		String[] other = new String[1];
		post(other, "reqid", "120", "shelfno", "501002", "lxtoken", "tk501002", "deviceid", "other-tablet");
		post(other, "reqid", "1005", "shelfno", "1001", "text", "明天一起读书吧");
		final TextView badge = (TextView) a.findViewById(R.id.message_toast);
		// Nothing is tapped here after the posts, so the badge can only reach 1 through the app's
		// own background requests.
		assertTrue(until(() -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText())));
	}

	@Test
	public void openingABookSyncsItsUnderlinesNotesCommentsAndBookmarks() throws Exception {
		MainActivity a = hub();
		View root = a.getWindow().getDecorView();
		AppHost.waitForText(root, "星星的故事", 15000);
		openBook(a, "星星的故事");
		// a note and a review of another book, as an earlier sync stored them
		final String other = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0003";
		Postil postil = new Postil();
		postil.guid = other;
		postil.text = "另一本书的批注";
		postil.showpage = postil.booktext = postil.be = "";
		BeanFactory.getImpl(PostilDao.class).insert(postil);
		Comment comment = new Comment();
		comment.guid = other;
		comment.text = "另一本书的书评";
		BeanFactory.getImpl(CommentDao.class).insert(comment);
		// Read before tapping the read button, so each counter must rise from this opening.
		int[] before = { hits(501), hits(610), hits(611), hits(504) };
		// The read button is searched for in the newest dialog's window.
		final View read = AppHost.waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "阅读", 10000);
		read.performClick();
		assertTrue(until(() -> hits(501) > before[0] && hits(610) > before[1] && hits(611) > before[2] && hits(504) > before[3]));
		// all four answered: the book's versions are kept, so the next opening fetches only what changed
		assertTrue(until(() -> !BeanFactory.getImpl(UserBookverDao.class).findByCondition(new String[] { "*" }, "guid=?",
				new String[] { "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0002" }, null).isEmpty()));
		// A condition that never holds just runs the main looper for two seconds, giving the
		// replies time to be written before the database is read.
		AppHost.waitFor(() -> false, 2000); // the replies are stored
		List<Postil> postils = BeanFactory.getImpl(PostilDao.class).findPostilsByGuid(other);
		List<Comment> comments = BeanFactory.getImpl(CommentDao.class).findCommentsByGuid(other);
		assertTrue(postils.size() == 1 && postil.text.equals(postils.get(0).text));
		assertTrue(comments.size() == 1 && comment.text.equals(comments.get(0).text));
	}

	@Test
	public void avatarChangedOfflineIsQueuedAndSentWhenOnline() throws Exception {
		MainActivity a = hub();
		myCentre(a);
		// Both are read while online. The server's head version must stay at ver while offline and
		// then rise by exactly one.
		final int ver = user("1001").dv.head, sends = hits(203);
		final String[] last = { "" };
		try {
			// The cut happens inside try so the finally block always restores the network, even
			// when an assertion fails, keeping later tests online.
			LoginJobsTest.cut(true);
			assertTrue(until(() -> !GloableParams.isConnect));
			// changed twice: the second picture replaces the first in the queue
			for (int color : new int[] { Color.BLUE, Color.RED }) {
				a.findViewById(R.id.iv_header_modify).performClick();
				PopupWindow pw = shadowOf(a.getApplication()).getLatestPopupWindow();
				pw.getContentView().findViewById(R.id.mycenter_edit_album).performClick();
				Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
				// Fakes the album's answer with an image URI, after which the app asks for a crop.
				shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
				Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
				Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
				picture.eraseColor(color);
				// The crop answer carries a 200 px square filled with this loop's colour, so the
				// two changes queue different pictures.
				shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
				final String before = last[0];
				// The assignment inside the lambda stores the newest queued picture on each poll.
				// Waiting for it to differ from the previous one shows that this change reached
				// the queue.
				assertTrue(until(() -> !before.equals(last[0] = lastQueuedHead())));
			}
			// There is one entry after two changes: the second replaced the first, and the server
			// has not yet been told.
			assertEquals(1, BeanFactory.getImpl(SynchroDao.class).findSynchro(203).size());
			assertEquals(ver, user("1001").dv.head);
		} finally {
			LoginJobsTest.cut(false);
			assertTrue(until(() -> GloableParams.isConnect));
		}
		// Back online, the queued change goes out: the version rises by one, the queue empties,
		// exactly one send is counted, and the stored picture matches the last one queued.
		assertTrue(until(() -> user("1001").dv.head == ver + 1));
		assertTrue(until(() -> BeanFactory.getImpl(SynchroDao.class).findSynchro(203).isEmpty()));
		assertEquals(sends + 1, hits(203));
		// The queue holds the picture as Base64, so it is decoded before its bytes are compared
		// with the server's copy.
		assertArrayEquals(Base64.decode(last[0], Base64.DEFAULT), user("1001").head);
	}

	/** The picture of the newest queued avatar change, or "". */
	static String lastQueuedHead() {
		List<Synchro> l = BeanFactory.getImpl(SynchroDao.class).findSynchro(203);
		// Takes the head parameter of the last entry findSynchro returns; an entry without it
		// gives null.
		return l.isEmpty() ? "" : l.get(l.size() - 1).getPostdata().params.get("head");
	}

	@Test
	public void coversAndAvatarsComeFromTheirCachesTheSecondTime() throws Exception {
		MainActivity a = hub();
		AppHost.waitForText(a.getWindow().getDecorView(), "星星的故事", 15000);
		// Waits for the cover to be cached before counting, so opening the book has to use the
		// cache.
		assertTrue(until(() -> BeanFactory.getImpl(BookImgDao.class).findByGuid("a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0002") != null));
		int covers = hits(3104);
		openBook(a, "星星的故事");
		// settle lets the detail dialog finish loading, and an unchanged count shows the cover was
		// not fetched again.
		AppHost.settle(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 3000);
		assertEquals(covers, hits(3104));
		myCentre(a);
		// The avatar is cached before counting in the same way. Switching to the shelf and back to
		// my centre must then show it without a new request.
		assertTrue(until(() -> BeanFactory.getImpl(UserImgDao.class).findByShelfno("1001") != null));
		int heads = hits(201);
		a.findViewById(R.id.main_rb_shelf).performClick();
		assertNotNull(shown(a, ShelfFragment.class));
		final ImageView head = (ImageView) myCentre(a).getView().findViewById(R.id.mycenter_tv_header);
		assertTrue(until(() -> head.getDrawable() != null));
		assertEquals(heads, hits(201));
	}

	/** The width of the picture the view shows (its image, else its background), or 0. */
	static int width(View v) {
		// The image is preferred over the background. Only a BitmapDrawable has a measurable width
		// here; any other drawable gives 0.
		Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void myAvatarShowsOnMyCentreClassAndCommunity() throws Exception {
		MainActivity a = hub();
		// the server's avatar is 48 px (small) or 96 px, the cached one whichever came first; the app's defaults are 24 px
		final View mine = myCentre(a).getView().findViewById(R.id.mycenter_tv_header);
		// A width of at least 48 excludes the 24 px defaults, so this passes only once the
		// server's avatar shows.
		assertTrue(until(() -> width(mine) >= 48));
		a.findViewById(R.id.main_rb_class).performClick();
		final View inClass = shown(a, ClassFragment.class).getView().findViewById(R.id.dynamic_class_userhead);
		assertTrue(until(() -> width(inClass) >= 48));
		a.findViewById(R.id.main_rb_community).performClick();
		final BookCommunity c = shown(a, BookCommunity.class);
		assertTrue(until(() -> width(c.user_head) >= 48));
	}

	/** Taps the book on the shelf: its detail opens. */
	static void openBook(MainActivity a, String name) throws Exception {
		View v = AppHost.waitForText(a.findViewById(R.id.shelf_gv), name, 15000);
		// Climbs up through the parents until one handles the click, since the text itself may not
		// be clickable.
		while (!v.performClick())
			v = (View) v.getParent();
		assertNotNull(shown(a, BookDetailMainFragment.class));
	}
}
