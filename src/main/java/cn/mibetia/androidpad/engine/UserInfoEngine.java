/*
 * Registers handler beans with EngineDispacher so that user header images, user records keyed by
 * shelf number, and the version data returned on opening a book are requested and decoded here.
 * Each bean's requestT either forwards the action to BaseEngine.request or answers it from the
 * local database. Its responseT turns the server reply into action.t and posts the action on
 * Controller.eventBus. Header images are cached in the UserImg table, written through one shared
 * background thread, and reused for a day before a new fetch.
 */
package cn.mibetia.androidpad.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.sync.BookTask;
import cn.mibetia.androidpad.db.base.user.UserDataverDao;
import cn.mibetia.androidpad.db.base.user.UserImgDao;
import cn.mibetia.androidpad.db.bean.UserBookver;
import cn.mibetia.androidpad.db.bean.UserDataver;
import cn.mibetia.androidpad.db.bean.UserImg;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalrenex.BeanFactory;
import com.jalrenex.binary.BinaryUtil;
import com.jalrenex.img.BitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserInfoEngine extends BaseEngine {

	private static final String TAG = "UserInfoEngine";

	/**
	 * Static and single-threaded, so cache writes from every instance run one at a time in the
	 * order submitted, and each delete finishes before its matching insert.
	 */
	private static ExecutorService singleThread = Executors.newSingleThreadExecutor();

	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.MODIFY_USER_HEADER, this, new ModifyUserHeaderEngine());
		EngineDispacher.register(ReqID.GET_USER_HEADER_POST, this, new GetUserHeaderPostEngine());
		EngineDispacher.register(ReqID.GET_USER_DATA, this, new GetUserDataEngine());
		EngineDispacher.register(EngineID.GET_USER_DATA, this, new GetUserDataLocalEngine());
		EngineDispacher.register(ReqID.OPEN_BOOK, this, new GetUserBookVersionEngine());
	}

	@Override
	public void setRequestType() {
		requestType = BOOKDATA_REQUEST;
	}

	class ModifyUserHeaderEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			// Drops the signed-in user's cached header before the upload, so the next header fetch
			// finds no row and goes to the server instead of serving the old image.
			BeanFactory.getImpl(UserImgDao.class).deleteByshelfno(GloableParams.userinfo.getShelfno());
			UserInfoEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				try {
					// A reply that fails to parse is only printed; the action is still posted,
					// just without a dataver param.
					JSONObject object = JSONObject.parseObject((String) action.t);
					action.params.put("dataver", object.getString("dataver"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			Controller.eventBus.post(action);
		}
	}

	class GetUserHeaderPostEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String shelfno = action.params.get("shelfno");
			UserImg bi = BeanFactory.getImpl(UserImgDao.class).findByShelfno(shelfno);

			int time = (int) (System.currentTimeMillis() / 1000);
			// Example: a header cached at time 1000 is reused up to time 87399; at 87400 the
			// difference reaches 86400 seconds and the server is asked again.
			if (bi == null || time - bi.currenttime >= 24 * 60 * 60) {// 查询本地不存在或者已过期时才请求，避免重复请求。
				UserInfoEngine.this.request(action, schedule);
			} else {
				byte[] data = bi.bm;
				// A cache hit never reaches responseT; the rounded bitmap is posted straight from
				// here.
				action.t = BitmapUtil.toRoundCorner(BitmapFactory.decodeByteArray(data, 0, data.length), 15);
				Controller.eventBus.post(action);
			}
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			final Action r = action;
			if (r.error == 0 && r.t != null) {
				byte[] byteArray = (byte[]) r.t;

				// The reply is read at fixed offsets: the four bytes from index 5 give the
				// version, the four bytes from index 10 give the image length, and the image bytes
				// start at index 14.
				byte[] versionLength = BinaryUtil.getByteHost(byteArray, 5, 4);
				byte[] versionBytes = BinaryUtil.getByteHostToLittle(versionLength);
				int version = BinaryUtil.byteArrayToInt(versionBytes, 0);

				byte[] imgLength = BinaryUtil.getByteHost(byteArray, 10, 4);
				byte[] imgLengthBytes = BinaryUtil.getByteHostToLittle(imgLength);
				int imgLengthInt = BinaryUtil.byteArrayToInt(imgLengthBytes, 0);

				byte[] bmp = BinaryUtil.getByteHost(byteArray, 14, imgLengthInt);

				Bitmap bitmap = BitmapUtil.toRoundCorner(BitmapFactory.decodeByteArray(bmp, 0, bmp.length), 15);
				r.t = bitmap;
				// When bitmap is null nothing is cached, and the action is posted with t set to
				// null.
				if (bitmap != null) {
					// The raw image bytes are stored rather than the rounded bitmap, so a cache
					// hit decodes and rounds them again.
					final UserImg m = new UserImg(r.params.get("shelfno"), bmp, version);
					singleThread.execute(new Runnable() {
						@Override
						public void run() {
							BeanFactory.getImpl(UserImgDao.class).deleteByshelfno(r.params.get("shelfno"));
							BeanFactory.getImpl(UserImgDao.class).insert(m);
						}
					});
				}
			}

			Controller.eventBus.post(r);
		}
	}

	class GetUserDataEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			UserInfoEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				Map<String, UserInfo> userMap = new HashMap<String, UserInfo>();
				JSONObject obj = JSONObject.parseObject((String) action.t);
				// The users param must be a JSON array of shelf-number strings; each one is looked
				// up as a key of the reply object, and a repeated shelf number just overwrites its
				// own map entry.
				List<String> lists = JSON.parseArray(action.params.get("users"), String.class);
				for (String shelfno : lists) {
					UserInfo userInfo = JSON.parseObject(obj.getString(shelfno), UserInfo.class);
					userMap.put(shelfno, userInfo);
				}
				action.t = userMap;
			}
			Controller.eventBus.post(action);
		}
	}

	class GetUserDataLocalEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			// Behaves like GetUserDataEngine: the action is sent to the server and the reply is
			// mapped the same way; only the ID it is registered under differs.
			UserInfoEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				Map<String, UserInfo> userMap = new HashMap<String, UserInfo>();
				JSONObject obj = JSONObject.parseObject((String) action.t);
				List<String> lists = JSON.parseArray(action.params.get("users"), String.class);
				for (String shelfno : lists) {
					UserInfo userInfo = JSON.parseObject(obj.getString(shelfno), UserInfo.class);
					userMap.put(shelfno, userInfo);
				}
				action.t = userMap;
			}
			Controller.eventBus.post(action);
		}
	}

	class GetUserBookVersionEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			UserInfoEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				String guid = action.params.get("guid");
				JSONObject object = JSONObject.parseObject((String) action.t);
				// The reply must hold power, userbookver and bookdataver; power replaces action.t,
				// so listeners receive an Integer rather than the reply text.
				int power = object.getIntValue("power");

				UserBookver userBookver = JSON.parseObject(object.getJSONObject("userbookver").toJSONString(),
						UserBookver.class);
				// The guid comes from the request params, not from the reply, and is set before
				// the object is handed to the BookTask constructor, which is its only use here.
				userBookver.setGuid(guid);
				new BookTask(userBookver);

				UserDataver bookdataver = JSON.parseObject(object.getJSONObject("bookdataver").toJSONString(),
						UserDataver.class);
				BeanFactory.getImpl(UserDataverDao.class).insert(bookdataver);
				action.t = power;
			}
			Controller.eventBus.post(action);
		}
	}
}
