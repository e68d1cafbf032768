/*
 * Drives the community tab, post detail, messages, private letters and the write screen under
 * Robolectric. Most tests put their own posts, replies, messages, letters or follows straight into
 * the fake server's State while holding its lock. They then drive the screens and check both the
 * views and that same state. finally blocks take those fixtures out again, so later tests see only
 * the seeded data. Screens the app starts do not run by themselves: a test takes the started
 * Intent, builds the activity through open, and every screen built that way is kept in opened and
 * torn down after the test.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.androidpad.activity.BookActivity;
import cn.mibetia.androidpad.activity.BookCommunityWriteNew;
import cn.mibetia.androidpad.activity.MainActivity;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.view.widget.ImageShowDialog;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import replacement.State;

/** The community tab: feeds, post detail, messages, private letters, writing a post. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
	/**
	 * Texts of two posts the server already holds. The grade feed shows both, while the follow
	 * feed shows only NEWS.
	 */
	private static final String NEWS = "今天读完了《星星的故事》，原来太阳也是一颗星星！", REVIEW = "风跑到山的那一边去了，这句写得真好。";

	/**
	 * Static, so open can record controllers from static helpers. It is emptied after every test.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** The screens a test opened end as the device ends them (their polling and bus subscriptions too). */
	@After
	public void close() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		opened.clear();
	}

	private static <T extends Activity> T open(ActivityController<T> c) {
		opened.add(c);
		return c.get();
	}

	/** Starts the screen of this intent as the device would. */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start and resume, so its views exist on return.
		return open(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Logs in and opens the community tab of the hub. */
	private static MainActivity community(String uid) throws Exception {
		// The token is "tk" plus the uid. For example, uid "501001" uses "tk501001".
		final MainActivity a = open(AppHost.launch(uid, "tk" + uid));
		assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.main_rb_community) != null, 15000));
		// the login's sync has brought the classes (the grade feed asks with the first one's grade)
		assertTrue(AppHost.waitFor(() -> !GloableParams.classInfos.isEmpty(), 10000));
		a.findViewById(R.id.main_rb_community).performClick();
		assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.radio_grade) != null, 5000));
		return a;
	}

	/** The shown view of this id under v (fragments kept hidden hold the same ids). */
	@SuppressWarnings("unchecked")
	private static <T extends View> T shown(View v, int id) {
		// The search is depth-first and returns the first match whose isShown is true, which needs
		// the view and all its ancestors to be visible. Copies kept in hidden fragments are
		// skipped, and null means no shown match.
		if (v.getId() == id && v.isShown())
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = shown(((ViewGroup) v).getChildAt(i), id);
				if (t != null)
					return t;
			}
		return null;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void gradeFeedShowsTheGradesPosts() throws Exception {
		View root = root(community("501001"));
		AppHost.waitForText(root, NEWS, 10000);
		AppHost.waitForText(root, REVIEW, 5000);
		AppHost.waitForText(root, "《山里的诗》", 5000);
		AppHost.waitForText(root, "高山/晨光出版社/2015", 5000);
	}

	@Test
	public void followFeedShowsOnlyFollowedUsers() throws Exception {
		MainActivity a = community("501001");
		a.findViewById(R.id.radio_care_dynamic).performClick();
		AppHost.waitForText(root(a), NEWS, 10000);
		assertNull(AppHost.findText(root(a), REVIEW));
	}

	@Test
	public void strollFeedShowsEveryone() throws Exception {
		MainActivity a = community("501003");
		a.findViewById(R.id.radio_school).performClick();
		AppHost.waitForText(root(a), NEWS, 10000);
		AppHost.waitForText(root(a), REVIEW, 5000);
	}

	@Test
	public void filtersPickTheirType() throws Exception {
		MainActivity a = community("501001");
		View root = root(a);
		AppHost.waitForText(root, NEWS, 10000);
		AppHost.waitForText(root, "书评", 5000).performClick();
		AppHost.settle(root, 5000);
		assertTrue(AppHost.findText(root, REVIEW) != null && AppHost.findText(root, NEWS) == null);
		AppHost.waitForText(root, "新鲜事", 5000).performClick();
		AppHost.settle(root, 5000);
		assertTrue(AppHost.findText(root, REVIEW) == null && AppHost.findText(root, NEWS) != null);
		AppHost.waitForText(root, "笔记", 5000).performClick();
		AppHost.waitForText(root, "全部", 5000).performClick();
		AppHost.waitForText(root, NEWS, 5000);
		AppHost.waitForText(root, REVIEW, 5000);
	}

	/** The host's part of a finger scrolling the list to its end and letting go. */
	private static void scrollToEnd(ListView lv) throws Exception {
		lv.setSelection(lv.getCount() - 1);
		AppHost.waitFor(() -> true, 0);
		// setSelection reports no scroll state, so the list's private listener is fetched by
		// reflection and told the scroll went idle. The tests expect that to load the next page.
		// If no listener is set, the call throws.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger pulling the view down from its top and letting go. */
	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 40 and 400, and up at 400, all at x 50 and 50 ms apart: a pull of
		// 390 px.
		int[] ys = { 10, 40, 400, 400 }, as = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, as[i], 50, ys[i], 0));
	}

	@Test
	public void feedPagesOnAtItsEndAndRefreshStartsAgain() throws Exception {
		State st = AppHost.server().state;
		List<State.Dynamic> old = new ArrayList<State.Dynamic>();
		// The fixtures are added under the State's lock, the same one the other fixture helpers
		// take.
		synchronized (st) {
			// 21 extra type-10 posts by 1002 make the feed long enough to page.
			for (int i = 0; i < 21; i++) {
				State.Dynamic d = new State.Dynamic();
				d.id = st.nextId();
				d.type = 10;
				d.owner = "1002";
				d.time = 1600000000 + i;
				d.text = "旧事" + i;
				old.add(d);
			}
			st.dynamics.addAll(old);
		}
		try {
			MainActivity a = community("501001");
			final ListView lv = shown(root(a), R.id.home_content);
			// The first page holds 20 rows and the end scroll brings it to 23. A second end scroll
			// only toasts that there is no more and keeps 23. A refresh from the top goes back to
			// the first 20.
			assertTrue(AppHost.waitFor(() -> lv.getCount() == 20, 10000));
			scrollToEnd(lv);
			assertTrue(AppHost.waitFor(() -> lv.getCount() == 23, 10000));
			scrollToEnd(lv);
			assertTrue(toast("没有更多数据"));
			assertEquals(23, lv.getCount());
			lv.setSelection(0);
			AppHost.waitFor(() -> true, 0);
			pull(shown(root(a), R.id.refresh_community_root));
			assertTrue(AppHost.waitFor(() -> lv.getCount() == 20, 10000));
		} finally {
			synchronized (st) {
				st.dynamics.removeAll(old);
			}
		}
	}

	/** A post stored on the server as if its owner had written it now (a test's own fixture). */
	private static State.Dynamic post(String owner, int type, String text, String guid) throws Exception {
		State st = AppHost.server().state;
		State.Dynamic d = new State.Dynamic();
		synchronized (st) {
			d.id = st.nextId();
			d.type = type;
			d.owner = owner;
			d.time = State.now();
			d.text = text;
			// A null guid gives a plain post. Otherwise the book name comes from the state's book
			// for that guid, and a quoted text, page 2 and zone 1 are filled in.
			if ((d.guid = guid) != null) {
				d.booktitle = st.book(guid).name;
				d.original = "小河问岸边的小草";
				d.page = 2;
				d.zone = 1;
			}
			st.dynamics.add(d);
		}
		return d;
	}

	/** Takes a fixture post and the messages about it away again. */
	private static void drop(State.Dynamic d) throws Exception {
		State st = AppHost.server().state;
		synchronized (st) {
			st.dynamics.remove(d);
			// Messages are matched by their content's id, compared as an Integer as message()
			// stores p.id.
			st.messages.removeIf(m -> Integer.valueOf(d.id).equals(m.content.get("id")));
		}
	}

	/** Types the text into the shown DiscussDialog and taps its finish button. */
	private static void discuss(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog must be showing before it is filled, so a dialog that never opened
		// fails here.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.read_add_anotation_et_content)).setText(text);
		dialog.findViewById(R.id.read_add_anotation_btn_finish).performClick();
	}

	/** Taps the feed row showing this text; returns the screen it starts. */
	private static Activity openRow(Activity a, String text) throws Exception {
		ListView lv = shown(root(a), R.id.home_content);
		View row = row(lv, text);
		// The position comes from getPositionForView, since the row may have been scrolled into
		// view.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		return open(MycenterReplyDetailSource.class, shadowOf(a).getNextStartedActivity());
	}

	private static Fragment dialogFragment(FragmentActivity a, Class<?> cls) throws Exception {
		// Only a fragment that is still added counts. An instance that was dismissed is passed
		// over.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f) && f.isAdded())
				return f;
		return null;
	}

	@Test
	public void postDetailRepliesAndLikes() throws Exception {
		// The detail first shows the owner's name, and its book title opens the book dialog. Then
		// come a reply to the post and a reply to that reply. The third reply goes through the
		// reply button of the row showing "谢谢你".
		State.Dynamic p = post("1002", 21, "小河的春天写得真美。", "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001");
		try {
			final FragmentActivity d = (FragmentActivity) openRow(community("501001"), p.text);
			View root = root(d);
			AppHost.waitForText(root, "李小红", 5000);
			AppHost.waitForText(root, "《春天的小河》", 5000).performClick();
			assertTrue(AppHost.waitFor(() -> dialogFragment(d, BookDetailMainFragment.class) != null, 5000));
			d.findViewById(R.id.reply_comment).performClick();
			discuss("我也喜欢这本书");
			AppHost.waitForText(root, "我也喜欢这本书", 10000);
			AppHost.waitForText(root, "回复了李小红的评论", 5000);
			AppHost.waitForText(root, "回复", 5000).performClick();
			discuss("谢谢你");
			AppHost.waitForText(root, "谢谢你", 10000);
			AppHost.waitForText(root, "回复了王小明的回复", 5000);
			// rows drawn again from the loaded replies answer to the reply of their own row
			View rows = shown(root, R.id.mycenter_lv_reply_detail);
			((View) AppHost.findText(rows, "谢谢你").getParent().getParent().getParent()).findViewById(R.id.reply_btn).performClick();
			discuss("不客气");
			AppHost.waitForText(root, "不客气", 10000);
			// p is the same object the server stores, so its replies and favours reflect the
			// server's writes directly. The third reply's destuser is 1001, the author of "谢谢你".
			assertEquals(3, p.replies.size());
			assertEquals("1001", p.replies.get(2).destuser);
			d.findViewById(R.id.reply_zan).performClick();
			assertTrue(toast("点赞成功"));
			assertTrue(p.favours.containsKey("1001"));
			d.findViewById(R.id.reply_zan).performClick();
			assertTrue(toast("删除点赞成功"));
			assertTrue(p.favours.isEmpty());
		} finally {
			drop(p);
		}
	}

	/** A reply of another user to the post, stored on the server (a test's own fixture). */
	private static State.Reply reply(State.Dynamic d, String text) throws Exception {
		State st = AppHost.server().state;
		State.Reply r = new State.Reply();
		synchronized (st) {
			r.id = st.nextId();
			r.dynamic = d.id;
			r.user = "1003";
			// The reply is from 1003 and addressed to the post's owner.
			r.destuser = d.owner;
			r.text = text;
			r.time = State.now();
			d.replies.add(r);
		}
		return r;
	}

	@Test
	public void aReplyRowBoundAgainKeepsTheReplyItShowsNow() throws Exception {
		// nanoTime makes the post text unique, so its row cannot be mistaken for another test's.
		State.Dynamic p = post("1002", 21, "行的回复" + System.nanoTime(), "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001");
		reply(p, "第一条回复");
		try {
			final MainActivity a = community("501001");
			AppHost.waitForText(root(openRow(a, p.text)), "第一条回复", 10000);
			reply(p, "第二条回复");
			// Slowing the server keeps the second reply's row empty while the test rebinds it.
			AppHost.server().delay = 1500; // the second reply, not loaded yet, comes late
			Activity d = open(MycenterReplyDetailSource.class, new Intent(a, MycenterReplyDetailSource.class).putExtra("id", p.id));
			final ListView lv = shown(root(d), R.id.mycenter_lv_reply_detail);
			final View[] rows = new View[2];
			assertTrue(AppHost.waitFor(() -> {
				// the first reply's row, and the row still waiting for the second reply
				for (int i = 0; i < lv.getChildCount(); i++) {
					TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.reply_tv_content);
					// An empty content text marks the row still waiting for the second reply,
					// stored in rows[1]. The first reply's row goes in rows[0].
					if (t != null && (t.length() == 0 || "第一条回复".contentEquals(t.getText())))
						rows[t.length() == 0 ? 1 : 0] = lv.getChildAt(i);
				}
				return rows[0] != null && rows[1] != null;
			}, 10000));
			// the list binds the waiting row to the first reply, as when the user scrolls
			lv.getAdapter().getView(lv.getPositionForView(rows[0]), rows[1], lv);
			// The condition is never true, so this waits the full 4000 ms for the late reply to
			// come in. The row must still show the first reply afterwards.
			AppHost.waitFor(() -> false, 4000);
			assertEquals("第一条回复", ((TextView) rows[1].findViewById(R.id.reply_tv_content)).getText().toString());
		} finally {
			// The delay is reset in finally so later tests get prompt replies.
			AppHost.server().delay = 0;
			drop(p);
		}
	}

	/** The row of the shown feed that holds this text. */
	private static View row(Activity a, String text) throws Exception {
		return row(a, R.id.home_content, text);
	}

	/** The row holding this text of the list of this id, once shown. */
	private static View row(final Activity a, final int list, String text) throws Exception {
		assertTrue(AppHost.waitFor(() -> shown(root(a), list) != null, 5000));
		return row((ListView) shown(root(a), list), text);
	}

	/** The row of the list that holds this text, scrolled into view. */
	private static View row(final ListView lv, final String text) throws Exception {
		final View[] found = new View[1];
		assertTrue(text, AppHost.waitFor(() -> {
			// The whole list is searched first. While the text is missing, successive positions
			// are selected and the main looper is idled so their rows are laid out, until the text
			// turns up or every position has been tried.
			for (int i = 0; i < lv.getCount() && (found[0] = AppHost.findText(lv, text)) == null; i++) {
				lv.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return found[0] != null;
		}, 10000));
		View row = found[0];
		// The found view is climbed to the list's direct child, the row itself.
		while (row.getParent() != lv)
			row = (View) row.getParent();
		return row;
	}

	private static boolean toast(String text) throws Exception {
		return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 40 × 30 RGB image, encoded as JPEG in memory.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void actOnFeedItems() throws Exception {
		final State.Dynamic mine = post("1001", 10, "我的新鲜事带图", null);
		State st = AppHost.server().state;
		synchronized (st) {
			mine.picurl = "news/" + mine.id + ".jpg";
			// The picture bytes are stored under the picurl set just above, where the app loads
			// the thumbnail from.
			st.pictures.put(mine.picurl, jpeg());
		}
		// Dynamic 101 is the seeded post whose row shows NEWS. The like count of "1" expects it to
		// have no other favours.
		final State.Dynamic news = st.dynamic(101);
		try {
			MainActivity a = community("501001");
			// like, counted on the server, and taken back
			final View r = row(a, NEWS);
			r.findViewById(R.id.iv_zan).performClick();
			assertTrue(toast("点赞成功"));
			assertEquals("1", ((TextView) r.findViewById(R.id.tv_zan_count)).getText().toString());
			assertTrue(news.favours.containsKey("1001"));
			r.findViewById(R.id.iv_zan).performClick();
			assertTrue(toast("删除点赞成功"));
			assertTrue(news.favours.isEmpty());
			// the author
			AppHost.findText(r, "李小红").performClick();
			Intent friend = shadowOf(a).getNextStartedActivity();
			assertEquals(MycenterFriendsDetailActivity.class.getName(), friend.getComponent().getClassName());
			assertEquals("1002", friend.getStringExtra("shelfno"));
			// the book
			AppHost.findText(row(a, REVIEW), "《山里的诗》").performClick();
			assertTrue(AppHost.waitFor(() -> dialogFragment(a, BookDetailMainFragment.class) != null, 5000));
			// the picture: the thumbnail, then the picture itself
			final View own = row(a, mine.text);
			final ImageView thumb = own.findViewById(R.id.news_image);
			assertTrue(AppHost.waitFor(() -> thumb.getDrawable() != null, 10000));
			thumb.performClick();
			// The thumbnail tap starts ImageShowDialog, which is built here so its large image can
			// load.
			Activity show = open(ImageShowDialog.class, shadowOf(a).getNextStartedActivity());
			final ImageView big = show.findViewById(R.id.imageshow_iv_image);
			assertTrue(AppHost.waitFor(() -> big.getVisibility() == View.VISIBLE && big.getDrawable() != null, 10000));
			// delete my own
			own.findViewById(R.id.tv_dynamic_del).performClick();
			assertTrue(toast("删除批注成功"));
			assertNull(st.dynamic(mine.id));
			assertTrue(AppHost.waitFor(() -> AppHost.findText(shown(root(a), R.id.home_content), mine.text) == null, 5000));
		} finally {
			drop(mine);
			st.pictures.remove(mine.picurl);
		}
	}

	@Test
	public void writeAPostWithAPhotoThatShowsInTheFeeds() throws Exception {
		MainActivity a = community("501001");
		AppHost.waitForText(root(a), NEWS, 10000);
		a.findViewById(R.id.bookcommun_writenews).performClick();
		Activity w = open(BookCommunityWriteNew.class, shadowOf(a).getNextStartedActivity());
		// an empty post is refused
		w.findViewById(R.id.read_add_anotation_btn_finish).performClick();
		assertTrue(toast("新鲜事内容不能为空！"));
		assertTrue(!w.isFinishing());
		((EditText) w.findViewById(R.id.read_add_anotation_et_content)).setText("春游拍的小河");
		w.findViewById(R.id.bookcommunity_addnews_bt_image).performClick();
		// The album entry of the image popup starts a pick for a result, whose intent is answered
		// below.
		shadowOf(w.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mycenter_edit_album).performClick();
		Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
		// a file of the album that is no picture (the decoder gives no bitmap, as a device's) shows nothing
		File txt = File.createTempFile("album", ".txt");
		Files.write(txt.toPath(), "不是图片".getBytes("UTF-8"));
		// With invalid data no longer allowed, Robolectric's decoder returns no bitmap for the
		// text file, as a device would.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
		assertNull(((ImageView) w.findViewById(R.id.news_image_show_title)).getDrawable());
		File f = File.createTempFile("album", ".jpg");
		Files.write(f.toPath(), jpeg());
		shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		w.findViewById(R.id.read_add_anotation_btn_finish).performClick();
		// With text and a real JPEG, finishing closes the screen and toasts success.
		assertTrue(w.isFinishing());
		assertTrue(toast("新鲜事添加成功！"));
		State st = AppHost.server().state;
		// The new post is taken as the last element of st.dynamics, so nothing else may add a post
		// in the meantime.
		State.Dynamic d = st.dynamics.get(st.dynamics.size() - 1);
		try {
			assertEquals("1001", d.owner);
			assertTrue(st.pictures.get(d.picurl).length > 0);
			pull(shown(root(a), R.id.refresh_community_root));
			final ImageView thumb = row(a, "春游拍的小河").findViewById(R.id.news_image);
			assertTrue(AppHost.waitFor(() -> thumb.getDrawable() != null, 10000));
			a.findViewById(R.id.radio_school).performClick();
			row(a, "春游拍的小河");
		} finally {
			drop(d);
			st.pictures.remove(d.picurl);
		}
	}

	/** A message to a user as the server makes it for what another user did (a test's own fixture). */
	private static void message(String to, int type, String from, Object... kv) throws Exception {
		State st = AppHost.server().state;
		synchronized (st) {
			State.Message m = new State.Message();
			m.id = st.nextId();
			m.to = to;
			m.type = type;
			m.time = State.now();
			m.content = new JSONObject();
			// The content always holds the sender's info under "user". The rest of kv is read as
			// key, value pairs, so it needs an even length. For example, ("id", p.id,
			// "textabstract", "写得好") adds id and textabstract.
			m.content.put("user", st.user(from).info());
			for (int i = 0; i < kv.length; i += 2)
				m.content.put((String) kv[i], kv[i + 1]);
			st.messages.add(m);
		}
	}

	@Test
	public void interactionMessages() throws Exception {
		// Two messages to 1001 about the same own post: one from 1002 and one from 1003.
		State.Dynamic p = post("1001", 21, "小河真勇敢，一直向前流。", "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001");
		message("1001", 24, "1002", "id", p.id);
		message("1001", 20, "1003", "id", p.id, "textabstract", "写得好");
		try {
			MainActivity a = community("501001");
			a.findViewById(R.id.radio_message).performClick();
			View liked = row(a, R.id.message_content, "赞了你的动态");
			ListView lv = (ListView) liked.getParent();
			AppHost.findText(liked, "李小红");
			row(lv, "评论了你的动态：写得好");
			AppHost.waitForText(liked, p.text, 10000);
			AppHost.waitForText(liked, "《春天的小河》", 10000);
			// The message list must hold exactly these two messages.
			assertEquals(2, lv.getCount());
			// like the post from the message
			liked.findViewById(R.id.iv_zan).performClick();
			assertTrue(AppHost.waitFor(() -> p.favours.containsKey("1001"), 5000));
			// the head opens the friend, the row the post
			liked.findViewById(R.id.message_iv_userhead).performClick();
			assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("shelfno"));
			lv.performItemClick(liked, lv.getPositionForView(liked), 0);
			Activity d = open(MycenterReplyDetailSource.class, shadowOf(a).getNextStartedActivity());
			AppHost.waitForText(root(d), p.text, 5000);
			// the messages of my centre (same tag) are not added to these
			a.findViewById(R.id.main_rb_mycenter).performClick();
			assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.mycenter_bt_message) != null, 5000));
			a.findViewById(R.id.mycenter_bt_message).performClick();
			AppHost.waitForText(root(a), "评论了你的动态：写得好", 10000);
			a.findViewById(R.id.main_rb_community).performClick();
			assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.radio_message) != null, 5000));
			a.findViewById(R.id.radio_message).performClick();
			row(a, R.id.message_content, "赞了你的动态");
			assertEquals(2, ((ListView) shown(root(a), R.id.message_content)).getCount());
		} finally {
			drop(p);
		}
	}

	/** A letter as the server stores a sent one (a test's own fixture). */
	private static State.Letter letter(String from, String to, String text) throws Exception {
		State st = AppHost.server().state;
		synchronized (st) {
			State.Letter l = new State.Letter();
			l.id = st.nextId();
			l.from = from;
			l.to = to;
			l.text = text;
			l.time = State.now();
			st.letters.add(l);
			return l;
		}
	}

	/** Types the letter into the shown send dialog and sends it. */
	private static void send(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.privateletter_et_content_letter)).setText(text);
		dialog.findViewById(R.id.privateletter_bt_sendletter).performClick();
	}

	private static List<String> letters(String a, String b) throws Exception {
		List<String> l = new ArrayList<String>();
		for (State.Letter x : AppHost.server().state.letters)
			if (x.from.equals(a) && x.to.equals(b))
				l.add(x.text);
		return l;
	}

	@Test
	public void privateLetters() throws Exception {
		State st = AppHost.server().state;
		// 1001 follows 1003 for this test only, so the contacts picker offers 张小刚. The seeded
		// letter from 1002 starts a conversation.
		State.Follow f = new State.Follow();
		f.from = "1001";
		f.to = "1003";
		synchronized (st) {
			st.follows.add(f);
		}
		letter("1002", "1001", "明天一起去图书馆吗？");
		try {
			MainActivity a = community("501001");
			a.findViewById(R.id.radio_private_letter).performClick();
			View root = root(a);
			AppHost.waitForText(root, "李小红", 10000);
			AppHost.waitForText(root, "明天一起去图书馆吗？", 10000);
			// answer in the conversation
			a.findViewById(R.id.privateletter_bt_send).performClick();
			send("好的，下午三点见");
			AppHost.waitForText(root, "好的，下午三点见", 10000);
			// The answer is stored as a letter from 1001 to 1002.
			assertEquals(Arrays.asList("好的，下午三点见"), letters("1001", "1002"));
			// a new letter to a followed user of another class, picked from the contacts
			a.findViewById(R.id.privateletter_iv_newletter).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.privateletter_ib_contact).performClick();
			final ListView picker = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
			View zhang = row(picker, "张小刚");
			// Both contacts must be in the picker before 张小刚 is picked.
			row(picker, "李小红");
			picker.performItemClick(zhang, picker.getPositionForView(zhang), 0);
			send("你好，我是王小明");
			assertTrue(AppHost.waitFor(() -> letters("1001", "1003").size() == 1, 10000));
			AppHost.waitForText(root, "张小刚", 10000);
			// delete one letter of the conversation shown
			final ListView lv = shown(root, R.id.privateletter_lv_content);
			View mine = row(lv, "你好，我是王小明");
			// The long-click listener is called directly with the row's position, and the confirm
			// dialog's exit button deletes the letter.
			lv.getOnItemLongClickListener().onItemLongClick(lv, mine, lv.getPositionForView(mine), 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
			assertTrue(AppHost.waitFor(() -> letters("1001", "1003").isEmpty() && lv.getCount() == 0, 10000));
		} finally {
			synchronized (st) {
				st.follows.remove(f);
				// Every letter to or from 1001 is removed, the seeded one included.
				st.letters.removeIf(l -> l.from.equals("1001") || l.to.equals("1001"));
			}
		}
	}

	@Test
	public void familyUserWithoutAClassWritesToAFollowedUser() throws Exception {
		State st = AppHost.server().state;
		State.Follow f = new State.Follow();
		f.from = "3001";
		f.to = "1002";
		synchronized (st) {
			st.follows.add(f);
		}
		try {
			// A user with no class follows 1002. The wait also needs 1002 in relationInfos before
			// the contacts picker is opened.
			final MainActivity a = open(AppHost.launch("503001", "tk503001"));
			assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.main_rb_community) != null
					&& GloableParams.relationInfos.containsKey("1002"), 15000));
			a.findViewById(R.id.main_rb_community).performClick();
			assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.radio_private_letter) != null, 5000));
			a.findViewById(R.id.radio_private_letter).performClick();
			AppHost.settle(root(a), 3000);
			a.findViewById(R.id.privateletter_iv_newletter).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.privateletter_ib_contact).performClick();
			final ListView picker = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
			View li = row(picker, "李小红");
			picker.performItemClick(li, picker.getPositionForView(li), 0);
			send("小红你好，我是王小明的爸爸");
			assertTrue(AppHost.waitFor(() -> letters("3001", "1002").size() == 1, 10000));
		} finally {
			synchronized (st) {
				st.follows.remove(f);
				st.letters.removeIf(l -> l.from.equals("3001"));
			}
		}
	}

	@Test
	public void teacherGivesFlowersAndReviewsAndTheFlowerFilterShowsThem() throws Exception {
		// The teacher flowers a review by 1003 in the feed. The server must record it under 2001
		// and the row count must read 1.
		final State.Dynamic q = post("1003", 21, "山里的诗让我想去爬山。", "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0003");
		try {
			MainActivity a = community("502001");
			final View r = row(a, q.text);
			r.findViewById(R.id.iv_dynamic_flower).performClick();
			assertTrue(toast("添加红花成功！"));
			assertTrue(AppHost.waitFor(() -> q.flowers.containsKey("2001"), 5000));
			assertEquals("1", ((TextView) r.findViewById(R.id.tv_dynamic_flower)).getText().toString());
			AppHost.waitForText(root(a), "鲜花图标", 5000).performClick();
			final ListView lv = shown(root(a), R.id.home_content);
			// The flower filter must show only the one flowered post.
			assertTrue(AppHost.waitFor(() -> lv.getCount() == 1, 5000));
			FragmentActivity d = (FragmentActivity) openRow(a, q.text);
			View root = root(d);
			AppHost.waitForText(root, q.text, 5000);
			d.findViewById(R.id.bt_dynamic_flower).performClick();
			// The flower tab of the detail lists the teacher with the "(老师)" mark.
			AppHost.waitForText(root, "陈老师(老师)", 5000);
			// a teacher's reply is a review: it shows under the interactions
			d.findViewById(R.id.reply_comment).performClick();
			discuss("观察得很仔细");
			d.findViewById(R.id.bt_dianping).performClick();
			AppHost.waitForText(root, "观察得很仔细", 10000);
			AppHost.waitForText(root, "点评了张小刚的动态", 5000);
			// the flower given in the feed is taken back here
			d.findViewById(R.id.reply_flower).performClick();
			// Tapping the detail's flower button takes back the flower given in the feed, leaving
			// the post's flowers empty.
			assertTrue(AppHost.waitFor(() -> q.flowers.isEmpty(), 5000));
		} finally {
			drop(q);
		}
	}

	@Test
	public void teacherWhoIsAlsoAParentGivesFlowersInTheFeed() throws Exception {
		final State.Dynamic q = post("1003", 21, "山里的诗让我想去爬山。", "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0003");
		try {
			// The user behind uid 504001 must be able to give a flower straight from the feed,
			// recorded under 4001.
			row(community("504001"), q.text).findViewById(R.id.iv_dynamic_flower).performClick();
			assertTrue(AppHost.waitFor(() -> q.flowers.containsKey("4001"), 5000));
		} finally {
			drop(q);
		}
	}

	@Test
	public void detailOfAPostNotLoadedYetAsksForItAndOpensItsPage() throws Exception {
		State.Dynamic n = post("1001", 20, "小草发芽了", "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001");
		try {
			final MainActivity a = open(AppHost.launch("501001", "tk501001"));
			assertTrue(AppHost.waitFor(() -> a.findViewById(R.id.main_rb_community) != null, 15000));
			// The detail is opened by id right after login, before any feed has loaded the post.
			// It must still show the post's quoted text and its own text.
			Activity d = open(MycenterReplyDetailSource.class, new Intent(a, MycenterReplyDetailSource.class).putExtra("id", n.id));
			AppHost.waitForText(root(d), "小河问岸边的小草", 10000);
			AppHost.waitForText(root(d), "小草发芽了", 5000);
			// The read-page button starts the book screen with the post's guid and the page number
			// extra checked below.
			d.findViewById(R.id.iv_read_page).performClick();
			Intent read = shadowOf(d).getNextStartedActivity();
			assertEquals(BookActivity.class.getName(), read.getComponent().getClassName());
			assertEquals(n.guid, read.getStringExtra("guid"));
			assertEquals(1, read.getIntExtra("pageno", 0));
		} finally {
			drop(n);
		}
	}
}
