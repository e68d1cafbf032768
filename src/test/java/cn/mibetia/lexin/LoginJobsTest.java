/*
 * Robolectric tests that start MainActivity against the local test server from AppHost and cover
 * the start, login and account jobs: the update offer, partner login, re-login from a stored shelf
 * number, web login, a lost connection, an expired session, logins on other devices, logout,
 * password and avatar changes, the recharge page and exiting. Helpers poll through AppHost.waitFor
 * for a visible fragment, a dialog, a toast or a server counter. The server's State and its
 * per-reqid hit counts show what the app sent. post() stands in for other devices and bypasses the
 * proxy settings that cut() uses. Tests that change shared server state put it back in a finally
 * block.
 */
package cn.mibetia.lexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mibetia.androidpad.KnlToken;
import cn.mibetia.androidpad.activity.MainActivity;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.fragment.MainFragment;
import cn.mibetia.androidpad.fragment.detail.BookDetailMainFragment;
import cn.mibetia.androidpad.fragment.login.LoginFragment;
import cn.mibetia.androidpad.fragment.mycenter.MycenterFragment;
import cn.mibetia.androidpad.net.task.NotifyTask;

import com.jalrenex.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

import replacement.State;

/** Start, login and account jobs. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/** Waits until a fragment of this class is visible in the activity; returns it or null. */
	static <T extends Fragment> T shown(final MainActivity a, final Class<T> c) throws Exception {
		// Same as the three-argument form with a 15 s limit.
		return shown(a, c, 15000);
	}

	/**
	 * f is a one-element array so the anonymous Callable, which can only capture effectively final
	 * locals, can hand the match back. If nothing matches before ms runs out, f[0] stays null and
	 * c.cast(null) returns null, so callers can assert either way.
	 */
	static <T extends Fragment> T shown(final MainActivity a, final Class<T> c, long ms) throws Exception {
		final Object[] f = { null };
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each pass scans every fragment. If several visible fragments match, the last one
				// in the manager's list is kept.
				for (Fragment x : a.getSupportFragmentManager().getFragments())
					if (x != null && c.isInstance(x) && x.isVisible())
						f[0] = x;
				return f[0] != null;
			}
		}, ms);
		return c.cast(f[0]);
	}

	/** The shown update dialog (the login's progress dialog may show after it). */
	static AlertDialog updateDialog() {
		// The dialog is picked by its title rather than taken as the latest one, because another
		// AlertDialog may be shown after it. The first match in the shown list is returned.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "版本升级".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/**
	 * The shorter waits used throughout this class, with the same 15 s limit as shown().
	 */
	static boolean until(Callable<Boolean> c) throws Exception {
		return AppHost.waitFor(c, 15000);
	}

	/**
	 * A reqid the server never received has no map entry, so this returns 0. Before/after
	 * comparisons then still work when the first request of a kind comes during the test.
	 */
	static int hits(int reqid) throws Exception {
		Integer n = AppHost.server().hits.get(reqid);
		return n == null ? 0 : n;
	}

	static State.User user(String shelfno) throws Exception {
		return AppHost.server().state.user(shelfno);
	}

	/** A toast with this text was shown (also the app's own toast layout, whose text the shadow does not keep). */
	static Callable<Boolean> toast(final String text) {
		// Checks two ways. Toasts built from the app's layout carry their text in R.id.toast_tv,
		// which the shadow does not record. Plain toasts are found through
		// ShadowToast.showedToast.
		return () -> {
			for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
				View v = t.getView() == null ? null : t.getView().findViewById(R.id.toast_tv);
				// contentEquals compares against the CharSequence from getText() without needing
				// it to be a String.
				if (v != null && text.contentEquals(((TextView) v).getText()))
					return true;
			}
			return ShadowToast.showedToast(text);
		};
	}

	/** PromptManager drops a toast shown within 2 s of the last one (maybe an earlier test's): let that pass first. */
	static void toastsAllowed() throws Exception {
		// The condition never holds, so this only sleeps for the full 2100 ms, just past the 2 s
		// window.
		AppHost.waitFor(() -> false, 2100);
	}

	/** The outside's part: a request to the server from another device or user; cookie[0] keeps its session. */
	static String post(String[] cookie, String... kv) throws Exception {
		// kv holds key/value pairs, so it must have an even length; an odd one fails on kv[i + 1].
		// Only values are URL-encoded. Example: ("reqid", "120", "shelfno", "501001") gives
		// "reqid=120&shelfno=501001".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Proxy.NO_PROXY makes this request ignore the proxy properties set by cut(), so the
		// outside still reaches the server while the app cannot.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server().port() + "/")
				.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		if (cookie[0] != null)
			c.setRequestProperty("Cookie", cookie[0]);
		// setDoOutput plus writing the body makes this a POST. Reading the headers below sends it
		// and waits for the reply.
		c.getOutputStream().write(sb.toString().getBytes("UTF-8"));
		// Each Set-Cookie header replaces cookie[0] with the name=value parts only, attributes
		// dropped. For example, "sid=ab; path=/" becomes "sid=ab;". A later call with the same
		// array sends that session back.
		for (java.util.Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
				cookie[0] = "";
				for (String s : h.getValue())
					cookie[0] += s.split(";")[0] + ";";
			}
		// The \A delimiter makes the whole body one token. An empty body has no token, so "" is
		// returned.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	/** Launches the app as AppHost.launch does, on the given network. */
	static ActivityController<MainActivity> launchOn(NetworkInfo net, String userid, String token) throws Exception {
		// The result is not used. The call is made before the launch so the server is reached
		// first.
		AppHost.server();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The app reads its connectivity from this shadow, so the given NetworkInfo is what it
		// sees at start.
		shadowOf(cm).setActiveNetworkInfo(net);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("userid", userid);
		intent.putExtra("token", token);
		// setup() takes the activity through create, start and resume, so the login starts from
		// the intent's userid and token extras.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** The host's network cut (true) or back (false): Wi-Fi off and the server out of reach, or both back. */
	static void cut(boolean down) throws Exception {
		AppHost.wifi(!down);
		if (down) {
			// Port 0 asks the system for a free port. Closing the socket at once leaves a port
			// number nothing listens on.
			ServerSocket s = new ServerSocket(0);
			s.close();
			System.setProperty("http.nonProxyHosts", "");
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		} else {
			System.clearProperty("http.nonProxyHosts");
			// Only the return to the network is needed here; the result is not used.
			AppHost.server();
		}
	}

	@Test
	public void versionCheckAtStartOffersTheUpdateAndDownloadsIt() throws Exception {
		// The app's entry is changed under the State's lock, since the server reads it from its
		// own thread.
		State st = AppHost.server().state;
		synchronized (st) {
			st.app.put("version", "9.9");
			st.app.put("description", "修复了一些问题");
			st.app.put("enforce", 1);
			// The download address points back at the local server with reqid 2900, so the
			// download is counted by hits(2900).
			st.app.put("address", "http://127.0.0.1:" + AppHost.server().port() + "/?reqid=2900&guid=a1f0c3e2-1111-4b6e-9c55-0f2d9a7b0001");
		}
		try {
			// The update is written to external storage, which must be mounted for the download to
			// be attempted.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			AppHost.launch("501001", "tk501001");
			assertTrue(until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return updateDialog() != null;
				}
			}));
			AlertDialog d = updateDialog();
			assertEquals("版本升级", shadowOf(d).getTitle().toString());
			assertEquals("修复了一些问题", shadowOf(d).getMessage().toString());
			// forced update: no cancel button
			assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
			// Counted before the click so exactly one new download can be asserted.
			int downloads = hits(2900);
			// Without this pause, the failure toast could be dropped for following an earlier
			// toast too closely.
			toastsAllowed();
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// downloaded through VersonUtil; a file that is not this app's signed package is refused
			assertTrue(until(toast("新版本下载失败")));
			// Exactly one more hit: a single download per confirm.
			assertEquals(downloads + 1, hits(2900));
			// The file is kept and not empty even though installing it is refused.
			assertTrue(new File(Environment.getExternalStorageDirectory(), "update.apk").length() > 0);
		} finally {
			synchronized (st) {
				// Puts the version back so later launches are not offered the update.
				st.app.put("version", "1.0");
			}
		}
	}

	@Test
	public void partnerExtrasLogInToTheHubAndStartThePolling() throws Exception {
		// Baseline taken before the launch, so any later 808 hit counts as a poll by this session.
		int polls = hits(808);
		MainActivity a = AppHost.launch("501001", "tk501001").get();
		assertNotNull(shown(a, MainFragment.class));
		// Partner user 501001 maps to shelf number 1001, which the login stores globally.
		assertEquals("1001", GloableParams.SHELFNO);
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return hits(808) > polls;
			}
		}));
	}

	@Test
	public void storedShelfNumberLogsInAgainWithoutThePartner() throws Exception {
		ActivityController<MainActivity> first = AppHost.launch("501001", "tk501001");
		assertNotNull(shown(first.get(), MainFragment.class));
		// The first activity is torn down fully so the second launch starts fresh.
		first.pause().stop().destroy();
		final int logins = user("1001").logincount;
		// Null extras leave only the shelf number stored by the first run to log in with. A
		// working re-login shows as logincount one higher.
		MainActivity a = AppHost.launch(null, null).get();
		assertNotNull(shown(a, MainFragment.class));
		assertEquals(logins + 1, user("1001").logincount);
	}

	@Test
	public void webLoginTakesThePartnerRedirectAfterARefusedOne() throws Exception {
		// a tablet with no stored shelf number
		SpUtil.putString("shelfno", "");
		MainActivity a = AppHost.launch(null, null).get();
		View root = a.getWindow().getDecorView();
		final WebView web = (WebView) a.findViewById(R.id.login_type_switch_container);
		// Lets pending work run so the web view has loaded its page before it is checked.
		AppHost.settle(root, 3000);
		assertEquals(GloableParams.LEXIN, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		// a token the partner never gave: 131/101, the app opens the web login again (a new page client)
		final WebViewClient client = shadowOf(web).getWebViewClient();
		// The client is called directly with a page URL carrying uid and a token the server does
		// not accept. This is how a partner redirect reaches the app.
		client.onPageStarted(web, "http://www.reader.example/?uid=501001&token=nope", null);
		// A different WebViewClient object on the view is the sign that the app set up the web
		// login again.
		assertTrue(until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(web).getWebViewClient() != client;
			}
		}));
		// A zero wait only checks that the hub is not shown after the refusal.
		assertNull(shown(a, MainFragment.class, 0));
		// The client is fetched again because the old one was replaced. This time the token
		// matches the server's, so the hub must appear.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.reader.example/?uid=501001&token=tk501001", null);
		assertNotNull(shown(a, MainFragment.class));
	}

	/** Launches with the partner's extras for 1001 and waits for the hub. */
	static MainActivity hub() throws Exception {
		MainActivity a = AppHost.launch("501001", "tk501001").get();
		assertNotNull(shown(a, MainFragment.class));
		return a;
	}

	static MycenterFragment myCentre(MainActivity a) throws Exception {
		// The my-centre tab on the hub's bottom bar.
		a.findViewById(R.id.main_rb_mycenter).performClick();
		MycenterFragment m = shown(a, MycenterFragment.class);
		assertNotNull(m);
		return m;
	}

	@Test
	public void lostConnectionIsNoticedAndTheAppLogsInAgainWhenItComesBack() throws Exception {
		hub();
		// Baseline for the re-login that the network's return must cause.
		final int logins = user("1001").logincount;
		// Clears the toast window so the connection-lost toast is not dropped.
		toastsAllowed();
		try {
			// Done inside try so the finally block always restores the network, even when the
			// assertions fail, and later tests have a working server.
			cut(true);
			// the next poll fails: the app learns the connection is lost and says so
			assertTrue(until(toast("网络连接中断！")));
			assertTrue(!GloableParams.isConnect);
		} finally {
			cut(false);
			// network detection sees the network again (600405): login with the stored shelf number
			assertTrue(until(() -> GloableParams.isConnect && user("1001").logincount > logins));
		}
	}

	@Test
	public void expiredSessionIsRenewedAndTheRequestRetried() throws Exception {
		MainActivity a = hub();
		final int logins = user("1001").logincount;
		// Every session the server holds becomes invalid. The next request from my centre meets an
		// expired session.
		AppHost.server().expireSessions();
		myCentre(a);
		// The message counter only shows once the retried request has got a reply. logincount must
		// then be exactly one higher: one renewal, no loop.
		AppHost.waitForText(a.getWindow().getDecorView(), "消息(0)", 15000);
		assertEquals(logins + 1, user("1001").logincount);
	}

	@Test
	public void repeatLoginOnThisDeviceHandsOverToThePartnerApp() throws Exception {
		// Registers a launcher activity for the partner package so the app has something to start
		// when it hands over.
		ComponentName partner = new ComponentName("com.lexin", "com.lexin.Main");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addActivityIfNotPresent(partner);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(partner, f);
		final MainActivity a = hub();
		// the partner logs the same user in again on this tablet: the app's session answers 129
		post(new String[1], "reqid", "120", "shelfno", "501001", "lxtoken", "tk501001", "deviceid", user("1001").deviceid);
		// isFinishing becoming true shows the app gave up its own session.
		assertTrue(until(a::isFinishing));
		// The activity started on the way out must belong to the partner package.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals("com.lexin", started.getComponent().getPackageName());
	}

	@Test
	public void loginOnAnotherDeviceClosesTheOpenBook() throws Exception {
		final MainActivity a = hub();
		BackgroundJobsTest.openBook(a, "星星的故事");
		// the same user logs in on another tablet: the app's session answers 130
		post(new String[1], "reqid", "120", "shelfno", "501001", "lxtoken", "tk501001", "deviceid", "other-tablet");
		// The zero-wait check is repeated by until() until the book detail fragment is gone.
		assertTrue(until(() -> shown(a, BookDetailMainFragment.class, 0) == null));
	}

	@Test
	public void logoutFromMyCentreReturnsToTheLoginScreen() throws Exception {
		MainActivity a = hub();
		// The executor is captured while the session runs, so the check below looks at the one
		// that served it.
		final ScheduledExecutorService polling = NotifyTask.service;
		myCentre(a);
		// waitForText returns the view holding the text, which is the logout control.
		AppHost.waitForText(a.getWindow().getDecorView(), "退出登录", 5000).performClick();
		assertNotNull(shown(a, LoginFragment.class));
		assertTrue(until(() -> polling.isShutdown())); // the session's notification polling ends with it
		assertNull(shown(a, MainFragment.class, 0));
		WebView web = (WebView) a.findViewById(R.id.login_type_switch_container);
		AppHost.settle(a.getWindow().getDecorView(), 3000);
		assertEquals(GloableParams.LEXIN, shadowOf(web).getLastLoadedUrl());
		// no stored login: the next start asks the partner again
		assertEquals("", SpUtil.getSp().getString("shelfno", ""));
	}

	private static void changePassword(MainActivity a, String old, String neu) throws Exception {
		// Repeats the new password correctly, so only the old password decides the outcome.
		changePassword(a, old, neu, neu);
	}

	/**
	 * The latest dialog is the one the modify-password control just opened. Its three fields are
	 * filled before save is tapped.
	 */
	private static void changePassword(MainActivity a, String old, String neu, String again) throws Exception {
		a.findViewById(R.id.bt_modify_password).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_password_old)).setText(old);
		((EditText) d.findViewById(R.id.et_password_new)).setText(neu);
		((EditText) d.findViewById(R.id.et_password_new_reset)).setText(again);
		d.findViewById(R.id.mycenter_modify_save).performClick();
	}

	@Test
	public void passwordChangeIsSentAndItsReplyShown() throws Exception {
		// Kept so the finally block can undo any change and later tests still log in with the same
		// password data.
		String stored = user("1001").passmd5;
		try {
			MainActivity a = hub();
			myCentre(a);
			// A wrong old password is refused and the stored hash must stay as it was.
			changePassword(a, "wrong99", "newpass1");
			assertTrue(until(toast("密码修改失败，请检查原密码！")));
			assertEquals(stored, user("1001").passmd5);
			// The two new entries differ, and the stored hash must again stay unchanged.
			changePassword(a, "abc123", "newpass1", "newpass2");
			assertTrue(until(toast("两次输入的密码不一致")));
			assertEquals(stored, user("1001").passmd5);
			changePassword(a, "abc123", "newpass1");
			assertTrue(until(toast("密码修改成功！")));
			// The server stores the MD5 form, so the expected value is computed with the app's own
			// KnlToken.GetPassMD5.
			assertEquals(KnlToken.GetPassMD5("newpass1"), user("1001").passmd5);
		} finally {
			user("1001").passmd5 = stored;
		}
	}

	@Test
	public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		MainActivity a = hub();
		myCentre(a);
		// The avatar version on the server before the change. A successful upload raises it by
		// exactly one.
		int ver = user("1001").dv.head;
		a.findViewById(R.id.iv_header_modify).performClick();
		PopupWindow pw = shadowOf(a.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(R.id.mycenter_edit_album).performClick();
		// The album pick must be a GET_CONTENT request for a result. The fake content URI below is
		// returned as the picked image.
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A picked image must lead straight to a crop request.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 200×200 solid red bitmap is returned as the crop's "data" extra, standing in for the
		// cropped image.
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(until(() -> user("1001").dv.head == ver + 1));
		// The server must hold non-empty image bytes for the head.
		assertTrue(user("1001").head.length > 0);
		assertNotNull(((ImageView) a.findViewById(R.id.mycenter_tv_header)).getDrawable());
	}

	@Test
	public void rechargePageOpensAndPaymentStaysUnpaid() throws Exception {
		MainActivity a = hub();
		myCentre(a);
		AppHost.waitForText(a.getWindow().getDecorView(), "成为会员", 5000).performClick();
		// The recharge screen is a dialog, so the test waits for the latest one to be showing.
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.rechange_webview);
		assertEquals("https://pay.example/pay.html", shadowOf(web).getLastLoadedUrl());
		// Only opening the payment page changes nothing: member stays 0.
		assertEquals(0, user("1001").member);
	}

	@Test
	public void twoBackPressesExitTheApp() throws Exception {
		MainActivity a = hub();
		toastsAllowed();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Checked at once, with no wait, right after the first press.
		assertTrue(toast("再按一次退出程序").call());
		assertTrue(!a.isFinishing());
		SecurityManager sm = System.getSecurityManager();
		// This security manager allows everything except System.exit, which it turns into a
		// SecurityException carrying the status. The test can then see the exit code while the JVM
		// keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press returns without calling exit.
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so no later test runs under this manager.
			System.setSecurityManager(sm);
		}
		assertTrue(a.isFinishing());
	}
}
