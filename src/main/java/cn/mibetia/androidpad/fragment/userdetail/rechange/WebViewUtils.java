package cn.mibetia.androidpad.fragment.userdetail.rechange;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a WebView for web pages (JavaScript on, links open in the same view)
 * and loads urls into it.
 */
public class WebViewUtils {

	private WebView webView;

	public WebViewUtils(WebView webView) {
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
}
