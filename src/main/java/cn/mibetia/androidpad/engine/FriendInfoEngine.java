/*
 * Parses replies for attention lists, fan lists, adding and cancelling attention, and deleting
 * fans, and keeps GloableParams.relationInfos, a shared map keyed by shelfno, in step with them.
 * initConfig binds each request ID to a handler. The Friend base sends requests through this
 * engine's request, and each responseT parses only when res.error is 0, then posts the Action on
 * Controller.eventBus.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.bean.RelationInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FriendInfoEngine extends BaseEngine{

	@Override
	public void setRequestType() {
				requestType = USER_REQUEST;

	}

	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.GET_ATTENTION_FRIENDLIST, this,    new GetAttentionFriendListEngine());
		EngineDispacher.register(ReqID.GET_FANSLIST, this,    new GetAttentionFriendListEngine());
		EngineDispacher.register(ReqID.ADD_ATTENTION, this,    new AddAttentionEngine());
		EngineDispacher.register(ReqID.CANCEL_ATTENTION, this,    new CancelAttentionEngine());
		EngineDispacher.register(ReqID.DELETE_FANS, this,    new DeleteFansEngine());
	}
	
	class Friend extends EngineDispacher.EngineBean{

		@Override
		public void requestT(Action action, Schedule schedule) {
			request(action, schedule);
		}
		
	}
	
	
	/**
	 * Serves both the attention list and the fan list: each users entry becomes a RelationInfo of
	 * its online flag and bound UserInfo, keyed by that user's shelfno, so when a shelfno repeats
	 * only the last entry is kept.
	 */
	class GetAttentionFriendListEngine extends Friend{

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0){//成功
				try {
				JSONObject jsonObject = JSON.parseObject((String)res.t);
				String usersstr = jsonObject.getString("users");
				JSONArray jsonArray = JSON.parseArray(usersstr);
				Iterator<Object> iterator = jsonArray.iterator();
				Map<String, RelationInfo> map = new HashMap<String, RelationInfo>();
				while (iterator.hasNext()){
					JSONObject next = (JSONObject) iterator.next();
					int online = next.getInteger("online");
					String userstr = next.getString("user");
					UserInfo userInfo = (UserInfo) (JSON.parseObject(userstr,UserInfo.class));
					RelationInfo relationInfo = new RelationInfo(online, userInfo);
					map.put(userInfo.getShelfno(), relationInfo);
				}
				res.t = map;

					// Only requests whose params contain a care key, whatever its value, merge the
					// list into the shared relationInfos; putAll adds and overwrites but never
					// removes entries that are missing from the reply.
					if (res.params.containsKey("care")){
						GloableParams.relationInfos.putAll(map);
					}

			} catch (JSONException e) {
					e.printStackTrace();
			}
					
			}
			Controller.eventBus.post(res);		
			}
		}
	
	
	class AddAttentionEngine extends Friend{

		@Override
		public void responseT(Action res, Schedule schedule){
			if(res.error == 0){//成功
				try {
					
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonobject = JSONObject.parseObject((String)res.t);
					map.put("dataver", jsonobject.getString("dataver"));
					map.put("count", jsonobject.getString("count"));
					map.put("online", jsonobject.getString("online"));
					// online is read twice, as a string for the subscriber's map and as an int (0
					// when missing) for the RelationInfo, and the global entry below is keyed by
					// the request's shelfno parameter, not by the returned user.
					UserInfo userInfo = (UserInfo) (JSON.parseObject(jsonobject.getString("user"),UserInfo.class));
					RelationInfo relationInfo = new RelationInfo(jsonobject.getIntValue("online"), userInfo);
					//以shlefno为键值，存储关爱的用户基本信息；
					GloableParams.relationInfos.put(res.params.get("shelfno"), relationInfo);
					map.put("user", userInfo);
					res.t = map;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
			Controller.eventBus.post(res);
			
		}
		
	}
	
	
	class CancelAttentionEngine extends Friend{

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0){//成功
				try {
					
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonobject = JSONObject.parseObject((String)res.t);
						map.put("dataver", jsonobject.getString("dataver"));
						map.put("count", jsonobject.getString("count"));
						// The shared entry is removed only after the reply parses; because
						// Exception is caught, any failure in these lines still falls through to
						// the post.
						res.t = map;
						//删除关爱的数据
						GloableParams.relationInfos.remove(res.params.get("shelfno"));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			Controller.eventBus.post(res);
			
		}
		
	}
	
	
class DeleteFansEngine extends Friend{

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0){//成功
				try {
					
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonobject = JSONObject.parseObject((String)res.t);
						// Only count is passed on, and relationInfos is not changed.
						map.put("count", jsonobject.getString("count"));
						res.t = map;
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			Controller.eventBus.post(res);
			
		}
		
	}


}
