/*
 * Robolectric tests for my centre and a user's detail screen. Each test sets up the server through
 * tablet(), which logs another device in and sends one request. It then launches the app with
 * hub(), which waits for the hub and for the user's classes to sync. Expected values are read back
 * from the server's State, so the tests follow whatever data it holds. Items and item() find list
 * and grid entries by their text and tap them as a user would.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mibetia.androidpad.activity.BookActivity;
import cn.mibetia.androidpad.activity.MainActivity;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.base.user.ReadHistoryDao;
import cn.mibetia.androidpad.fragment.bookdetail.MycenterReplyDetailSource;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrenex.BeanFactory;

import replacement.State;

/** My centre (MycenterFragment) and a user's detail (MycenterFriendsDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class MycenterJobsTest {

	/**
	 * Book guids. From the tests below, B2 is the book whose title the history shows as 星星的故事 and
	 * B1 the one shown as 春天的小河.
	 */
	static final String B1 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001", B2 = "a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0002";

	/** The user's other tablet: logs in as uid (120) and sends one request (key, value, ...); returns the reply's data. */
	private static JSONObject tablet(String uid, Object... kv) throws Exception {
		// Two requests on one session: first the login (reqid 120) with device id "tablet" + uid,
		// then the given pairs. For uid "501002" the login sends shelfno=501002, lxtoken=tk501002
		// and deviceid=tablet501002.
		String cookie = null, out = null;
		for (Object[] ps : new Object[][] { { "reqid", 120, "shelfno", uid, "lxtoken", "tk" + uid, "deviceid", "tablet" + uid }, kv }) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ps.length; i += 2)
				sb.append(i == 0 ? "" : "&").append(ps[i]).append('=').append(URLEncoder.encode(String.valueOf(ps[i + 1]), "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server().port()).openConnection(Proxy.NO_PROXY);
			c.setDoOutput(true);
			if (cookie != null)
				c.setRequestProperty("Cookie", cookie);
			OutputStream os = c.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			// The cookie comes from the login reply only. The header is looked up under the exact
			// key "Set-cookie", and the "; path=/" attribute is stripped before the cookie is sent
			// back.
			if (cookie == null)
				cookie = String.join(";", c.getHeaderFields().get("Set-cookie")).replace("; path=/", "");
			// Only the second request's body survives the loop, so the returned data is the reply
			// to kv.
			out = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		}
		// The whole reply is the failure message, so a refusal shows the server's answer.
		assertEquals(out, 0, JSON.parseObject(out).getIntValue("error"));
		return JSON.parseObject(out).getJSONObject("data");
	}

	/** Launches the app as uid (partner token "tk" + uid) and waits for the hub. */
	private static MainActivity hub(String uid) throws Exception {
		MainActivity a = AppHost.launch(uid, "tk" + uid).get();
		// The my-centre label is part of the hub, so finding it means the hub is up.
		AppHost.waitForText(a.getWindow().getDecorView(), "个人中心", 15000);
		// as a user's first look at the hub: the login's sync has brought the user's classes (111)
		State.User u = null;
		// The last user whose uid matches wins. If none matches, u stays null and the next line
		// fails.
		for (State.User x : st().users)
			u = uid.equals(x.uid) ? x : u;
		// A user of type 1 has one class in classid; anyone else lists theirs in classes. The
		// login has synced when the app's class ids equal this set.
		Set<Integer> want = new HashSet<Integer>(u.usertype == 1 ? Arrays.asList(u.classid) : u.classes);
		until("classes synced", () -> {
			Set<Integer> have = new HashSet<Integer>();
			// The app's list is copied to an array before iterating, since the app fills it while
			// this runs.
			for (ClassInfo c : GloableParams.classInfos.toArray(new ClassInfo[0]))
				have.add(c.getClassid());
			return have.equals(want);
		});
		return a;
	}

	/** The hub's fifth tab: my centre. */
	private static View mycenter(MainActivity a) throws Exception {
		a.findViewById(R.id.main_rb_mycenter).performClick();
		// The root of the view showing the change-password text is the window holding my centre.
		return AppHost.waitForText(a.getWindow().getDecorView(), "修改密码", 10000).getRootView();
	}

	/** A user's detail opened as the avatars all over the app open it. */
	private static ActivityController<MycenterFriendsDetailActivity> detail(MainActivity a, String shelfno) {
		// The activity is built directly with the shelfno extra, the only input these tests give
		// it.
		return Robolectric.buildActivity(MycenterFriendsDetailActivity.class,
				new Intent(a, MycenterFriendsDetailActivity.class).putExtra("shelfno", shelfno)).setup();
	}

	private static State st() throws Exception {
		return AppHost.server().state;
	}

	private static void until(String what, Callable<Boolean> c) throws Exception {
		assertTrue(what, AppHost.waitFor(c, 10000));
	}

	/** A view of a screen the app is still putting up. */
	@SuppressWarnings("unchecked")
	private static <V extends View> V view(android.app.Activity a, int id) throws Exception {
		// Screens fill in asynchronously, so the view is waited for before it is cast to whatever
		// the caller expects.
		until("view " + id, () -> a.findViewById(id) != null);
		return (V) a.findViewById(id);
	}

	/** The item (cell/row) of a list or grid that holds the text. */
	private static View item(ViewGroup list, String text) {
		// Only attached children are searched, so the entry must be on screen. On failure, the
		// message dumps what the list shows.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.findText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		throw new AssertionError(text + " not in:\n" + AppHost.screen(list));
	}

	// ---- my centre ----

	@Test
	public void profileShowsSchoolClassRoleMemberDaysAndCounters() throws Exception {
		// Membership is set for 1003 and cleared in finally so other tests see a non-member.
		AppHost.server().setMember("1003", true);
		try {
			tablet("501002", "reqid", 703, "shelfno", "1003");
			View root = mycenter(hub("501003"));
			// The expected counters are counted from the server's posts and messages for 1003, so
			// they match whatever the State holds.
			int posts = 0, msgs = 0;
			for (State.Dynamic d : st().dynamics)
				posts += d.owner.equals("1003") ? 1 : 0;
			for (State.Message m : st().messages)
				msgs += m.to.equals("1003") ? 1 : 0;
			for (String s : new String[] { "张小刚", "实验小学", "三年级三班", "同学(1)", "动态(" + posts + ")", "消息(" + msgs + ")",
					"阅读历史(" + st().user("1003").historys.size() + ")", "充值续费" })
				AppHost.waitForText(root, s, 10000);
			TextView days = root.findViewById(R.id.member_days);
			// The remaining days may be 364 or 365, and the pattern accepts either.
			until("member days", () -> days.getText().toString().matches("会员剩余时间： 36[45]天"));
		} finally {
			AppHost.server().setMember("1003", false);
		}
	}

	@Test
	public void readingHistoryShowsProgressOpensTheBookAndDeletesOnlyTheTickedEntries() throws Exception {
		// The other tablet stores reading progress for both books, B2 at page 2, before the app
		// logs in.
		tablet("501001", "reqid", 402, "readdata", "{\"guid\":\"" + B2 + "\",\"pageno\":2,\"showpage\":\"2\",\"pagecount\":1}");
		tablet("501001", "reqid", 402, "readdata", "{\"guid\":\"" + B1 + "\",\"pageno\":1,\"showpage\":\"1\",\"pagecount\":1}");
		MainActivity a = hub("501001");
		// the login's sync (401) stores the history in the tablet's database first
		ReadHistoryDao local = BeanFactory.getImpl(ReadHistoryDao.class);
		// The grid is read from the local database, so the test waits until both records, and B2's
		// page 2, have arrived there.
		until("history synced", () -> local.findByGuid(B1) != null && local.findByGuid(B2) != null && local.findByGuid(B2).pageno == 2);
		mycenter(a);
		ViewGroup grid = view(a, R.id.readhistory_gl);
		AppHost.waitForText(grid, "春天的小河", 10000);
		View star = item(grid, "星星的故事");
		assertNotNull(AppHost.findText(star, "正文第2页"));
		assertNotNull(AppHost.findText(star, "67%"));
		star.findViewById(R.id.iv_book_img).performClick();
		// Tapping the cover starts BookActivity for that book, B2.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(B2, open.getStringExtra("guid"));
		// edit: tick the river only, delete, confirm
		a.findViewById(R.id.readhistory_btn_modify).performClick();
		until("ticks show", () -> item(grid, "春天的小河").findViewById(R.id.readhistory_gv_select).getVisibility() == View.VISIBLE);
		item(grid, "春天的小河").findViewById(R.id.readhistory_gv_select).performClick();
		a.findViewById(R.id.readhistory_btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the ticked entry, B1, is removed on the server; B2 must remain.
		until("the server drops the ticked entry", () -> st().user("1001").history(B1) == null);
		assertNotNull(st().user("1001").history(B2));
		until("the row goes", () -> AppHost.findText(grid, "春天的小河") == null);
		assertNotNull(AppHost.findText(grid, "星星的故事"));
	}

	@Test
	public void myPostsShowByKindWithLikeDeleteAndOpen() throws Exception {
		// nanoTime makes the text unique, so only this run's post matches. Its id comes from the
		// reply's data.
		int news = tablet("501003", "reqid", 807, "text", "我的新鲜事" + System.nanoTime(), "pic", "").getIntValue("id");
		String newsText = st().dynamic(news).text, review = st().dynamic(102).text;
		MainActivity a = hub("501003");
		mycenter(a);
		a.findViewById(R.id.mycenter_bt_dynamic).performClick();
		ViewGroup list = view(a, R.id.mycenter_lv_note);
		AppHost.waitForText(list, newsText, 10000);
		AppHost.waitForText(list, review, 10000);
		// by kind: book reviews (21) only
		a.findViewById(R.id.bt_shuping).performClick();
		until("reviews only", () -> AppHost.findText(list, newsText) == null && AppHost.findText(list, review) != null);
		a.findViewById(R.id.bt_all_dynamic).performClick();
		AppHost.waitForText(list, newsText, 10000);
		// like
		final boolean liked = st().dynamic(102).favours.containsKey("1003");
		item(list, review).findViewById(R.id.iv_zan).performClick();
		until("the like is stored", () -> st().dynamic(102).favours.containsKey("1003") != liked);
		// delete my news
		item(list, newsText).findViewById(R.id.tv_dynamic_del).performClick();
		// The post must go both from the server and from the list.
		until("the post is deleted", () -> st().dynamic(news) == null && AppHost.findText(list, newsText) == null);
		// open the book and the post
		AppHost.waitForText(item(list, review), "《山里的诗》", 5000).performClick();
		until("book detail", () -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BookDetailMainFragment));
		// A tap elsewhere on the row opens the post's own screen with its id, 102.
		item(list, review).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MycenterReplyDetailSource.class.getName(), open.getComponent().getClassName());
		assertEquals(102, open.getIntExtra("id", 0));
	}

	@Test
	public void classmatesShowOnlineStateAndCountsAndOpenOne() throws Exception {
		// Request 122 from 1002's other tablet. After it, the grid is expected to show 1002
		// online.
		tablet("501002", "reqid", 122);
		MainActivity a = hub("501001");
		mycenter(a);
		a.findViewById(R.id.ll_class_student).performClick();
		Items grid = new Items(view(a, R.id.mycenter_gv_friends));
		View red = grid.wait("李小红");
		AppHost.waitForText(red, "在线", 10000);
		AppHost.waitForText(red, "学号:21", 10000);
		// The cell for 1001 shows the size of 1001's shelf as held by the server.
		AppHost.waitForText(grid.wait("王小明"), String.valueOf(st().user("1001").shelf.size()), 10000);
		grid.click("李小红");
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MycenterFriendsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1002", open.getStringExtra("shelfno"));
		assertEquals(1, open.getIntExtra("isOnline", 0));
	}

	@Test
	public void teacherPicksWhichClassMembersToSee() throws Exception {
		MainActivity a = hub("502001");
		View root = mycenter(a);
		a.findViewById(R.id.ll_class_student).performClick();
		Items grid = new Items(view(a, R.id.mycenter_gv_friends));
		grid.wait("王小明");
		// A second tap on the same control opens the class picker popup for this teacher.
		a.findViewById(R.id.ll_class_student).performClick();
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		Items classes = new Items((ListView) popup.getContentView());
		// The two trailing spaces are part of the list's label and must match exactly.
		classes.wait("三年级三班  ");
		classes.click("三年级三班  ");
		AppHost.waitForText(root, "张小刚", 10000);
		assertNull(AppHost.findText(root, "王小明"));
	}

	@Test
	public void interactionMessagesShowWhoDidWhatAndOpenThePostAndThePerson() throws Exception {
		int news = tablet("501003", "reqid", 807, "text", "消息里的新鲜事" + System.nanoTime(), "pic", "").getIntValue("id");
		// 1002 sends request 924 with op 0 on the new post. The message list is then expected to
		// show that 1002 liked it.
		tablet("501002", "reqid", 924, "id", news, "op", 0);
		MainActivity a = hub("501003");
		mycenter(a);
		a.findViewById(R.id.mycenter_bt_message).performClick();
		Items list = new Items(view(a, R.id.message_content));
		View row = list.wait(st().dynamic(news).text);
		AppHost.waitForText(row, "赞了你的动态", 10000);
		AppHost.waitForText(row, "李小红", 10000);
		row.findViewById(R.id.iv_zan).performClick();
		until("my like is stored", () -> st().dynamic(news).favours.containsKey("1003"));
		row.findViewById(R.id.message_iv_userhead).performClick();
		Intent person = shadowOf(a).getNextStartedActivity();
		assertEquals(MycenterFriendsDetailActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("1002", person.getStringExtra("shelfno"));
		list.click(st().dynamic(news).text);
		Intent post = shadowOf(a).getNextStartedActivity();
		assertEquals(MycenterReplyDetailSource.class.getName(), post.getComponent().getClassName());
		assertEquals(news, post.getIntExtra("id", 0));
	}

	@Test
	public void newMessageBadgeComesFromThePollingAndGoesWhenTheMessagesOpen() throws Exception {
		MainActivity a = hub("501003");
		View root = mycenter(a);
		View badge = a.findViewById(R.id.message_toast);
		// Waits until no notice addressed to 1003 is left on the server, so older notices cannot
		// raise the badge.
		until("earlier notices are fetched", () -> {
			synchronized (st()) {
				return st().notifys.stream().noneMatch(n -> "1003".equals(n.to));
			}
		});
		a.findViewById(R.id.mycenter_bt_message).performClick();
		// Opening the messages clears the badge; settle lets that finish before the check.
		AppHost.settle(root, 3000);
		assertEquals(View.GONE, badge.getVisibility());
		// A new letter from 1002 to 1003 gives the polling something new to report.
		tablet("501002", "reqid", 1005, "shelfno", "1003", "text", "你好");
		until("the badge shows", () -> badge.getVisibility() == View.VISIBLE);
		// The badge shows a positive count with no leading zero.
		assertTrue(((TextView) badge).getText().toString().matches("[1-9][0-9]*"));
		a.findViewById(R.id.mycenter_bt_message).performClick();
		assertEquals(View.GONE, badge.getVisibility());
	}

	// ---- a user's detail ----

	@Test
	public void userDetailShowsProfileClassAvatarAndPostCount() throws Exception {
		ActivityController<MycenterFriendsDetailActivity> c = detail(hub("501001"), "1002");
		View root = c.get().getWindow().getDecorView();
		int posts = 0;
		for (State.Dynamic d : st().dynamics)
			posts += d.owner.equals("1002") ? 1 : 0;
		for (String s : new String[] { "李小红", "小家碧玉", "三年级二班", "实验小学", "离线", "动态(" + posts + ")", "发私信" })
			AppHost.waitForText(root, s, 10000);
		// the server's avatar (96 px for size 2) replaces the default one
		until("the avatar shows", () -> c.get().findViewById(R.id.mycenter_head_mine).getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) c.get().findViewById(R.id.mycenter_head_mine).getBackground()).getBitmap().getWidth() == 96);
		c.pause().stop().destroy();
	}

	@Test
	public void userShelfShowsTheTagGroupsAndOpensABook() throws Exception {
		ActivityController<MycenterFriendsDetailActivity> c = detail(hub("501002"), "1001");
		View root = c.get().getWindow().getDecorView();
		State.User u = st().user("1001");
		List<String> groups = groups(u);
		for (String g : groups)
			AppHost.waitForText(root, g, 10000);
		// Tag 0 means untagged, which is group 0. Otherwise the group index is 1 plus the tag's
		// position in u.tags. For example, the first tag in the list is group 1.
		int tag = u.userbook(B1).tag;
		new Items(view(c.get(), R.id.other_shlef_el)).click(groups.get(tag == 0 ? 0 : 1 + u.tags.indexOf(u.tag(tag))));
		((View) AppHost.waitForText(root, "春天的小河", 10000).getParent()).findViewById(R.id.iv_book_img).performClick();
		until("book detail", () -> c.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BookDetailMainFragment));
		c.pause().stop().destroy();
	}

	/** The groups a shelf shows, 未分类 first, each with its book count, as the server holds the shelf. */
	private static List<String> groups(State.User u) {
		// Every shelf book starts as untagged and each tag's count is subtracted. With 5 books,
		// tag A holding 2 and B holding 1, the result is 未分类（2）, A（2）, B（1）. The labels use
		// full-width parentheses.
		List<String> l = new ArrayList<String>();
		int untagged = u.shelf.size();
		for (State.Tag t : u.tags) {
			int n = 0;
			for (State.UserBook b : u.shelf)
				n += b.tag == t.id ? 1 : 0;
			untagged -= n;
			l.add(t.name + "（" + n + "）");
		}
		l.add(0, "未分类（" + untagged + "）");
		return l;
	}

	@Test
	public void studentIsRefusedATeachersShelfAndTeacherSeesOwnShelfByTag() throws Exception {
		// A student (501001) opens the teacher's detail: the header shows, but a toast refuses the
		// shelf.
		ActivityController<MycenterFriendsDetailActivity> c = detail(hub("501001"), "2001");
		AppHost.waitForText(c.get().getWindow().getDecorView(), "陈老师(老师)", 10000);
		until("the refusal shows", () -> ShadowToast.showedToast("学生无法观看老师的书架！"));
		c.pause().stop().destroy();
		// The same detail opened by the teacher 502001 shows every tag group of 2001's shelf, and
		// the send-letter control is hidden.
		c = detail(hub("502001"), "2001");
		View root = c.get().getWindow().getDecorView();
		for (String g : groups(st().user("2001")))
			AppHost.waitForText(root, g, 10000);
		assertEquals(View.GONE, c.get().findViewById(R.id.mycenter_bt_send_letter).getVisibility());
		c.pause().stop().destroy();
	}

	@Test
	public void userPostsShowInTheirDetail() throws Exception {
		ActivityController<MycenterFriendsDetailActivity> c = detail(hub("501001"), "1002");
		View root = c.get().getWindow().getDecorView();
		AppHost.waitForText(root, "李小红", 10000);
		c.get().findViewById(R.id.bt_detail_dynamic).performClick();
		// The detail's posts tab must list the server's post 101 for 1002.
		AppHost.waitForText(root, st().dynamic(101).text, 10000);
		c.pause().stop().destroy();
	}

	@Test
	public void privateLetterIsSentToTheUserAndAnEmptyOneIsRefused() throws Exception {
		MainActivity a = hub("501003");
		// a slow network: the letter is started before the user's profile (204) arrives
		AppHost.server().delay = 2000;
		ActivityController<MycenterFriendsDetailActivity> c;
		try {
			c = detail(a, "1002");
			c.get().findViewById(R.id.mycenter_bt_send_letter).performClick();
		} finally {
			AppHost.server().delay = 0;
		}
		// The profile has not arrived yet when the letter dialog opens.
		assertNull(AppHost.findText(c.get().getWindow().getDecorView(), "李小红"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Sending with the text field empty is refused with a toast and the dialog stays.
		d.findViewById(R.id.privateletter_bt_sendletter).performClick();
		assertTrue(ShadowToast.showedToast("私信内容不能为空"));
		final String text = "明天一起读书" + System.nanoTime();
		((EditText) d.findViewById(R.id.privateletter_et_content_letter)).setText(text);
		d.findViewById(R.id.privateletter_bt_sendletter).performClick();
		// A successful send shows its toast and closes the dialog.
		until("sent", () -> ShadowToast.showedToast("发送成功") && !d.isShowing());
		boolean stored = false;
		// The letter must be on the server with this sender, receiver and exact text.
		for (State.Letter l : st().letters)
			stored |= l.from.equals("1003") && l.to.equals("1002") && l.text.equals(text);
		assertTrue(stored);
		c.pause().stop().destroy();
	}

	/** A list or grid of the app: its items by text, waited for and tapped as a user taps them. */
	static class Items {
		final AdapterView<?> v;

		Items(AdapterView<?> v) {
			this.v = v;
		}

		/**
		 * Waits for the text anywhere in the list, then returns the child entry that holds it.
		 */
		View wait(String text) throws Exception {
			AppHost.waitForText(v, text, 10000);
			return item(v, text);
		}

		void click(String text) {
			View row = item(v, text);
			// The position and item id are looked up from the row, so performItemClick calls the
			// list's item-click listener with the same arguments a real tap would.
			int pos = v.getPositionForView(row);
			v.performItemClick(row, pos, v.getItemIdAtPosition(pos));
		}
	}
}
