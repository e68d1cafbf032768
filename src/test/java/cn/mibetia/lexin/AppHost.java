package cn.mibetia.lexin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowWebView;

import replacement.ReplacementServer;

/**
 * The host's part for the tests and the start: the replacement server, the app launched as the
 * device launches it, the main looper run until the app's work shows, and the screen as text.
 */
public class AppHost {

	private static ReplacementServer server;

	public static synchronized ReplacementServer server() throws Exception {
		if (server == null) {
			server = ReplacementServer.start();
		}
		server.pointApp();
		return server;
	}

	/** The school tablet's network: Wi-Fi, connected or not. */
	public static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED
				: DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
	}

	/** Launches the launcher activity with the partner's extras (none when userid is null). */
	public static ActivityController<MainActivity> launch(String userid, String token) throws Exception {
		server();
		wifi(true);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (userid != null) {
			intent.putExtra("userid", userid);
			intent.putExtra("token", token);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	/** Runs the main looper until the screen has not changed for a second, at most millis. */
	public static String settle(final View root, long millis) throws Exception {
		final String[] last = { "" };
		final long[] since = { System.currentTimeMillis() };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				loadPages(root);
				String now = screen(root);
				if (!now.equals(last[0])) {
					last[0] = now;
					since[0] = System.currentTimeMillis();
				}
				return System.currentTimeMillis() - since[0] > 1000;
			}
		}, millis);
		return last[0];
	}

	/** The first visible view under root showing exactly this text, or null. */
	public static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the text shows under root, and returns its view. */
	public static View waitForText(final View root, final String text, long millis) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				loadPages(root);
				return findText(root, text) != null;
			}
		}, millis);
		View v = findText(root, text);
		if (v == null) {
			throw new AssertionError("\"" + text + "\" does not show:\n" + screen(root));
		}
		return v;
	}

	private static final Map<WebView, String> loaded = new WeakHashMap<WebView, String>();

	/** The host's WebView part: a page the app loads finishes loading (Robolectric loads none). */
	public static void loadPages(View v) {
		if (v instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) v);
			String url = web.getLastLoadedUrl();
			if (url != null && web.getWebViewClient() != null && !url.equals(loaded.get(v))) {
				loaded.put((WebView) v, url);
				web.getWebViewClient().onPageStarted((WebView) v, url, null);
				web.getWebViewClient().onPageFinished((WebView) v, url);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				loadPages(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** The visible texts and controls under root, one per line, indented by depth. */
	public static String screen(View root) {
		StringBuilder sb = new StringBuilder();
		screen(root, 0, sb);
		return sb.toString();
	}

	private static void screen(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = null;
		if (v instanceof EditText) {
			line = "[" + v.getClass().getSimpleName() + ": " + ((EditText) v).getText() + " / " + ((EditText) v).getHint() + "]";
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line = (v.isClickable() ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText().toString());
		} else if (v instanceof ImageView && v.isClickable()) {
			line = "[image]";
		} else if (v instanceof WebView) {
			line = "[web page " + ((WebView) v).getUrl() + "]";
		}
		if (line != null) {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			sb.append(line.replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				screen(g.getChildAt(i), line == null ? depth : depth + 1, sb);
			}
		}
	}
}
