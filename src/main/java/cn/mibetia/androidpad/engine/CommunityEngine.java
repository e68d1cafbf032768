/*
 * Registers handlers for community request IDs with EngineDispacher and turns each JSON reply into
 * typed data for the UI. Every handler extends the inner Community class, whose requestT hands the
 * action to this engine's own request method, so all outgoing calls share one path. On the way
 * back, each responseT checks res.error. Only when it is 0 does it replace the raw JSON string in
 * res.t with beans, lists or maps parsed with fastjson. The action is then posted on
 * Controller.eventBus whatever the error, so subscribers see failures as well as results.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.BookStat;
import cn.mibetia.androidpad.db.bean.ClassStat;
import cn.mibetia.androidpad.db.bean.NotifyData;
import cn.mibetia.androidpad.db.bean.StudentRankInfo;
import cn.mibetia.androidpad.db.bean.UserStat;
import cn.mibetia.androidpad.engine.bean.BookRank;
import cn.mibetia.androidpad.engine.bean.BookScore;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CommunityEngine extends BaseEngine {

	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.BOOK_STATIS_INFO, this,
				new BookStatisInfoEngine());
		EngineDispacher.register(ReqID.USER_STATIS_INFO, this,
				new UserStatisInfoEngine());
		EngineDispacher.register(ReqID.RELEASE_NEWS, this,
				new ReleaseNewsEngine());
		EngineDispacher.register(ReqID.GET_NOTIFY, this, new GetNotifyEngine());
		EngineDispacher.register(ReqID.STUDENT_RANK, this,
				new StudentRankEngine());
		EngineDispacher.register(ReqID.CLASS_STATIS_INFO, this,
				new ClassStatisInfoEngine());
		EngineDispacher.register(ReqID.BOOK_RANK, this, new BookRankEngine());
		// Two request IDs share this handler type, each with its own instance; both replies carry
		// a "score" object that is read into a BookScore.
		EngineDispacher.register(ReqID.RECOMMEND_SCORE, this,
				new RecommendScoreEngine());
		EngineDispacher.register(ReqID.GET_RECOMMEND_SCORE, this,
				new RecommendScoreEngine());

	}

	@Override
	public void setRequestType() {
		requestType = USER_REQUEST;
	}

	/**
	 * 学生排名的参数
	 *
	 *
	 */

	class StudentRankEngine extends Community {

		/**
		 * Builds a map holding "count" as an int and "users" as a StudentRankInfo list; fastjson's
		 * getIntValue gives 0 when "count" is absent.
		 */
		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {

				JSONObject obj = JSONObject.parseObject((String) res.t);
				Map<String, Object> map = new HashMap<String, Object>();
				int count = obj.getIntValue("count");
				List<StudentRankInfo> users = JSONArray.parseArray(
						obj.getString("users"), StudentRankInfo.class);
				map.put("count", count);
				map.put("users", users);
				res.t = map;
			}
			Controller.eventBus.post(res);
		}

	}

	class ClassStatisInfoEngine extends Community {

		@Override
		public void responseT(Action res, Schedule schedule) {

			if (res.error == 0) {
				// The reply's "users" value is itself a JSON object keyed by numeric strings, each
				// mapping to one ClassStat.
				JSONObject obj = JSONObject.parseObject(JSONObject
						.parseObject((String) res.t).getString("users"));
				Set<String> set = obj.keySet();
				Iterator<String> iterator = set.iterator();
				TreeMap<Integer, ClassStat> map = new TreeMap<Integer, ClassStat>();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Integer.valueOf throws NumberFormatException on a non-numeric key, which
					// ends responseT before the post. The TreeMap orders entries numerically, so
					// keys "10", "2", "9" iterate as 2, 9, 10 rather than the string order 10, 2,
					// 9.
					int k = Integer.valueOf(key);
					map.put(k,
							JSONObject.parseObject(obj.getString(key),
									ClassStat.class));
				}
				res.t = map;
			}
			Controller.eventBus.post(res);

		}
	}

	/**
	 * 获取用户统计信息
	 *
	 *
	 */

	class UserStatisInfoEngine extends Community {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				UserStat userstat = JSON.parseObject(JSONObject.parseObject(
						(String) res.t).getString("userstat"), UserStat.class);
				res.t = userstat;
			}
			Controller.eventBus.post(res);
		}

	}

	class BookStatisInfoEngine extends Community {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				JSONObject obj = JSONObject.parseObject(JSONObject
						.parseObject((String) res.t).getString("books"));
				// Keeps the original string keys of "books"; a HashMap gives no iteration order,
				// unlike the sorted class map.
				Map<String, BookStat> map = new HashMap<String, BookStat>();
				Set<String> set = obj.keySet();
				Iterator<String> iterator = set.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();

					map.put(key,
							JSONObject.parseObject(obj.getString(key),
									BookStat.class));
				}
				res.t = map;
			}
			Controller.eventBus.post(res);
		}
	}

	class GetNotifyEngine extends Community {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				List<NotifyData> notifys = JSONObject.parseArray(JSONObject
						.parseObject((String) res.t).getString("notifys"),
						NotifyData.class);
				res.t = notifys;
			}
			Controller.eventBus.post(res);
		}

	}

	class ReleaseNewsEngine extends Community {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				// The body is parsed, but res.t keeps the original string that subscribers
				// receive.
				JSONObject.parseObject((String) res.t);
			}
			Controller.eventBus.post(res);
		}
	}

	class RecommendScoreEngine extends Community {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				BookScore bookscore = JSONObject.parseObject(JSONObject
						.parseObject((String) res.t).getString("score"),
						BookScore.class);
				res.t = bookscore;
			}
			Controller.eventBus.post(res);
		}
	}

	class BookRankEngine extends Community {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				List<BookRank> books = JSONObject.parseArray(JSONObject
						.parseObject((String) res.t).getString("books"),
						BookRank.class);
				res.t = books;
			}
			Controller.eventBus.post(res);
		}

	}

	/**
	 * Base of every handler here; as an inner class it reaches the enclosing CommunityEngine,
	 * whose request sends the action out with its schedule.
	 */
	class Community extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {

			CommunityEngine.this.request(action, schedule);

		}
	}

}
