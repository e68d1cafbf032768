/*
 * Keeps a book's bookmarks in the local table and mirrors changes to the server. Add and delete
 * change the table first and send the action. They then immediately post a fresh page-keyed
 * snapshot of the book's bookmarks under BookFragment.TAG. Their replies record the server's
 * version through update, and the add reply also rewrites the stored row. A get reply replaces
 * every local bookmark of the book with the server's list, while the two local-only ids read the
 * table without a network call.
 */
package cn.mibetia.androidpad.engine;

import android.util.SparseArray;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookMarkActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.base.user.BookMarkDao;
import cn.mibetia.androidpad.db.base.user.UserBookverDao;
import cn.mibetia.androidpad.db.bean.BookMark;
import cn.mibetia.androidpad.db.bean.UserBookver;
import cn.mibetia.androidpad.fragment.read.BookFragment;
import cn.mibetia.androidpad.schedule.Schedule;

import com.jalrenex.BeanFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkEngine extends BaseEngine {

	private static final String TAG = BookMarkEngine.class.getName();

	@Override
	public void initConfig() {

		// The three ReqID handlers talk to the server. The two EngineID handlers only read the
		// local table and override no response step.
		EngineDispacher.register(ReqID.GET_BOOK_BOOKMARK, this,
				new GetBookMarkEngine());
		EngineDispacher.register(ReqID.ADD_BOOKMARK, this,
				new AddBookMarkEngine());
		EngineDispacher.register(ReqID.DELETE_BOOKMARK, this,
				new DeleteBookMarkEngine());

		EngineDispacher.register(EngineID.GET_BOOKMARKS, this,
				new GetBookMarksEngine());

		EngineDispacher
				.register(EngineID.GET_BOOKMARKS_BY_TIME, this,
						new GetBookMarksByTimeEngine());
	}

	public void getBookMarksForDb(Action action, Schedule schedule) {
		// Keyed by page number, so when two bookmarks share a page only the later one in list
		// order is kept. Any failure still posts the map, possibly empty.
		SparseArray<BookMark> bmMap = new SparseArray<BookMark>();
		try {
			String guid = action.params.get("guid");

			BookMarkDao bmd = BeanFactory.getImpl(BookMarkDao.class);

			List<BookMark> list = bmd.findBookMarkByGuid(guid);

			if (list != null) {
				for (BookMark bm : list) {
					bmMap.put(bm.getPageno(), bm);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		action.t = bmMap;

		Controller.eventBus.post(action);
	}
	
	/**
	 * A row for guid is inserted when the table has none for it, then the update runs.
	 */
	private void update(String guid, String column, int dataver) {

		UserBookverDao udd = BeanFactory.getImpl(UserBookverDao.class);

		ArrayList<UserBookver> findAll = udd.findAll();

		boolean found = false;
		// A null guid never matches here, so it always leads to a new row.
		for (UserBookver v : findAll) {
			if (guid != null && guid.equals(v.getGuid())) {
				found = true;
				break;
			}
		}

		if (!found) {
			UserBookver m = new UserBookver();
			m.setGuid(guid);
			udd.insert(m);
		}

		udd.update(guid, column, dataver);
	}
	
	private void insertBookMarks(String guid, JSONObject json) {
		try {
			int dataver = json.getInt("dataver");

			JSONArray bookmarks = json.getJSONArray("bookmarks");

			// Every entry is parsed before the delete below, so a malformed reply throws first and
			// leaves the local bookmarks untouched.
			List<BookMark> list = new ArrayList<BookMark>();

			for (int i = 0; i < bookmarks.length(); i++) {

				BookMark bm = new BookMark();

				bm.setGuid(guid);
				bm.setClr(bookmarks.getJSONObject(i).getLong("clr"));
				bm.setTm(bookmarks.getJSONObject(i).getInt("time"));
				bm.setPageno(bookmarks.getJSONObject(i).getInt("pageno"));
				bm.setTitle(bookmarks.getJSONObject(i).getString("title"));

				list.add(bm);

			}

			// replace all local bookmarks of this book with the server's
			BeanFactory.getImpl(BookMarkDao.class).deleteByGuid(guid);

			BeanFactory.getImpl(BookMarkDao.class).insert(list);

			// The book's bookmark version is recorded only after the new rows are in.
			update(guid, "bookmark", dataver);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setRequestType() {
		requestType = USER_REQUEST;
	}

	class GetBookMarkEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			request(action, schedule);
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				if (action.t != null) {
					String guid = action.params.get("guid");
					try {
						JSONObject object = new JSONObject((String) action.t);

						insertBookMarks(guid, object);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// t is set to true whether or not the reply parsed, since JSON errors are
					// caught above.
					action.t = true;
				}
			}

			Controller.eventBus.post(action);
		}
	}

	class DeleteBookMarkEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			Map<String, String> params = action.params;
			String guid = params.get("guid");

			// The row is read before it is deleted so its localid can go out with the server
			// request.
			BookMark bookmark = BeanFactory.getImpl(BookMarkDao.class)
					.findBookMarkByGuidAndPageno(guid,
							Integer.valueOf(params.get("pageno")));

			// pageno must be a decimal integer string, because Integer.valueOf throws otherwise.
			BeanFactory.getImpl(BookMarkDao.class).delete(guid,
					Integer.valueOf(params.get("pageno")));

			action.localid = bookmark.getLocalid();

			request(action, schedule);

			// A new local-bookmark action is filled from the table and posted at once, before any
			// server reply arrives.
			Action bookAction = BookMarkActionFactory.getLocalBookMarkAction(
					guid, BookFragment.TAG);

			getBookMarksForDb(bookAction, schedule);

		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0) {
				if (action.t != null) {

					try {
						JSONObject responseJsonObject = new JSONObject(
								(String) action.t);

						String guid = action.params.get("guid");

						int dataver = responseJsonObject.getInt("dataver");

						update(guid, "bookmark", dataver);

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		}

	}

	class AddBookMarkEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {

			Map<String, String> params = action.params;

			String guid = params.get("guid");

			// pageno, clr and tm are parsed from strings, so a missing or non-numeric value throws
			// before anything is stored.
			BookMark m = new BookMark(guid, Integer.valueOf(params
					.get("pageno")), params.get("title"), (long) Long
					.valueOf(params.get("clr")), Integer.valueOf(params
					.get("tm")));

			BeanFactory.getImpl(BookMarkDao.class).insert(m);

			// The row is read back after the insert to pick up its localid, which then goes out
			// with the request.
			BookMark bookmark = BeanFactory.getImpl(BookMarkDao.class)
					.findBookMarkByGuidAndPageno(guid, m.getPageno());

			action.localid = bookmark.getLocalid();

			request(action, schedule);

			Action bookAction = BookMarkActionFactory.getLocalBookMarkAction(
					guid, BookFragment.TAG);

			getBookMarksForDb(bookAction, schedule);

		}

		@Override
		public void responseT(Action action, Schedule schedule) {

			if (action.error == 0 && action.t != null) {
				try {

					BookMark bm = new BookMark();

					JSONObject obj = new JSONObject((String) action.t);

					int dataver = obj.getInt("dataver");

					JSONObject jsonObject = obj.getJSONObject("bookmark");

					bm.setTm(jsonObject.getInt("time"));

					bm.setTitle(jsonObject.getString("title"));

					bm.setGuid(action.params.get("guid"));

					// clr is read as a double and truncated to long.
					bm.setClr((long) jsonObject.getDouble("clr"));

					// The server's time, title and clr replace the stored values before the
					// version is recorded.
					BeanFactory.getImpl(BookMarkDao.class).update(bm);

					update(bm.getGuid(), "bookmark", dataver);

				} catch (JSONException e) {

					e.printStackTrace();

				}
			}

		}

	}

	class GetBookMarksEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			// Builds the same page-keyed snapshot as after add or delete, but posts it on the
			// caller's own action.
			getBookMarksForDb(action, schedule);

		}

	}

	class GetBookMarksByTimeEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid = action.params.get("guid");

			// The list is posted straight from the table in whatever order the DAO returns, and no
			// request is sent.
			List<BookMark> list = BeanFactory.getImpl(BookMarkDao.class)
					.findBookMarkByTimeAndGuid(guid);

			action.t = list;

			Controller.eventBus.post(action);

		}
	}

}
