/*
 * Loads round-cornered avatar bitmaps for users into views through one shared instance that
 * listens on the controller's event bus. getUserHead tags the view with the user's shelfno, then
 * shows a cached bitmap or, on a miss, a default avatar chosen by user type and sex while it posts
 * a header request. When that request's action returns, onEventMainThread finds the tagged view in
 * every registered view group, sets the bitmap and caches it. destroy unregisters and resets the
 * singleton; getDeviceType is a separate code-to-label lookup.
 */
package cn.mibetia.androidpad.buissutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.UserInfoActionFactory;
import cn.mibetia.androidpad.cache.MemoryCache;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.lexin.R;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalrenex.img.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserInfoUtils {

	public static final int LOAD_BOOKIMAGE = 0;
	public static final int LOAD_HEADERIMAGE = 1;

	public static Boolean isCommuUserInfo = true;
	/**
	 * Process-wide bitmap cache keyed by shelfno, read by getUserHead and filled by
	 * onEventMainThread.
	 */
	public static MemoryCache bmMap = MemoryCache.getSingleInstance();

	private Bitmap defaultMan, defaultWoMan, defaultManTeacher,
			defaultWoManTeacher;

	private int size;

	private ViewGroup vg;
	private Context context;
	private AlphaAnimation animation;

	/**
	 * View groups searched for tagged views when a header arrives; static, so they are shared by
	 * whatever instance is live.
	 */
	final static List<ViewGroup> vgMap = Collections
			.synchronizedList(new LinkedList<ViewGroup>());
	SoftReference<List> reference = new SoftReference<List>(vgMap);

	private static UserInfoUtils loader;

	/**
	 * Shelfnos already faded in; destroy does not clear this list, so each user fades in only once
	 * per process.
	 */
	final static List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	/**
	 * Tags outgoing header requests and filters incoming actions, so results of other requests are
	 * ignored.
	 */
	private static final String TAG = UserInfoUtils.class.getName();

	private UserInfoUtils(Context context, ViewGroup vg) {

		this.vg = vg;
		this.context = context;
		if (!Controller.eventBus.isRegistered(this)) {

			Controller.eventBus.register(this);
			// Default avatars are decoded and rounded with radius 25 only when this instance
			// registers on the bus.
			defaultMan = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.student_man);
			defaultWoMan = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.student_woman);
			defaultManTeacher = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.teacher_man);
			defaultWoManTeacher = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.teacher_woman);
			defaultMan = BitmapUtil.toRoundCorner(defaultMan, 25);
			defaultWoMan = BitmapUtil.toRoundCorner(defaultWoMan, 25);
			defaultManTeacher = BitmapUtil.toRoundCorner(defaultManTeacher, 25);
			defaultWoManTeacher = BitmapUtil.toRoundCorner(defaultWoManTeacher,

			25);
		}
	}

	/**
	 * The first caller's context and vg are kept until destroy. Every call appends vg to vgMap
	 * unless it is already there.
	 */
	public synchronized static UserInfoUtils getInstance(Context context,
			ViewGroup vg) {
		if (loader == null) {

			loader = new UserInfoUtils(context, vg);
		}
		if (!vgMap.contains(vg)) {
			vgMap.add(vg);
		}
		return loader;

	}

	public void getUserHead(UserInfo userinfo, int sex, View iv, int size) {

		this.size = size;

		Bitmap bitmap = bmMap.get(userinfo.getShelfno());
		// Tagging before the request lets the result find this view later; if the view is retagged
		// for another user meanwhile, the late bitmap no longer matches it.
		iv.setTag(userinfo.getShelfno());
		if (bitmap != null) {
			iv.setBackgroundDrawable(new BitmapDrawable(context.getResources(),

			bitmap));
		} else {
			if (iv != null) {

				// user type 100 is a teacher
				if (userinfo.getUsertype() != 100) {
					// Sex 2 picks the female avatar; any other value picks the male one.
					if (sex == 2)
						setBitmap(iv, defaultWoMan, userinfo.getShelfno());
					else
						setBitmap(iv, defaultMan, userinfo.getShelfno());
				} else {
					if (sex == 2)
						setBitmap(iv, defaultWoManTeacher,
								userinfo.getShelfno());
					else
						setBitmap(iv, defaultManTeacher, userinfo.getShelfno());
				}

			}
			// Each cache miss sends a fresh request, and the default avatar stays until the result
			// arrives.
			Action action = UserInfoActionFactory
					.createGetUserHeaderPostAction(userinfo.getShelfno(), size,
							TAG);
			RequestManager.execute(action);

		}
	}

	public void destroy() {

		Controller.eventBus.unregister(this);
		synchronized (UserInfoUtils.class) {
			// Only the live instance resets the singleton, but every instance unregisters.
			if (loader == this) {
				loader = null;
				vgMap.clear();
			}
		}
	}

	public void onEventMainThread(Action action) {
		if (!TAG.equals(action.tag)) {
			return;
		}
		if (action.reqid == ReqID.GET_USER_HEADER_POST
				&& action.error == 0) {

			Bitmap bm = (Bitmap) action.t;

			if (bm != null) {

				String key = action.params.get("shelfno");
				// All registered groups are searched so every screen showing this user updates;
				// the bitmap is cached only when at least one tagged view is found.
				for (int i = 0; i < vgMap.size(); i++) {
					ViewGroup vg = (ViewGroup) reference.get().get(i);
					if (vg != null) {
						View iv = vg.findViewWithTag(key);

						if (iv != null) {
							setBitmap(iv, bm, action.params.get("shelfno"));
							bmMap.put(String.valueOf(key), bm);
						}
					}
				}

			}
		}
	}

	private void setBitmap(View iv, Bitmap bm, String shelfno) {
		if (bm != null) {
			View imageView = iv;
			boolean firstDisplay = !displayedImages.contains(shelfno);
			if (firstDisplay) {

				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(shelfno);
			}
			imageView.setBackgroundDrawable(new BitmapDrawable(bm));
		}
	}

	public static String getDeviceType(int type) {
		String deviceType = "未知";

		// Unlisted codes return the default label.
		switch (type) {
		case 1:
			deviceType = "来自 Windows PC";
			break;
		case 2:
			deviceType = "来自 Windows Pad";
			break;
		case 3:
			deviceType = "来自Windows Phone";
			break;
		case 17:
			deviceType = "来自 MacOS";
			break;
		case 18:
			deviceType = "来自 iPad";
			break;
		case 19:
			deviceType = "来自 iPhone";
			break;
		case 33:
			deviceType = "来自Linux";
			break;
		case 34:
			deviceType = "来自 Android Pad";
			break;
		case 35:
			deviceType = "来自 Android Phone";
			break;

		}
		return deviceType;

	}

}
