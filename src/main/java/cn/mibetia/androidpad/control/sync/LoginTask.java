/*
 * Runs after login to refresh user-level data. It restarts downloads and clears the shared class
 * and user lists in GloableParams. It then compares the server's data version record with the
 * first stored one and requests tags, shelf books and read history whose versions are newer or
 * zero, along with class or child info chosen by user role. Every request increments count, and
 * onEvent counts replies down. A child-info reply chains a class request tagged TAG + "child".
 * Once count is zero after a reply, the server record is saved by update or insert.
 */
package cn.mibetia.androidpad.control.sync;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.action.factory.ReadHistoryActionFactory;
import cn.mibetia.androidpad.action.factory.ShelfActionFactory;
import cn.mibetia.androidpad.action.factory.UserInfoActionFactory;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.GloableParams.UserRole;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.user.UserDataverDao;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.bean.UserDataver;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.draw.download.DownLoadManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalrenex.BeanFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginTask extends SyncTask {
	/**
	 * Server version record, persisted once all pending requests are counted down.
	 */
	private UserDataver userdataver;
	private UserInfo userInfo;
	private static final String TAG = LoginTask.class.getName();
	/**
	 * Outstanding requests; incremented when sent and decremented by onEvent or by the reply
	 * helpers.
	 */
	private AtomicInteger count = new AtomicInteger();
	/**
	 * Set by checkTag, so checkUserBook must run after it for a tag refresh to also force a
	 * shelf-book refresh.
	 */
	private boolean isNeedUpdateUserBook;

	public LoginTask(UserInfo userinfo, UserDataver userdataver) {
		this.userdataver = userdataver;

		userInfo = userinfo;
		SyncManager.start(this);
	}

	@Override
	public void run() {
		DownLoadManager.restart();
		// Cleared before new requests go out, because the reply helpers append to these lists
		// rather than replacing them.
		GloableParams.classInfos.clear();
		GloableParams.userInfos.clear();
		GloableParams.childClassInfos.clear();
		UserDataverDao udd = BeanFactory.getImpl(UserDataverDao.class);
		// Only the first stored row is compared; with none, a blank record is used instead.
		ArrayList<UserDataver> list = (ArrayList<UserDataver>) udd.findAll();
		UserDataver localUserBookver = new UserDataver();
		if (list.size() > 0) {
			localUserBookver = list.get(0);
		}
		checkTag(userdataver, localUserBookver);
		checkUserBook(userdataver, localUserBookver);
		checkHead(userdataver, localUserBookver);
		checkReadHistory(userdataver, localUserBookver);
		getUserInfo();
	}

	/**
	 * Chooses requests from the user type. A student's single classid from the extend JSON becomes
	 * a one-element array, so classid 12 is sent as "[12]". A teacher-parent sends both class and
	 * child requests, adding up to two to count.
	 */
	private void getUserInfo() {
		// 用户信息
		switch (UserRole.checkUserRole(userInfo.getUsertype())) {
		case STUDENT:// 学生
			int classid = JSON.parseObject(userInfo.getExtend()).getInteger("classid");
			RequestManager.execute(LoginActionFactory.getClassInfo("[" + classid + "]", TAG));
			count.getAndIncrement();
			break;
		case TEACHER://老师
			getClassInfo();
			break;

		case FAMILY:// 家长
			getChildInfo();
			break;
		case TEACHERFAMILY://家长老师
			getClassInfo();
			getChildInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the "classes" array from extend; for example, [3,7] is sent as "[3,7]". An empty array
	 * sends nothing and leaves count unchanged.
	 */
	private void getClassInfo() {
		List<Integer> list = new ArrayList<Integer>();
		JSONArray jsonarray = JSON.parseObject(userInfo.getExtend()).getJSONArray("classes");
		for (int i = 0; i < jsonarray.size(); i++) {
			list.add(jsonarray.getIntValue(i));
		}
		if (list.size() > 0) {
			RequestManager.execute(LoginActionFactory.getClassInfo(JSON.toJSONString(list), TAG));
			count.getAndIncrement();
		}
	}

	/**
	 * Reads the "children" array from extend as strings and requests their user info as a JSON
	 * array; an empty array sends nothing.
	 */
	private void getChildInfo() {
		List<String> list = new ArrayList<String>();
		JSONArray jsonarray = JSON.parseObject(userInfo.getExtend()).getJSONArray("children");
		for (int i = 0; i < jsonarray.size(); i++) {
			list.add(jsonarray.getString(i));
		}
		if (list.size() > 0) {
			RequestManager.execute(UserInfoActionFactory.getUserInfo(JSON.toJSONString(list), TAG));
			count.getAndIncrement();
		}

	}

	private void checkTag(UserDataver userdata, UserDataver localUserBookver) {
		if (userdata.getTaglist() > localUserBookver.getTaglist()
				|| userdata.getTaglist() == 0) {
			Action action = ShelfActionFactory.getTag(GloableParams.SHELFNO, TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
			isNeedUpdateUserBook = true;
		}

	}

	private void checkUserBook(UserDataver userdata,
							   UserDataver localUserBookver) {
		if (userdata.getBooklist() > localUserBookver.getBooklist()
				|| userdata.getBooklist() == 0 || isNeedUpdateUserBook) {
			Action action = ShelfActionFactory.getUserBook(GloableParams.SHELFNO, TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
		}

	}

	private void checkHead(UserDataver userdata, UserDataver localUserBookver) {
	}

	private void checkReadHistory(UserDataver userdata,
								  UserDataver localUserBookver) {
		if (userdata.getHistory() > localUserBookver.getHistory()
				|| userdata.getHistory() == 0) {
			Action action = ReadHistoryActionFactory.getUserReadHistoryAction(TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
		}
	}

	@Override
	public void onEvent(Action response) {
		if (TAG.equals(response.tag)) {
			// Replies for GET_CLASS_LIST and GET_USER_DATA are counted down inside their helper
			// methods rather than here.
			if (response.error == 0) {
				if (response.reqid == ReqID.GET_TAG) {
					count.decrementAndGet();
				}
				if (response.reqid == ReqID.GET_USER_BOOK) {
					count.decrementAndGet();
				}

				if (response.reqid == ReqID.GET_USER_READ_HISTORY) {
					count.decrementAndGet();
				}
				if (response.reqid == ReqID.GET_CLASS_LIST) {
					getClassList(response, GloableParams.classInfos);
				}
				if (response.reqid == ReqID.GET_USER_DATA) {
					getChildUserInfo(response);
				}
			} else if (response.error == 600404) {
				count.decrementAndGet();
			}

			// Checked after every reply with this tag, so the record is saved by whichever reply
			// brings count to zero.
			saveUserDataverIfDone();

		}
		// Child class replies carry TAG + "child", so they run their own count-zero check here.
		if ((TAG + "child").equals(response.tag)) {
			if (response.reqid == ReqID.GET_CLASS_LIST) {
				getClassList(response, GloableParams.childClassInfos);
				saveUserDataverIfDone();
			}
		}
	}

	/**
	 * At zero, writes the server record over the first stored row, or inserts it if the table is
	 * empty.
	 */
	private void saveUserDataverIfDone() {
		if (count.get() == 0) {
			// 更新数据
			// update userbookver数据库
			UserDataverDao udd = BeanFactory.getImpl(UserDataverDao.class);
			ArrayList<UserDataver> list = (ArrayList<UserDataver>) udd.findAll();
			if (list.size() > 0) {
				udd.update(userdataver);
			} else {
				udd.insert(userdataver);
			}
		}
	}

	// 根据子女信息得到子女班级信息
	private void getChildUserInfo(Action response) {
		// Counts down the child-info reply, then counts up again for the chained class request
		// before returning. This keeps count above zero in the save check that follows, until the
		// child class reply arrives. Class ids 4 and 9 build "[4,9," and the trailing comma is
		// removed to give "[4,9]".
		count.decrementAndGet();
		@SuppressWarnings("unchecked")
		Map<String, UserInfo> map = (Map<String, UserInfo>) response.t;

		Set<Entry<String, UserInfo>> set = map.entrySet();
		Iterator<Entry<String, UserInfo>> it = set.iterator();
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		while (it.hasNext()) {
			Entry<String, UserInfo> entry = it.next();
			GloableParams.userInfos.add(entry.getValue());
			int classid = JSON.parseObject(entry.getValue().getExtend())
					.getInteger("classid");
			sb.append(classid).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append("]");
		RequestManager.execute(LoginActionFactory.getClassInfo(sb.toString(), TAG
				+ "child"));
		count.getAndIncrement();
	}

	/**
	 * Counts down one class reply and appends every ClassInfo in its map to the given list, either
	 * the user's classes or the children's classes.
	 */
	private void getClassList(Action response, List<ClassInfo> list) {
		count.decrementAndGet();
		@SuppressWarnings("unchecked")
		Map<String, ClassInfo> map = (Map<String, ClassInfo>) response.t;
		Set<Entry<String, ClassInfo>> set = map.entrySet();
		Iterator<Entry<String, ClassInfo>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String, ClassInfo> entry = it.next();
			list.add(entry.getValue());
		}
	}
}
