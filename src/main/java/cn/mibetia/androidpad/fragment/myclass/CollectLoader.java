/*
 * Fills a TextView with a user's collection count in the form "收藏：N本", caching that text in a
 * static map shared by all loaders. On a cache miss it registers on the event bus and requests the
 * user's statistics under a random per-instance tag. The matching reply is cached, written to the
 * view only if the view still names this loader in its tag, and then the loader unregisters.
 */
package cn.mibetia.androidpad.fragment.myclass;

import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserStat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectLoader {
	/**
	 * Static, so cached texts outlive each loader; lookups use params as key and stores use the
	 * reply's "shelfno" parameter.
	 */
	private static Map<String, String> map = new HashMap<String, String>();

	private String TAG = UUID.randomUUID().toString();
	private TextView student_grade_collect;

	public void setParams(String params, TextView student_grade_collect) {
		String text = map.get(params);
		// The row remembers its latest loader, so a late reply to an earlier loader leaves a
		// recycled row alone.
		student_grade_collect.setTag(this);
		// A cache hit writes the text at once and sends no request.
		if (text == null) {
			this.student_grade_collect = student_grade_collect;
			Controller.eventBus.register(this);
			Action action = CommunityActionFactory
					.getUserStatisInfo(params, TAG);
			RequestManager.execute(action);
		} else {
			student_grade_collect.setText(text);
		}
	}

	
	public void onEventMainThread(Action event) {
		switch (event.reqid) {
		case ReqID.USER_STATIS_INFO:
			if (TAG.equals(event.tag)) {
				UserStat userstat = (UserStat) event.t;
				String text = "收藏："+userstat.getCollect()+"本";
				if (student_grade_collect.getTag() == this) {
					student_grade_collect.setText(text);
				}
				// The text is cached even when the row has moved on, so later rows for the same
				// user hit the cache.
				map.put(event.params.get("shelfno"), text);
				Controller.eventBus.unregister(this);
			}
	
			break;

		default:
			break;
		}
	}
}
