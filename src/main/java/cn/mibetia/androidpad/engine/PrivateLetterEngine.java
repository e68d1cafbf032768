/*
 * Handles the private-letter and class-message requests by registering seven request ids with
 * EngineDispacher. Every handler extends Private, whose requestT forwards the action to this
 * engine's request. When error is 0, responseT parses the JSON string in res.t into beans or
 * copies counts into res.params. Each handler posts the action on Controller.eventBus whatever the
 * outcome. Parse exceptions are printed and swallowed, so after a failure res.t may still hold the
 * raw reply string.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.LetterData;
import cn.mibetia.androidpad.db.bean.LetterUserInfo;
import cn.mibetia.androidpad.db.bean.MessageData;
import cn.mibetia.androidpad.db.bean.MessageInfo;
import cn.mibetia.androidpad.db.bean.PrivateLetter;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrivateLetterEngine extends BaseEngine {
	@Override
	public void setRequestType() {
		requestType=USER_REQUEST;
	}
	
	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.GET_PRIVATE_LETTER_USERLIST, this,new GetPrivateLetterUserListEngine());
		EngineDispacher.register(ReqID.GET_PRIVATE_LETTERLIST, this,new GetPrivateLetterListEngine());
		EngineDispacher.register(ReqID.DELETE_PRIVATE_LETTER, this,new DeletePrivateLetterEngine());
		EngineDispacher.register(ReqID.SEND_PRIVATE_LETTER, this,new SendPrivateLetterEngine());
		EngineDispacher.register(ReqID.SEND_MESSAGE_COUNT, this,new SendMessageCountEngine());
		EngineDispacher.register(ReqID.SEND_MESSAGE_LIST, this,new SendMessageListEngine());
		EngineDispacher.register(ReqID.SEND_CLASS_MESSAGE, this,new SendClassMessageEngine());
	}
	
	/**
	 * Base handler: its request side only forwards to this engine's request, and subclasses supply
	 * responseT.
	 */
	class Private extends EngineDispacher.EngineBean{
		 
		
		@Override
		public void requestT(Action action, Schedule schedule) {
			PrivateLetterEngine.this.request(action,schedule);
			
		}
		
	}
	class GetPrivateLetterUserListEngine extends Private{
		 

		@Override
		public void responseT(Action res, Schedule schedule) {
			// 返回结果
			if (res.error == 0) {
				try {
					// The total count is stored in res.params as a string before the users are
					// parsed. If parsing fails later, the count is already set while res.t stays
					// the raw string.
					JSONObject object = JSONObject.parseObject((String)res.t);
					String count = object.getString("count");
					res.params.put("count", count);
					JSONArray array = JSON.parseArray(object.getString("users"));
					Iterator<Object> iterator = array.iterator();
					List<LetterUserInfo> letterusers = new ArrayList<LetterUserInfo>();
					while (iterator.hasNext()) {
						// Each users element must be a JSON object. Anything else throws
						// ClassCastException, which the catch below swallows.
						JSONObject object2 = (JSONObject) iterator.next();
						UserInfo userinfo = JSON.parseObject(object2.getString("user"), UserInfo.class);
						int count2 = object2.getIntValue("count");
						int newcount = object2.getIntValue("newcount");
						LetterData lastletter = JSON.parseObject(object2.getString("lastletter"), LetterData.class);
						LetterUserInfo letterUserInfo = new LetterUserInfo();
						letterUserInfo.user = userinfo;
						letterUserInfo.count = count2;
						letterUserInfo.newcount = newcount;
						letterUserInfo.lastletter = lastletter;
						letterusers.add(letterUserInfo);
					}
					res.t = letterusers;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Controller.eventBus.post(res);
		}
	}
	class GetPrivateLetterListEngine extends Private{

		@Override
		public void responseT(Action res, Schedule schedule) {
			// 返回结果
			if (res.error == 0) {
				try {
					// res.t becomes a map holding the other user under destuserinfo and the
					// PrivateLetter list under letters. count and newcount go into res.params.
					Map<String, Object> objects = new HashMap<String, Object>();
					JSONObject object = JSONObject.parseObject((String)res.t);
					String count = object.getString("count");
					String newcount = object.getString("newcount");
					res.params.put("count", count);
					res.params.put("newcount", newcount);
					objects.put("destuserinfo", JSON.parseObject(object.getString("user"), UserInfo.class));
					objects.put("letters", JSONArray.parseArray(object.getString("letters"), PrivateLetter.class));
					res.t = objects;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Controller.eventBus.post(res);
		}
	}
	class DeletePrivateLetterEngine extends Private{

		@Override
		public void responseT(Action res, Schedule schedule) {
			// 返回结果
			if (res.error == 0) {
				try {
					// Only the remaining count is read into res.params, and res.t keeps the raw
					// reply. The send handler below does the same.
					JSONObject object = JSONObject.parseObject((String)res.t);
					String count = object.getString("count");
					res.params.put("count", count);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Controller.eventBus.post(res);
		}
	}
	class SendPrivateLetterEngine extends Private{

		@Override
		public void responseT(Action res, Schedule schedule) {
			// 返回结果
			if (res.error == 0) {
				try {
					JSONObject object = JSONObject.parseObject((String)res.t);
					String count = object.getString("count");
					res.params.put("count", count);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Controller.eventBus.post(res);
		}
	}
	class SendMessageCountEngine extends Private{

		@Override
		public void responseT(Action res, Schedule schedule) {
			// 返回结果
			if (res.error == 0) {
				try {
					// The parsed JSONObject itself serves as the map, because fastjson's
					// JSONObject implements Map<String,Object>.
					Map<String, Object> map = JSON.parseObject((String)res.t);
					res.t = map;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Controller.eventBus.post(res);
		}
	}
	class SendMessageListEngine extends Private{

		@Override
		public void responseT(Action res, Schedule schedule) {
			// 返回结果
			if (res.error == 0) {
				try {
					JSONObject object = JSONObject.parseObject((String)res.t);
					List<MessageData> datas = new ArrayList<MessageData>();
					JSONArray array = JSONObject.parseArray(object.getString("msgs"));
					// Each msgs element is serialized again and parsed as MessageData. A missing
					// total or newcount becomes 0 through getIntValue.
					for (int i = 0; i < array.size(); i++) {
						JSONObject object2 = array.getJSONObject(i);
						MessageData messageData = JSONObject.parseObject(object2.toString(), MessageData.class);
						datas.add(messageData);
					}
					MessageInfo messageInfo = new MessageInfo(object.getIntValue("total"), object.getIntValue("newcount"), datas);
					res.t = messageInfo;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Controller.eventBus.post(res);
		}
	}
	class SendClassMessageEngine extends Private{

		@Override
		public void responseT(Action res, Schedule schedule) {
			// 返回结果
			Controller.eventBus.post(res);
		}
	}
	
}
