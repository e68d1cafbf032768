/*
 * Base for list-row view proxies: a subclass builds its row in createView and fills it in setData,
 * which registers the proxy on Controller.eventBus so that request replies reach
 * onEventMainThread. It also supplies shared like and flower drawables and a listener that opens a
 * user's detail page.
 */
package cn.mibetia.androidpad.fragment.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.lexin.R;

public abstract class IViewProxy<T> {

	public class UserHeadOnClickListener implements View.OnClickListener {
		private String shelfno;

		public UserHeadOnClickListener(String shelfno) {
			this.shelfno = shelfno;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(),
					MycenterFriendsDetailActivity.class);
			intent.putExtra("shelfno", shelfno);
			v.getContext().startActivity(intent);
		}
	}

	public abstract View createView(Context context);

	protected View view;
	protected Context context;
	/**
	 * Loaded from GloableParams.context as each proxy is constructed, so that context must be set
	 * before any proxy is created.
	 */
	protected Drawable bt_flower_pressed_big = GloableParams.context
			.getResources().getDrawable(R.drawable.bt_flower_pressed_big);
	protected Drawable bt_flower_common_big = GloableParams.context
			.getResources().getDrawable(R.drawable.bt_flower_common_big);
	protected Drawable bt_zan_press = GloableParams.context.getResources()
			.getDrawable(R.drawable.bt_zan_press);
	protected Drawable bt_zan_gray = GloableParams.context.getResources()
			.getDrawable(R.drawable.bt_zan_gray);

	public void setData(T t) {
		// Checked so that repeated binds of one proxy don't register it twice.
		if(!Controller.eventBus.isRegistered(this)){
		Controller.eventBus.register(this);	
		}
	}

	public void onEventMainThread(Action event) {
		// The default handler unregisters after the first event; a subclass that overrides it
		// without calling super stays registered.
		Controller.eventBus.unregister(this);
	}

}
