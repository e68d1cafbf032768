/*
 * Shows a dialog holding a WebView that loads a payment page, with a close button that dismisses
 * it. The layout is inflated once and kept in view, so a later view creation returns the same
 * WebView without reloading the page. When a notification event of type 13 arrives, the order
 * number is read from its "order" JSON object. The WebView then switches to the success page for
 * that order.
 */
package cn.mibetia.androidpad.fragment.userdetail.rechange;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.db.bean.NotifyData;
import cn.mibetia.androidpad.fragment.DialogFragment;
import cn.mibetia.lexin.R;

public class RechangeFragment extends DialogFragment {

    private TextView book_alert_close;

    private WebView rechange_webview;

    public static final String TAG = RechangeFragment.class.getName();

    private RelativeLayout view;

    private WebViewUtils wu;

    public static RechangeFragment create() {
        return new RechangeFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }
    

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Once view is cached, later calls skip inflation, listener setup and the first page load.
        if (view == null) {
            super.onCreate(savedInstanceState);
            view = (RelativeLayout) inflater.inflate(R.layout.rechange_layout, container, false);
            rechange_webview = (WebView) view.findViewById(R.id.rechange_webview);
            book_alert_close = (TextView) view.findViewById(R.id.book_alert_close);
            setListener();
            webLoad();
        }
        return view;
    }

    private void setListener() {
        book_alert_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    private void webLoad() {
        // The WebViewUtils wrapper is created once and reused for the later success-page load.
        if(wu == null) {
            wu = new WebViewUtils(rechange_webview);
        }
        wu.loadUrl("https://pay.example/pay.html");
    }

    @Override
    public void onEventMainThread(Action event) {
        super.onEventMainThread(event);
        if(event.reqid == UIReqID.NODTIFY) {
            NotifyData nd = (NotifyData) event.t;
            if(nd.getType() == 13) {
                String orderno =  nd.getContent().getJSONObject("order").getString("orderno");
                // Uri.encode escapes the order number, so characters such as & or spaces cannot
                // break the query string.
                wu.loadUrl("https://pay.example/pay_succeed.html?orderid=" + Uri.encode(orderno));
            }
        }
    }
}
