/*
 * Runs the login screen: it first sets up global state and asks for a version check, then logs in
 * with the token and user id from the launching intent, with a shelf number given there or stored
 * in shared preferences, or through a WebView login page. Every login request goes through
 * login(), which sends an Action tagged with TAG and shows a progress dialog. onEventMainThread
 * passes each reply with that tag to the version-check and login handlers, and a successful login
 * swaps in MainFragment. The WebView reads uid and token from page URLs, and a static one-shot
 * flag then swallows the next resource load or navigation.
 */
package cn.mibetia.androidpad.fragment.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.KnlToken;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.buissutil.DownLoadUtil;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.Initialise;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.fragment.MainFragment;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.task.NotifyTask;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.alert.CustomAlert;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalrenex.SpUtil;
import com.jalrenex.VersonUtil;

import java.net.URLDecoder;
import java.util.Map;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment {
	private View rootView;
	private static final String TAG = LoginFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData runs first so GloableParams.context and Initialise are set before the
		// version-check and login Actions are built.
		initData();
		checkVerson();
		rootView = inflater.inflate(R.layout.login_layout, container, false);
		// Injection fills splash and login_type_switch_container, which loginStart and webLogin
		// use, so it must come before loginStart.
		ViewUtils.inject(this, rootView);
		loginStart();
		return rootView;
	}

	/**
	 * 启动 判断是否模拟登录
	 */
	private void loginStart() {
		Intent intent = context.getIntent();
		if (intent == null) {
			// 如果是空的 则自动登录
			chooseLoginMethod("");
		} else {
			String lxtoken = intent.getStringExtra("token");
			String userid = intent.getStringExtra("userid");
			// Clearing the intent means a later onCreateView sees no extras and takes the
			// automatic path instead of reusing the same token.
			context.setIntent(null);
			// With no token, userid is used as a shelf number; if it is empty too, the stored
			// shelf number or the web page is used.
			if (TextUtils.isEmpty(lxtoken)) {
				chooseLoginMethod(userid);
			} else {
				login(userid , URLDecoder.decode(lxtoken));
			}
		}
	}

	/**
	 * 选择登录的方法
	 * @param shelfno
	 * 
	 */
	private void chooseLoginMethod(String shelfno) {
		if (!autoLogin(shelfno)) {
			startLogin();
		}
	}

	/**
	 * 自动登录
	 * 
	 * @param shelfno
	 * @return 是否可以构成自动登录
	 */
	private boolean autoLogin(String shelfno) {
		// Only a non-empty argument makes this return true. With an empty argument and a stored
		// shelf number, login still starts but false is returned, so chooseLoginMethod also opens
		// the web page.
		boolean result = false;
		String shelfnoLocal = SpUtil.getSp().getString("shelfno", "");
		if ( TextUtils.isEmpty(shelfno)  ) {
			if (!TextUtils.isEmpty(shelfnoLocal)) {
				login(shelfnoLocal,"");
			}
		}else{
			login( shelfno,"");
			result = true;
		}
		return result;
	}

	/**
	 * 开始登录
	 */
	private void startLogin() {
		splash.setVisibility(View.GONE);
		webLogin();
	}

	@ViewInject(R.id.splash)
	private LinearLayout splash;
	@ViewInject(R.id.login_type_switch_container)
	private WebView login_type_switch_container;

	/**
	 * 登录网络请求
	 * 
	 * @param shelfno
	 */
	private void login(String shelfno , String lxtoken) {
		// The TAG lets onEventMainThread pick out the reply, and loginResponse closes the dialog
		// opened below.
		Action login = LoginActionFactory.login(shelfno, lxtoken,KnlToken.getDeviceID(context), TAG);
		RequestManager.execute(login);
		PromptManager.showProgressDialog(context);
	}

	/**
	 * webview 登录
	 */
	private void webLogin() {
		login_type_switch_container.getSettings().setJavaScriptEnabled(true);
		login_type_switch_container.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 使用软件绘制层
		login_type_switch_container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Hidden until onPageFinished, so the page is not shown while it is blank or half loaded.
		login_type_switch_container.setVisibility(View.INVISIBLE);
		login_type_switch_container.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// An empty image/png response with null data is returned only once after
				// onPageStarted raises the flag; otherwise null lets the WebView load the resource
				// itself.
				WebResourceResponse response = new WebResourceResponse("image/png", "UTF-8", null);
				if (isNeedIntercept) {
					isNeedIntercept = false;
				} else {
					response = null;
				}
				return response;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean intercepted = false;
				// This is the same one-shot flag: the first navigation after a token URL is
				// blocked by returning true. Whichever callback runs first clears the flag.
				if (isNeedIntercept) {
					isNeedIntercept = false;
					intercepted = true;
				}
				return intercepted;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				login_type_switch_container.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only the part before '?' is logged, so the query that carries the token is not
				// written out.
				Logger.i(TAG, "Start:" + url.split("\\?")[0]);
				String shelfno = "";
				String token = "";
				// 登录页跳转时从地址参数中取出 uid 和 token
				if (url.contains("token")) {
					isNeedIntercept = true;
					// For example, "…/p?uid=42&token=a%2Bb" gives the parts "uid=42" and
					// "token=a%2Bb", so shelfno is "42" and the token decodes to "a+b". Matching
					// uses contains, so a later part whose text includes "uid" or "token"
					// overwrites the value.
					String[] split = url.split("\\?");
					String[] split2 = split.length > 1 ? split[1].split("&") : new String[0];
					for (int i = 0; i < split2.length; i++) {
						if (split2[i].contains("uid")) {
							shelfno = paramValue(split2[i]);
						}
						if (split2[i].contains("token")) {
							token = paramValue(split2[i]);
						}
					}
					token = URLDecoder.decode(token);
					Logger.i(TAG, "Start: token received");
					if (!TextUtils.isEmpty(shelfno) && !TextUtils.isEmpty(token)) {
						login(shelfno,token);
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// An empty document is loaded first so the previous page is gone before the login URL
		// loads, for example when webLogin runs again after a busierror 101.
		login_type_switch_container.loadDataWithBaseURL(null, "", "text/html",
				"utf-8", null);
		login_type_switch_container.loadUrl(GloableParams.LEXIN);
	}

	/**
	 * Static, so every LoginFragment instance shares it; initData resets it to false.
	 */
	private static boolean isNeedIntercept;

	private static String paramValue(String param) {
		// For example, "uid=42" gives "42", "uid" or "uid=" gives "", and "token=a=b" gives "a",
		// because only the second piece is kept.
		String[] kv = param.split("=");
		return kv.length > 1 ? kv[1] : "";
	}

	private void initData() {
		GloableParams.context = context;
		isNeedIntercept = false;
		new Initialise(context);
		// When devicetype is 35, an alert is shown and its button finishes the screen; the login
		// code below still runs.
		if (GloableParams.devicetype == 35) {
			CustomAlert.showAlert(context, "目前暂不支持手机版！",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		}
	}

	/**
	 * 検査版本
	 */
	private void checkVerson() {
		// Any exception, such as one from reading the version name, is only logged, so login goes
		// on without a version check.
		try {
			Action checkVersonAction = LoginActionFactory
					.createCheckVersonAction(GloableParams.devicetype,
							VersonUtil.getVersionName(getActivity()), TAG);
			RequestManager.execute(checkVersonAction);
		} catch (Exception e) {
			Logger.e(TAG, "checkversion", e);
		}

	}

	/**
	 * 版本检測响應
	 * 
	 * @param event
	 */
	private void checkVersonResponse(Action event) {
		// Both handlers get every reply with this tag, so each one checks reqid and acts only on
		// its own request.
		if (event.reqid == ReqID.CHECK_VERSON) {
			if (event.error == 0) {
				if (event.t != null) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) event.t;
					if (map != null) {
						DownLoadUtil.showVersionDialog(map, context);
					}
				}
			} else if (event.error == 600404) {
				showToast(R.string.network_err);
			}
		}
	}

	@Override
	public void onEventMainThread(Action event) {
		// Both handlers run in turn, and each ignores replies that are not its own.
		if (event.tag == TAG) {
			checkVersonResponse(event);
			loginResponse(event);
		}
	}

	/**
	 * 登录响应
	 * 
	 * @param event
	 */
	private void loginResponse(Action event) {
		if (event.reqid == ReqID.LOGIN) {
			// The dialog is closed on every login reply, whatever the error code.
			PromptManager.closeProgressDialog();
			if (event.error == 0) {
				if (event.t != null) {
					// Error 0 with a null payload does nothing, so the current view stays as it
					// is.
					replaceFragment(R.id.container, new MainFragment());
					// 通知推送线程开启
					NotifyTask.getInstance().execute();
				}
			} else if (event.error == 131) {
				// With error 131, only busierror 101 is handled: a toast is shown and the web
				// login reloads. Other values are ignored.
				switch (event.busierror) {
				case 101:
					showToast("登陆遇到问题，请重新登陆！");
					webLogin();
					break;
				}
			} else if (event.error == 600404) {
				// With error 600404, a non-null payload still opens MainFragment, and the splash
				// is hidden in both cases.
				if (event.t == null) {
					showToast("请联网登录！");
				} else {
					replaceFragment(R.id.container, new MainFragment());
				}
				splash.setVisibility(View.GONE);
			}
		}
	}

}
