/*
 * Sets a user's avatar as a view's background, keyed by the user's shelf number in
 * CacheManager.coverCache. On a miss an NLoader sends a GET_USER_HEADER_POST request tagged with
 * that shelf number. A returned bitmap is cached and shown, while a null one falls back to a
 * bundled default picture. The filter list is shared by every loader this factory creates, and
 * clear() empties it.
 */
package cn.mibetia.androidpad.net.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.UserInfoActionFactory;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.lexin.R;

import com.jalrenex.img.BitmapUtil;

import java.util.LinkedList;

public class HeaderLoderFactory {
	private static final String TAG = HeaderLoderFactory.class.getName();
	private static LinkedList<OnResponseListener> filter;

	static {
		filter = new LinkedList<OnResponseListener>();
	}

	public static void clear() {
		filter.clear();
	}

	public static void createLoader(final UserInfo userinfo, final View iv) {

		// userinfo must be non-null; its shelf number is the cache key, the request tag and the
		// key NLoader matches on.
		Bitmap bm = CacheManager.coverCache.get(userinfo.getShelfno());
		if (bm == null) {
			NLoader loader = new NLoader(filter);
			loader.send(new OnResponseListener() {

				@Override
				public void request() {
					Action action = UserInfoActionFactory
							.createGetUserHeaderPostAction(userinfo.getShelfno(),
									GloableParams.HEADERNO, userinfo.getShelfno());
					RequestManager.execute(action);
				}

				@Override
				public void onResponse(Action event) {
					if (event.reqid == ReqID.GET_USER_HEADER_POST) {
						Bitmap bm = (Bitmap) event.t;
						// A null bitmap is not cached, so a later createLoader call for the same
						// user requests the avatar again.
						if (bm != null) {
							CacheManager.coverCache.put(
									userinfo.getShelfno(), bm);
							iv.setBackgroundDrawable(new BitmapDrawable(bm));
						} else {
							// Only sex 1 or 2 picks a default, and any other value leaves the
							// background unchanged; usertype 100 selects the teacher picture, any
							// other type the student one.
							int sex = userinfo.getSex();
							switch (sex) {
							case 1:
								int id = 0;
								if(userinfo.getUsertype()==100){
									id = R.drawable.teacher_man;
								}else{
									id = R.drawable.student_man;
								}
								setDefaultBitmap(iv, id);
								break;
							case 2:
								int sexId=0;
								if(userinfo.getUsertype()==100){
									sexId = R.drawable.teacher_woman;
								}else{
									sexId = R.drawable.student_woman;
								}
								setDefaultBitmap(iv, sexId);
								break;
							}
						}
					}
				}
			}, userinfo.getShelfno());
		} else {
			iv.setBackgroundDrawable(new BitmapDrawable(bm));
			Logger.i(TAG, userinfo.getShelfno());
		}
	}

	/**
	 * Decodes the resource with the context held in GloableParams and rounds its corners with
	 * radius 25 before showing it.
	 */
	private static void setDefaultBitmap(final View iv, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(
				GloableParams.context.getResources(),id);
		bitmap = BitmapUtil.toRoundCorner(bitmap, 25);
		iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

}
