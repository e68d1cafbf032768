/*
 * Routes recommendation requests through six handlers that share the Recommend base, whose
 * requestT passes each action to this engine's request. Each responseT reshapes a successful reply
 * before posting the action to the event bus, and failed actions are posted unchanged. Parsed
 * replies become maps of plain values and bean lists, so subscribers read fields by key.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.CommendBook;
import cn.mibetia.androidpad.db.bean.CommendData;
import cn.mibetia.androidpad.db.bean.CommendInfo;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendEngine extends BaseEngine {

	private static final String TAG = RecommendEngine.class.getName();

	@Override
	public void setRequestType() {
		requestType = USER_REQUEST;
	}

	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.BOOK_RECOMMEND, this, new BookRecommendEngine());
		EngineDispacher.register(ReqID.CLASS_RECOMMEND, this, new ClassRecommendEngine());
		EngineDispacher.register(ReqID.GET_CLASS_RECOMMEND_COUNT, this, new GetClassRecommendCountEngine());
		EngineDispacher.register(ReqID.GET_CLASS_RECOMMEND, this, new GetClassRecommendEngine());
		EngineDispacher.register(ReqID.GET_TEACHER_RECOMMEND_BOOKS, this, new GetTeacherRecommendBooksEngine());
		EngineDispacher.register(ReqID.GET_TEACHER_RECOMMEND_CLASS, this, new GetTeacherRecommendClassEngine());

	}

	class BookRecommendEngine extends Recommend {

		@Override
		public void responseT(Action res, Schedule schedule) {
			// The reply is posted as received, with res.t still holding the raw response object.
			if (res.error == 0) {
				Object jsonString = res.t;
			}
			Controller.eventBus.post(res);
		}
	}

	class ClassRecommendEngine extends Recommend {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				Object jsonString = res.t;
			}
			Controller.eventBus.post(res);
		}
	}

	class GetClassRecommendCountEngine extends Recommend {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				// Flattens the reply to string values. enforce becomes its decimal text, or "0"
				// when the key is absent, and address is null when devicerelevance is missing.
				if (res.t != null) {
					try {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject obj = JSON.parseObject((String) res.t);
						String newversion = obj.getString("newversion");
						String description = obj.getString("description");
						int enforce = obj.getIntValue("enforce");
						JSONObject jsonObject = obj.getJSONObject("devicerelevance");
						String address = jsonObject == null ? null : jsonObject.getString("address");

						map.put("newversion", newversion);
						map.put("description", description);
						map.put("enforce", enforce + "");
						map.put("address", address);
						res.t = map;
					} catch (JSONException e) {
						Logger.e(TAG, "recommendClass", e);
					}
				}
			}
			Controller.eventBus.post(res);
		}
	}

	class GetClassRecommendEngine extends Recommend {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				JSONObject obj = JSONObject.parseObject((String) res.t);

				// Produces the keys total, new and commends; getIntValue yields 0 for a missing
				// count.
				int total = obj.getIntValue("total");
				int newToal = obj.getIntValue("new");
				List<CommendInfo> commendInfos = JSON.parseArray(obj.getString("commends"), CommendInfo.class);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("total", total);
				map.put("new", newToal);
				map.put("commends", commendInfos);
				res.t = map;
			}
			Controller.eventBus.post(res);
		}
	}

	class GetTeacherRecommendBooksEngine extends Recommend {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0){
				JSONObject obj = JSONObject.parseObject((String) res.t);
				int total = obj.getIntValue("total");
				// books becomes a list of CommendBook beans, and total falls back to 0 when
				// absent.
				List<CommendBook> books = JSON.parseArray(obj.getString("books"), CommendBook.class);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("total", total);
				map.put("books", books);
				res.t = map;
			}
			Controller.eventBus.post(res);
		}
	}

	class GetTeacherRecommendClassEngine extends Recommend {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0){
				JSONObject obj = JSONObject.parseObject((String) res.t);
				int total = obj.getIntValue("total");
				// Same map shape as the class list reply but parsed into CommendData beans and
				// without a new count.
				List<CommendData> commendDatas = JSON.parseArray(obj.getString("commends"), CommendData.class);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("total", total);
				map.put("commends", commendDatas);
				res.t = map;
			}
			Controller.eventBus.post(res);
		}
	}

	/**
	 * Shared request side: every subclass sends its action unchanged and differs only in how the
	 * reply is unpacked.
	 */
	class Recommend extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			RecommendEngine.this.request(action, schedule);
		}
	}

}
