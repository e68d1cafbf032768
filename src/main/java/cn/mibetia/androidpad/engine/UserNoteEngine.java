/*
 * Keeps the user's postils and comments for each book in step between the local database and the
 * server, and serves them from the database to the UI. Add beans insert the note locally first,
 * carry its localid on the action, and send the request. On reply they copy the server id, time
 * and content into that row. Fetch beans replace all of a book's stored notes with the server
 * list, and local beans answer from the database without a request. Every successful write records
 * the returned dataver in the book's UserBookver row through update.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.action.factory.UserNoteActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.user.CommentDao;
import cn.mibetia.androidpad.db.base.user.PostilDao;
import cn.mibetia.androidpad.db.base.user.UserBookverDao;
import cn.mibetia.androidpad.db.bean.Comment;
import cn.mibetia.androidpad.db.bean.Postil;
import cn.mibetia.androidpad.db.bean.UserBookver;
import cn.mibetia.androidpad.fragment.read.menu.discuss.CommentMeFragment;
import cn.mibetia.androidpad.schedule.Schedule;
import cn.mibetia.androidpad.view.widget.read.PostilListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalrenex.BeanFactory;

import java.util.ArrayList;
import java.util.List;

public class UserNoteEngine extends BaseEngine {

	@Override
	public void setRequestType() {
		requestType = USER_REQUEST;
	}

	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.ADD_POSTIL, this, new AddPostilEngine());
		EngineDispacher.register(ReqID.ADD_COMMENT, this, new AddCommentEngine());
		EngineDispacher.register(ReqID.GET_USER_POSTILS, this, new GetUserPostilsEngine());
		EngineDispacher.register(ReqID.GET_USER_COMMENTS, this, new GetUserCommentsEngine());
		EngineDispacher.register(EngineID.GET_USER_LOCAL_POSTILS, this, new GetUserLocalPostilsEngine());
		EngineDispacher.register(EngineID.GET_USER_LOCAL_COMMENTS, this, new GetUserLocalCommentsEngine());
		EngineDispacher.register(EngineID.GET_USER_LOCAL_ZONE_POSTILS, this, new GetUserLocalZonePostilsEngine());

	}

	/**
	 * 更新书籍的数据版本
	 * 
	 * @param guid
	 *            书籍
	 * @param column
	 *            是評論還是批注的更新
	 * @param dataver
	 *            数据版本
	 */
	private void update(String guid, String column, int dataver) {
		// When no version row exists for the guid, a bare row holding the guid is inserted first.
		// In both cases dataver goes into the named column.
		UserBookverDao udd = BeanFactory.getImpl(UserBookverDao.class);
		// Only the row count matters here; the rows themselves are not used.
		ArrayList<UserBookver> findAll = (ArrayList<UserBookver>) udd.findByCondition(new String[] { "*" }, "guid=?",
				new String[] { guid }, null);
		if (findAll.size() == 0) {
			UserBookver m = new UserBookver();
			m.setGuid(guid);
			udd.insert(m);
			udd.update(guid, column, dataver);
		} else {
			udd.update(guid, column, dataver);
		}
	}

	/**
	 * 
	 * 功能描述: 添加用户批注
	 * 
	 *
	 */
	class AddPostilEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			Postil pos = new Postil();
			pos.guid = action.params.get("guid");
			pos.be = action.params.get("be");
			pos.booktext = action.params.get("booktext");
			pos.text = action.params.get("text");
			// pageno and zone must be numeric strings; otherwise Integer.valueOf throws before
			// anything is stored or sent.
			pos.pageno = Integer.valueOf(action.params.get("pageno"));
			pos.zone = Integer.valueOf(action.params.get("zone"));
			pos.showpage = action.params.get("showpage");
			pos.devicetype = GloableParams.devicetype;
			pos.time = (int) (System.currentTimeMillis() / 1000);
			BeanFactory.getImpl(PostilDao.class).insert(pos);
			// The highest localid right after the insert is taken as the new row's id and carried
			// on action.localid, which is how responseT finds this row again.
			int localid = BeanFactory.getImpl(PostilDao.class).getMaxLocalId();
			pos.localid = localid;
			action.localid = localid;
			UserNoteEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				JSONObject object = JSON.parseObject((String)action.t);
				int dataver = object.getIntValue("dataver");
				JSONObject jsonObject = object.getJSONObject("notedata");
				// The local row is updated in place rather than inserted again, so the note keeps
				// its localid and gains the server id.
				Postil an = BeanFactory.getImpl(PostilDao.class).findPostilByLocalid(action.localid);
				an.id = jsonObject.getIntValue("id");
				an.time = jsonObject.getIntValue("time");
				an.devicetype = GloableParams.devicetype;

				JSONObject content = jsonObject.getJSONObject("content");
				an.guid = content.getString("guid");
				an.text = content.getString("text");
				an.zone = content.getIntValue("zone");
				// The reply names its fields differently: page maps to pageno and original maps to
				// booktext.
				an.pageno = content.getIntValue("page");
				an.showpage = content.getString("showpage");
				an.booktext = content.getString("original");
				an.be = content.getString("be");
				BeanFactory.getImpl(PostilDao.class).update(an);
				UserNoteEngine.this.update(an.guid, "postil", dataver);

				// 告诉上层要更新批注
				Action dynamicAction = DynamicActionFactory.getPostailPosition(an.guid, an.pageno, PostilListView.class.getName() + an.pageno);
				// Listeners learn of the new postil only through this dynamic action, keyed by the
				// PostilListView class name followed by the page number; this responseT never
				// posts the action itself, even on failure.
				RequestManager.execute(dynamicAction);
			}
		}
	}

	/**
	 * 
	 * 功能描述: 添加用户评论
	 * 
	 *
	 */
	class AddCommentEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			// A comment holds only guid and text, so unlike a postil there is no page or zone to
			// parse.
			Comment pos = new Comment();
			pos.guid = action.params.get("guid");
			pos.text = action.params.get("text");
			pos.devicetype = GloableParams.devicetype;
			pos.time = (int) (System.currentTimeMillis() / 1000);
			BeanFactory.getImpl(CommentDao.class).insert(pos);
			// As with postils, the highest localid after the insert identifies the new row for
			// responseT.
			int localid = BeanFactory.getImpl(CommentDao.class).getMaxLocalId();
			pos.localid = localid;
			action.localid = localid;
			UserNoteEngine.this.request(action, schedule);
			// 用于更新本地界面的评论
			Action commentMeAction = UserNoteActionFactory.getLocalDiscussList(pos.guid, CommentMeFragment.TAG);
			// The list refresh is issued after the request call and uses only the locally stored
			// comment, which has no server id at this point.
			RequestManager.execute(commentMeAction);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				JSONObject object = JSON.parseObject((String) action.t);
				int dataver = object.getIntValue("dataver");
				JSONObject jsonObject = object.getJSONObject("notedata");
				
				// The row saved in requestT is found by the localid carried on the action and
				// overwritten with the server id and time.
				Comment an = BeanFactory.getImpl(CommentDao.class).findCommentByLocalid(action.localid);
				an.id = jsonObject.getIntValue("id");
				an.time = jsonObject.getIntValue("time");
				an.devicetype = GloableParams.devicetype;

				JSONObject content = jsonObject.getJSONObject("content");
				an.guid = content.getString("guid");
				an.text = content.getString("text");
				BeanFactory.getImpl(CommentDao.class).update(an);
				UserNoteEngine.this.update(an.guid, "comment", dataver);
				// 评论有了服务器id后再更新本地界面
				RequestManager.execute(UserNoteActionFactory.getLocalDiscussList(an.guid, CommentMeFragment.TAG));
			}
			// Unlike AddPostilEngine, the action is posted here whether or not the server reported
			// an error.
			Controller.eventBus.post(action);
		}
	}

	/**
	 * 得到用户批注
	 * 
	 *
	 */
	class GetUserPostilsEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			UserNoteEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				JSONObject object = JSON.parseObject((String) action.t);
				int dataver = object.getIntValue("dataver");
				JSONArray arr = object.getJSONArray("postils");
				List<Postil> list = new ArrayList<Postil>();
				String guid = action.params.get("guid");
				// An empty "postils" array gives an empty list, and the book's stored postils are
				// still cleared below.
				for (int i = 0; i < arr.size(); i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					Postil an = new Postil();
					// Each reply item has id and time at the top and the note fields under
					// content; devicetype is not read from the reply but set to this device's
					// type.
					an.id = jsonObject.getIntValue("id");
					an.time = jsonObject.getIntValue("time");
					an.devicetype = GloableParams.devicetype;

					JSONObject content = jsonObject.getJSONObject("content");
					an.guid = content.getString("guid");
					an.text = content.getString("text");
					an.zone = content.getIntValue("zone");
					an.pageno = content.getIntValue("page");
					an.showpage = content.getString("showpage");
					an.booktext = content.getString("original");
					an.be = content.getString("be");
					list.add(an);
				}
				action.t = list;
				// The book's stored postils are cleared before the server list is inserted, so the
				// table holds what the last reply returned for this book.
				BeanFactory.getImpl(PostilDao.class).deleteByGuid(guid);
				BeanFactory.getImpl(PostilDao.class).insert(list);
				// Here dataver is recorded after the insert, whereas GetUserCommentsEngine records
				// it before deleting.
				UserNoteEngine.this.update(guid, "postil", dataver);
			}
			Controller.eventBus.post(action);
		}
	}

	/**
	 * 得到用户评论
	 * 
	 *
	 */
	class GetUserCommentsEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			UserNoteEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				JSONObject object = JSON.parseObject((String) action.t);
				int dataver = object.getIntValue("dataver");
				String guid = action.params.get("guid");
				JSONArray arr = object.getJSONArray("comments");
				List<Comment> list = new ArrayList<Comment>();
				// Mirrors the postil fetch with only guid and text under content; an empty
				// comments array still clears the book's stored comments.
				for (int i = 0; i < arr.size(); i++) {
					JSONObject jsonObject = arr.getJSONObject(i);
					Comment an = new Comment();
					an.id = jsonObject.getIntValue("id");
					an.time = jsonObject.getIntValue("time");
					an.devicetype = GloableParams.devicetype;

					JSONObject content = jsonObject.getJSONObject("content");
					an.guid = content.getString("guid");
					an.text = content.getString("text");
					list.add(an);
				}
				action.t = list;
				// The version is recorded first, then the book's comments are deleted and the new
				// list inserted, so the table ends up holding only the last reply's comments.
				UserNoteEngine.this.update(guid, "comment", dataver);
				BeanFactory.getImpl(CommentDao.class).deleteByGuid(guid);
				BeanFactory.getImpl(CommentDao.class).insert(list);
			}
			Controller.eventBus.post(action);
		}
	}

	class GetUserLocalPostilsEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			// Answers from the database alone: no request is sent and no responseT is defined, so
			// the action is posted right away with the book's stored postils.
			String guid = action.params.get("guid");
			List<Postil> findPostilsByGuid = BeanFactory.getImpl(PostilDao.class).findPostilsByGuid(guid);
			action.t = findPostilsByGuid;
			Controller.eventBus.post(action);
		}
	}

	class GetUserLocalZonePostilsEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid = action.params.get("guid");
			// pageno and zone stay strings and go straight to the DAO query, so no number parsing
			// happens here.
			String pageno = action.params.get("pageno");
			String zone = action.params.get("zone");
			List<Postil> findPostilsByGuid = BeanFactory.getImpl(PostilDao.class).getPostilsByGuidAndPageno(guid, pageno, zone);
			action.t = findPostilsByGuid;
			Controller.eventBus.post(action);
		}
	}
	
	class GetUserLocalCommentsEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			// Same pattern for comments: the book's stored comments become action.t and the action
			// is posted at once.
			String guid = action.params.get("guid");
			List<Comment> findPostilsByGuid = BeanFactory.getImpl(CommentDao.class).findCommentsByGuid(guid);
			action.t = findPostilsByGuid;
			Controller.eventBus.post(action);
		}
	}
}
