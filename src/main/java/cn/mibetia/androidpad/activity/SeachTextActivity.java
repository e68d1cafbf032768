/*
 * Shows a web search for the "condition" intent extra inside a WebView. The text is URL-encoded as
 * UTF-8 and appended to the query URL, JavaScript is enabled, and followed links load in the same
 * view. The back view finishes the activity.
 */
package cn.mibetia.androidpad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mibetia.androidpad.BaseActivity;
import cn.mibetia.lexin.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SeachTextActivity extends BaseActivity
{
	private String seachurl = "http://www.baidu.com/s?wd=";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_text_seach);
		WebView read_text_wv = (WebView) findViewById(R.id.read_text_wv);
		View read_text_seach = findViewById(R.id.read_text_seach_back);
		Intent intent = getIntent();
		String condition = intent.getStringExtra("condition");
		try
		{
			// E.g. "a b" becomes "a+b". UTF-8 is a charset Java must support, so the catch only
			// logs.
			seachurl = seachurl + URLEncoder.encode(condition.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		read_text_wv.getSettings().setJavaScriptEnabled(true);
		read_text_wv.loadUrl(seachurl);
		read_text_seach.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Loading the URL itself and returning true keeps every navigation inside this WebView
		// instead of handing it to another app.
		read_text_wv.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});
	};
}
