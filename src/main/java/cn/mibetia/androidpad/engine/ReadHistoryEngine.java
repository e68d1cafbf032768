/*
 * Handles reading-history requests by registering five handlers with EngineDispacher. Some
 * handlers answer from the local ReadHistoryDao alone, while others also send the action on
 * through this engine's request and finish in responseT. Commit and delete change the local table
 * before the request goes out. Fetching from the server stores the returned records and asks for
 * their book data. Successful server replies to commit, delete and fetch carry a dataver, which
 * update writes to the "history" column of the UserDataver row.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.user.ReadHistoryDao;
import cn.mibetia.androidpad.db.base.user.UserDataverDao;
import cn.mibetia.androidpad.db.bean.ReadHistory;
import cn.mibetia.androidpad.db.bean.UserDataver;
import cn.mibetia.androidpad.engine.bean.ReadData;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrenex.BeanFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReadHistoryEngine extends BaseEngine {
	private static final String TAG = "BookDataEngineImpl";
	
	@Override
	public void setRequestType() {
		requestType = USER_REQUEST;

	}

	@Override
	public void initConfig() {
		// Request IDs and engine IDs share one registry; the two EngineID entries serve local-only
		// lookups that never call request.
		EngineDispacher.register(ReqID.GET_USER_READ_HISTORY, this, new GetUserReadHistoryEngine());
		EngineDispacher.register(EngineID.GET_USER_READ_HISTORY_DATA, this, new GetUserReadHistoryDataEngine());
		EngineDispacher.register(ReqID.DELETE_USER_READ_HISTORY, this, new DeleteUserReadHistoryEngine());
		EngineDispacher.register(ReqID.COMMIT_USER_READ_HISTORY, this, new CommitUserReadHistoryEngine());
		EngineDispacher.register(EngineID.GET_READ_HISTORY_BY_GUID, this, new GetReadHisotryByGuidEngine());
		
	}
	
	/**
	 * Writes dataver into the named column of the user data version table; when the table is empty
	 * a blank UserDataver is inserted first so the update has a row to change.
	 */
	private void update(String column, int dataver){
		UserDataverDao udd = BeanFactory.getImpl(UserDataverDao.class);
		ArrayList<UserDataver> findAll = udd.findAll();
		if(findAll.size() == 0){
			UserDataver userDataver = new UserDataver();
			udd.insert(userDataver);
		}
		udd.update(column, dataver);
	}
	
	/**
	 * 提交同步阅读记录
	 *
	 */
	public class CommitUserReadHistoryEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			Map<String, String> map = action.params;
			String string = map.get("readdata");
			ReadData readdata = JSON.parseObject(string, ReadData.class);
			// The outgoing readdata parameter must be a JSON array, so the single record is
			// wrapped, {"guid":"g"} becoming [{"guid":"g"}]; the local record is built from the
			// unwrapped string parsed above.
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(string).append("]");
			map.put("readdata", sb.toString());
			
			ReadHistory m = new ReadHistory();
			m.guid = readdata.getGuid();
			m.pageno = readdata.getPageno();
			m.time = readdata.getEndtime();
			m.showpage = readdata.getShowpage();
			ReadHistoryDao impl = BeanFactory.getImpl(ReadHistoryDao.class);
			// Upsert keyed on guid keeps one local record per book, and a later commit overwrites
			// its page, showpage and time.
			ReadHistory rh = impl.findByGuid(m.guid);
			if(rh == null)
				impl.insert(m);
			else
				impl.update(m);
			// Re-read after the write to obtain the record's localid, which is set on the action
			// before it is sent.
			ReadHistory localRh = impl.findByGuid(m.guid);
			action.localid = localRh.localid;
				
			ReadHistoryEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			// Only a successful reply stores its dataver; the action is posted to the event bus
			// whether or not it failed.
			if(res.error == 0){
				int dataver = JSON.parseObject((String)res.t).getInteger("dataver");
				ReadHistoryEngine.this.update("history", dataver);
			}
			Controller.eventBus.post(res);
		}

	}
	
	/**
	 * 删除阅读记录
	 *
	 */
	public class DeleteUserReadHistoryEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			List<ReadHistory> list = (List<ReadHistory>)action.t;
			ReadHistoryDao impl = BeanFactory.getImpl(ReadHistoryDao.class);
			// Local rows are removed and subscribers notified before the server request, so
			// listeners see the deletion without waiting; the same action is posted again when
			// responseT runs.
			impl.delete(list);
			Controller.eventBus.post(action);
			ReadHistoryEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0){
				int dataver = JSON.parseObject((String)res.t).getInteger("dataver");
				ReadHistoryEngine.this.update("history", dataver);
			}
			Controller.eventBus.post(res);		
		}

	}
	
	public class GetReadHisotryByGuidEngine extends EngineDispacher.EngineBean{

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid = action.params.get("guid");
			
			// Local lookup only; action.t is null when no record has this guid.
			ReadHistory history = BeanFactory.getImpl(ReadHistoryDao.class).findByGuid(guid);			
			action.t = history;
			Controller.eventBus.post(action);
		}

	}

	/**
	 * 从本地数据库读取全部阅读记录
	 *
	 */
	public class GetUserReadHistoryDataEngine extends EngineDispacher.EngineBean {
		@Override
		public void requestT(Action action, Schedule schedule) {
			ReadHistoryDao impl = BeanFactory.getImpl(ReadHistoryDao.class);
			List<ReadHistory> hiss = impl.findAll();
			action.t = hiss;
			Controller.eventBus.post(action);
		}

	}
	/**
	 * 从服务器获取阅读记录，请求相关书籍数据并保存到本地
	 *
	 */
	public class GetUserReadHistoryEngine extends EngineDispacher.EngineBean {
		@Override
		public void requestT(Action action, Schedule schedule) {
			ReadHistoryEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			long currentTimeMillis = System.currentTimeMillis();
			Logger.i(TAG, currentTimeMillis+" LOGIN_READHISTORY_END");
			if(res.error == 0){
				if(res.t != null){
					JSONObject parseObject = JSONObject.parseObject((String) res.t);
					int dataver = parseObject.getInteger("dataver");
					// Without a historys key nothing is stored, but dataver is still recorded
					// below.
					if(parseObject.containsKey("historys")){
						final List<ReadHistory> list = JSON.parseArray(parseObject.getJSONArray("historys").toString(), ReadHistory.class);
						StringBuilder sb = new StringBuilder();
						if(list.size() > 0){
							sb.append("[");
							for (int i = 0; i < list.size(); i++) {
								// Builds a JSON array of guids and then drops the trailing comma,
								// so guids a and b give ["a","b", and then ["a","b"].
								sb.append("\"").append(list.get(i).guid).append("\"").append(",");
							}
							sb.deleteCharAt(sb.length() - 1).append("]");
							
							// One book-data request covers all returned guids and reuses the
							// reply's tag.
							Action bdAction = BookDataActionFactory.createGetBookDataAction(sb.toString(), res.tag);							
							RequestManager.execute(bdAction);
						}
						
						// Insertion runs on singleThread, so the response may be posted and
						// dataver updated before the records reach the database; an empty list is
						// still handed to insertList.
						singleThread.execute(new Runnable() {
							@Override
							public void run() {
								ReadHistoryDao impl = BeanFactory.getImpl(ReadHistoryDao.class);
								impl.insertList(list);
							}
						});
					}
					ReadHistoryEngine.this.update("history", dataver);
				}
			}
			Controller.eventBus.post(res);
		}
	}

}
