/*
 * Keeps a user's bookmarks for each book in step between the local UserSign table and the server.
 * Adding stores the bookmark locally, sends it, and then writes the server fields into the local
 * row. Deleting removes the local row and sends its server id, and fetching replaces all of a
 * book's bookmarks with the server list. Each successful reply writes dataver into the book's sign
 * column through update. Replies are parsed with org.json, whose getters throw on missing keys;
 * every response catches and prints those failures.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.base.user.UserBookverDao;
import cn.mibetia.androidpad.db.base.user.UserSignDao;
import cn.mibetia.androidpad.db.bean.UserBookver;
import cn.mibetia.androidpad.db.bean.UserSign;
import cn.mibetia.androidpad.schedule.Schedule;
import cn.mibetia.androidpad.util.StringUtil;

import com.jalrenex.BeanFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSignEngine extends BaseEngine {
	@Override
	public void setRequestType() {
		requestType = USER_REQUEST;
	}

	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.GET_MY_BOOK_SIGN, this, new GetMyBookSignEngine());
		EngineDispacher.register(ReqID.ADD_BOOK_SIGN, this, new AddBookSignEngine());
		EngineDispacher.register(ReqID.DELETE_BOOK_SIGN_RULE, this, new DeleteBookSignRuleEngine());
		EngineDispacher.register(EngineID.GET_MY_BOOK_SIGN_PAGENO, this, new GetMyBookSignPagenoEngine());
		EngineDispacher.register(EngineID.GET_MY_BOOK_SIGN, this, new GetMyBookSignLocalEngine());
	}

	/**
	 * Ensures a UserBookver row exists for the guid, inserting one that holds only the guid if
	 * none does, then writes dataver into the given column.
	 */
	private void update(String guid, String column, int dataver) {
		UserBookverDao udd = BeanFactory.getImpl(UserBookverDao.class);
		ArrayList<UserBookver> findAll = (ArrayList<UserBookver>) udd.findByCondition(new String[] { "*" }, "guid=?",
				new String[] { guid }, null);
		if (findAll.size() == 0) {
			UserBookver m = new UserBookver();
			m.setGuid(guid);
			udd.insert(m);
		}
		udd.update(guid, column, dataver);
	}
	
	/**
	 * 
	 * 功能描述: 添加书签
	 *
	 */
	class AddBookSignEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			// action.t must already carry the UserSign to add; it is stored as given.
			UserSign sign = (UserSign)action.t;
			BeanFactory.getImpl(UserSignDao.class).insert(sign);
			
			// The action is posted before the request is sent, so listeners see the new bookmark
			// without waiting for the server.
			Controller.eventBus.post(action);
			// 插入成功后, 查询这条记录的id
			int localid = BeanFactory.getImpl(UserSignDao.class).getMaxLocalId();
			action.localid = localid;
			UserSignEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			final Action out = action;
			// Nothing is posted from this response; a reply missing any field is printed and
			// leaves both the version and the local row unchanged.
			if (action.error == 0 && action.t != null) {
				try {
					String guid = action.params.get("guid");
					JSONObject json = new JSONObject((String) out.t);
					JSONObject jsonObject = json.getJSONObject("booksign");
					UserSign s = new UserSign();
					s.guid = guid;
					// The new object carries the localid saved in requestT along with the server
					// fields; be is stored as the JSON array's text.
					s.localid = action.localid;
					s.id = jsonObject.getInt("id");
					s.pageno = jsonObject.getInt("pageno");
					s.time = jsonObject.getInt("time");
					s.clr = jsonObject.getLong("clr");
					JSONArray beArr = jsonObject.getJSONArray("be");
					s.be = beArr.toString();
					UserSignEngine.this.update(guid, "sign", json.getInt("dataver"));
					BeanFactory.getImpl(UserSignDao.class).update(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class DeleteBookSignRuleEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid = action.params.get("guid");
			String ids = action.params.get("ids");
			// ids arrives wrapped in one character on each side, e.g. "[7]", leaving "7" as the
			// localid; a list such as "[7,8]" leaves "7,8", and Integer.valueOf throws before
			// anything is deleted.
			String substring = ids.substring(1, ids.length() - 1);
			int localid = Integer.valueOf(substring);
			int id = BeanFactory.getImpl(UserSignDao.class).findUserSignByLocalid(localid);
			// The localid is swapped for the server id looked up in the table and written back
			// into the params, so the server receives its own id rather than the local one.
			ids = StringUtil.toStringByInt(id);
			action.params.put("ids", ids);
			// The local row is deleted before the request, so it is gone even if the server call
			// fails.
			BeanFactory.getImpl(UserSignDao.class).delete(guid, localid);
			
			action.localid = localid;
			UserSignEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			final Action out = action;
			if (action.error == 0 && action.t != null) {
				try {
					String guid = action.params.get("guid");
					JSONObject json = new JSONObject((String) out.t);
					int dataver = json.getInt("dataver");
					UserSignEngine.this.update(guid, "sign", dataver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class GetMyBookSignEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			UserSignEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0 && action.t != null) {
				try {
					String guid = action.params.get("guid");
					JSONObject json = new JSONObject((String) action.t);
					int dataver = json.getInt("dataver");
					JSONArray signs = json.getJSONArray("signs");
					List<UserSign> list = new ArrayList<UserSign>();
					for (int i = 0; i < signs.length(); i++) {
						UserSign s = new UserSign();
						s.guid = guid;
						// clr is read as a long, as in the add response.
						s.clr = signs.getJSONObject(i).getLong("clr");
						s.time = signs.getJSONObject(i).getInt("time");
						s.pageno = signs.getJSONObject(i).getInt("pageno");
						JSONArray beArr = signs.getJSONObject(i).getJSONArray("be");
						s.be = beArr.toString();
						s.id = signs.getJSONObject(i).getInt("id");
						list.add(s);
					}
					// The version is written first, then the book's stored bookmarks are replaced
					// wholesale; an empty signs array clears them.
					UserSignEngine.this.update(guid, "sign", dataver);
					BeanFactory.getImpl(UserSignDao.class).deleteByGuid(guid);
					BeanFactory.getImpl(UserSignDao.class).insert(list);
					action.t = list;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// If parsing threw, action.t still holds the raw reply text, and the action is posted
			// anyway.
			Controller.eventBus.post(action);
		}
	}

	class GetMyBookSignLocalEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid =  action.params.get("guid");
			// Read straight from the table with no request; the action is posted at once with the
			// book's bookmarks.
			List<UserSign> userSigns = BeanFactory.getImpl(UserSignDao.class).findUserSignByGuid(guid);
			action.t = userSigns;
			Controller.eventBus.post(action);
		}
	}
	
	class GetMyBookSignPagenoEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid = action.params.get("guid");
			String pageno = action.params.get("pageno");
			// pageno stays a string and is passed as is to the two-argument lookup.
			List<UserSign> userSigns = BeanFactory.getImpl(UserSignDao.class).findUserSignByGuid(guid, pageno);
			action.t = userSigns;
			Controller.eventBus.post(action);
		}
	}
}
