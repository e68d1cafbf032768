/*
 * Handles the login and user-list requests by registering one handler per request id with
 * EngineDispacher. Each handler extends Login, whose requestT forwards the action to this engine's
 * request. On a reply, the handler's responseT parses the JSON string in res.t into beans,
 * replaces res.t with the parsed result and posts the action on Controller.eventBus. Some handlers
 * also cache data in DAOs and fall back to those caches when the error code is 600404. A
 * successful login sets the shared GloableParams fields, stores the user locally, replaces the
 * LoginTask held in lt and requests the care list.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.factory.FriendActionFactory;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.control.sync.KeepLiveTask;
import cn.mibetia.androidpad.control.sync.LoginTask;
import cn.mibetia.androidpad.db.base.school.ClassDao;
import cn.mibetia.androidpad.db.base.school.RelationDao;
import cn.mibetia.androidpad.db.base.school.UserInfoDao;
import cn.mibetia.androidpad.db.base.user.LClassDao;
import cn.mibetia.androidpad.db.base.user.LUserInfoDao;
import cn.mibetia.androidpad.db.bean.ClassInfo;
import cn.mibetia.androidpad.db.bean.Relation;
import cn.mibetia.androidpad.db.bean.UserDataver;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.task.NotifyTask;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jalrenex.BeanFactory;
import com.jalrenex.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 此引擎用于监听各种登录消息，比如登录成功，登录失败等
 */
public class LoginEngine extends BaseEngine {
	private static final String TAG = LoginEngine.class.getName();
	
	/**
	 * LoginTask from the most recent successful login. Each new login unregisters the previous one
	 * from the event bus before replacing it.
	 */
	public LoginTask lt;
	
	@Override
	public void setRequestType() {
		requestType = USER_REQUEST;
	}
	
	@Override
	public void initConfig() {
		// Binds ten request ids to this engine and to the handler that processes each of them. The
		// ids cover the version check, the class, student and teacher lists, login, keep-alive,
		// exit, online state and password change.
		EngineDispacher.register(ReqID.CHECK_VERSON, this, new CheckVersionEngine());
		EngineDispacher.register(ReqID.GET_SCHOOL_CLASSES, this, new GetSchoolClassesEngine());
		EngineDispacher.register(ReqID.GET_CLASS_LIST, this, new GetClassListEngine());
		EngineDispacher.register(ReqID.GET_STUDENT_LIST, this, new GetStudentListEngine());
		EngineDispacher.register(ReqID.LOGIN, this, new LoginProessEngine());
		EngineDispacher.register(ReqID.KEEP_ALIVE, this, new keepAliveEngine());
		EngineDispacher.register(ReqID.EXIT, this, new ExitEngine());
		EngineDispacher.register(ReqID.USER_ONLINE, this, new UserOnLineEngine());
		EngineDispacher.register(ReqID.GET_TEACHER_LIST, this, new GetTeacherListEngine());
		EngineDispacher.register(ReqID.MODIFY_PASSWORD, this, new ModifyPasswordEngine());
	}
	
	/**
	 * 缓存班级信息到数据库
	 * @param classInfos
	 */
	private void saveClassInfo(List<ClassInfo> classInfos){
		// Deletes the existing rows only when findAll returns any, so the insert replaces the
		// cached classes instead of adding to them.
		LClassDao  instance  = BeanFactory.getImpl(LClassDao.class);
			ArrayList<ClassInfo> list = instance.findAll();
		if(list.size()>0){
			instance.deleteAll();
		}
		instance.insertList(classInfos);
	}
	
	/**
	 * 获取用户关注列表
	 * 
	 * @param shelfno
	 */
	private void getUserAttentionList(String shelfno) {
		// The shelfno argument is not read here. GloableParams.SHELFNO is used instead, which
		// setGloableParams has already set in the login flow. The care param is sent as an empty
		// string.
		Action action = FriendActionFactory.getMyCareList(GloableParams.SHELFNO, "");
		action.params.put("care", "");
		RequestManager.execute(action);
	}
	
	/**
	 * 设置全局数据
	 */
	private void setGloableParams(Action action, UserInfo userinfo) {
		// Stores the shelfno both in memory and in SpUtil under the key "shelfno", which
		// ExitEngine resets to "" on logout. The user role is derived from the usertype.
		GloableParams.SHELFNO = userinfo.getShelfno();
		GloableParams.userinfo = userinfo;
		SpUtil.putString("shelfno", GloableParams.SHELFNO);
		GloableParams.userRole = GloableParams.UserRole.checkUserRole(userinfo.getUsertype());
	}
	
	//登录引擎
	class Login extends EngineDispacher.EngineBean{

		@Override
		public void requestT(Action action, Schedule schedule) {
			LoginEngine.this.request(action, schedule);
			
		}
		
	};
	
	class CheckVersionEngine extends Login {
		
		@Override
		public void responseT(Action res, Schedule schedule) {
			// On success, res.t becomes a map of four strings, with enforce as text, so 1 becomes
			// "1". On JSONException, res.t is cleared and the action is still posted.
			if (res.error == 0 && res.t != null) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					// 解析数据
					JSONObject obj = JSON.parseObject((String) res.t);
					String newversion = obj.getString("newversion");
					String description = obj.getString("description");
					int enforce = obj.getIntValue("enforce");
					JSONObject deviceRelevance = obj.getJSONObject("devicerelevance");
					// devicerelevance may be missing from the reply. Then address is null, and the
					// map still gets a "address" entry with a null value.
					String address = deviceRelevance == null ? null : deviceRelevance.getString("address");
					// 缓存结果
					map.put("newversion", newversion);
					map.put("description", description);
					map.put("enforce", enforce + "");
					map.put("address", address);
					res.t = map;
				} catch (JSONException e) {
					Logger.e(TAG, "CHECKVERSION", e);
					res.t = null;
				}
			}
			// action的响应结果设置完成后发出回调
			Controller.eventBus.post(res);
		}
	}
	
	/**
	 * 获取学校班级列表
	 */
	class GetSchoolClassesEngine extends Login {
		
		@Override
		public void responseT(Action res, Schedule schedule) {
			ClassDao cd = BeanFactory.getImpl(ClassDao.class);
			if (res.error == 0) {
				if (res.t != null) {
					// The server's classall array is stored through ClassDao.insertList and then
					// returned in res.t.
					JSONArray jsonArray = JSON.parseObject((String) res.t).getJSONArray("classall");
					ArrayList<ClassInfo> list = JSON.parseObject(jsonArray.toJSONString(), new TypeReference<ArrayList<ClassInfo>>() {});
					cd.insertList(list);
					res.t = list;
					Logger.i(TAG, "getSchoolClassesReponse:" + list.size());
				}
			} else if (res.error == 600404) {
				res.t = cd.getClassInfoAll();
			}
			Controller.eventBus.post(res);
		}
	}
	
	class GetClassListEngine extends Login {
		
		@Override
		public void responseT(Action res, Schedule schedule) {
			// 返回结果
			if (res.error == 0) {
				// The reply is an object whose values are class records. For example, {"12":{...}}
				// becomes a map where "12" points to its parsed ClassInfo.
				JSONObject obj = JSON.parseObject((String) res.t);
				Set<String> set = obj.keySet();
				Iterator<String> iterator = set.iterator();
				Map<String, ClassInfo> map = new HashMap<String, ClassInfo>();
				while (iterator.hasNext()) {
					String key = iterator.next();
					ClassInfo info = JSONObject.parseObject(obj.getString(key), ClassInfo.class);
					map.put(key, info);
				}
				res.t = map;
			}
			Controller.eventBus.post(res);
		}
	}
	
	class GetTeacherListEngine extends Login {
		
		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				// 解析返回数据
				JSONObject obj = JSONObject.parseObject((String) res.t);
				String dataver = obj.getString("dataver");
				// res.t becomes the list parsed from the users string.
				List<UserInfo> users = JSON.parseArray(obj.getString("users"), UserInfo.class);
				res.t = users;
			}
			Controller.eventBus.post(res);
		}
	}
	
	class GetStudentListEngine extends Login {
		
		@Override
		public void requestT(Action action, Schedule schedule) {
			// Looks in the local cache first: the Relation row for the classid lists the class's
			// student shelfnos. Only when that gives no users is the network asked, and responseT
			// then caches the result. A classid that is not numeric throws NumberFormatException.
			UserInfoDao cd = BeanFactory.getImpl(UserInfoDao.class);
			RelationDao rdao = BeanFactory.getImpl(RelationDao.class);
			Relation relation = rdao.findRelationByClassId(Integer.valueOf(action.params.get("classid")));
			ArrayList<UserInfo> userinfos = null;
			if (relation != null) {
				String[] string = getString(relation.getRelation());
				if (string.length > 0) {
					userinfos = cd.getUserInfoByClassId(string);
				}
			}
			if (userinfos == null || userinfos.size() == 0) {
				// 本地没有学生数据时请求网络
				LoginEngine.this.request(action, schedule);
			} else {
				// The cached path builds the response from the action and posts it directly,
				// without calling request.
				Controller.eventBus.post(ResponseFactory.create(action, userinfos));
			}
		}
		
		@Override
		public void responseT(Action res, Schedule schedule) {
			int classid = Integer.parseInt(res.params.get("classid"));
			RelationDao rdao = BeanFactory.getImpl(RelationDao.class);
			UserInfoDao cd = BeanFactory.getImpl(UserInfoDao.class);
			if (res.error == 0) {
				if (res.t != null) {
					// 解析返回数据
					JSONObject obj = JSON.parseObject((String) res.t);
					JSONArray jsonArray = obj.getJSONArray("users");
					String datavar = obj.getString("dataver");
					// The data version is saved globally under STUDENT_DATAVER, so each class
					// fetch overwrites it. It is also kept per class in the Relation.
					SpUtil.putString("STUDENT_DATAVER", datavar);
					ArrayList<UserInfo> list = JSON.parseObject(jsonArray.toJSONString(), new TypeReference<ArrayList<UserInfo>>() {});
					cd.insertList(list);
					// The Relation ties the classid to a shelfno list in text form, such as
					// "[101,102]", built by getShelfnos.
					Relation relation = new Relation(classid, datavar, 0, getShelfnos(list));
					rdao.insert(relation);
					Logger.i(TAG, "getSchoolClassesReponse:" + list.size());
					// 从relation取userinfo
					String[] string = getString(relation.getRelation());
					if (string.length > 0) {
						res.t = cd.getUserInfoByClassId(string);
					}
				}
			} else if (res.error == 600404 || res.error == 128) {
				Relation relation = rdao.findRelationByClassId(classid);
				if (relation != null) {
					String[] string = getString(relation.getRelation());
					if (string.length > 0) {
						res.t = cd.getUserInfoByClassId(string);
					}
				}
			}
			Controller.eventBus.post(res);
		}
		
		/**
		 * Joins the shelfnos in brackets. For 7 and 9 the builder holds "[7,9,", the trailing
		 * comma is replaced by "]", and the result is "[7,9]". A null or empty list gives "".
		 */
		private String getShelfnos(ArrayList<UserInfo> list) {
			if (list != null && list.size() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				for (int i = 0; i < list.size(); i++) {
					sb.append(list.get(i).getShelfno()).append(",");
				}
				sb.deleteCharAt(sb.length() - 1).append("]");
				return sb.toString();
			}
			return "";
		}
		
		/**
		 * Reverses getShelfnos by stripping the brackets and splitting on commas, so "[7,9]" gives
		 * {"7","9"}. Text of three characters or fewer, including "[]", gives an empty array.
		 */
		public String[] getString(String relationText) {
			if (relationText.equals("[]"))
				return new String[0];
			return relationText.length() > 3 ? relationText.substring(1, relationText.length() - 1).split(",") : new String[0];
		}
	}
	
	class LoginProessEngine extends Login {

		@Override
		public void responseT(Action res, Schedule schedule) {
			if (res.error == 0) {
				if (res.t != null) {
					// 解析返回数据
					JSONObject obj = JSON.parseObject((String) res.t);
					// 数据版本
					UserDataver userdataver = JSON.parseObject(obj.getString("userdataver"), UserDataver.class);
					// 用户信息
					UserInfo userinfo = JSON.parseObject(obj.getString("userinfo"), UserInfo.class);
					// 重新保存全局userinfo
					setGloableParams(res, userinfo);
					
					LUserInfoDao uid = BeanFactory.getImpl(LUserInfoDao.class);
					UserInfo userinfo2 = uid.getUserInfoByShelfno(userinfo.getShelfno());
					// If this shelfno is already stored, all local users are deleted and this one
					// is reinserted. A new shelfno is only added, and any other rows stay.
					if (userinfo2 != null) {// 保存本地userinfo
						uid.deleteAll();
						uid.insert(userinfo);
						Logger.i(TAG, userinfo.toString());
						Logger.i(TAG, uid.getUserInfoByShelfno(userinfo.getShelfno()).toString());
					} else {
						uid.insert(userinfo);
					}
					//获取keeplive单例
					KeepLiveTask.getSingleInstance();
					// 同步更新数据
					//如果之前调用过task
					if(null!=lt){
						Controller.eventBus.unregister(lt);
					}
					lt = new LoginTask(userinfo, userdataver);
					// 关注的用户（私信的收信人）
					getUserAttentionList(userinfo.getShelfno());
					// 返回用户个人信息
					res.t = userinfo;
					// Only the online success path sets LOGINSTATE.
					GloableParams.LOGINSTATE = true;//登录状态
					
				}
			} else if (res.error == 600404) {
				// Error 600404 is the offline path: the shelfno sent with the request becomes
				// global. If a local user with that shelfno exists, it becomes the current user
				// and is returned.
				GloableParams.SHELFNO = res.params.get("shelfno");// 获取全局shelfno
				LUserInfoDao uid = BeanFactory.getImpl(LUserInfoDao.class);
				UserInfo userinfo = uid.getUserInfoByShelfno(res.params.get("shelfno"));
				if (userinfo != null) {
					// 重新保存全局userinfo
					setGloableParams(res, userinfo);
					res.t = userinfo;// 返回用户个人信息
				}
			}
			// Runs on every login response, success or error, before the result is posted.
			CacheManager.onLogin();
			Controller.eventBus.post(res);
		}

	}
	
	
	class keepAliveEngine extends Login {

		@Override
		public void responseT(Action res, Schedule schedule) {
			// Keep-alive, exit and password change do no parsing and pass the reply to this
			// engine's reponse.
			LoginEngine.this.reponse(res, schedule);
		}
	}
	
	class ExitEngine extends Login{

		@Override
		public void requestT(Action action, Schedule schedule) {
			// Local logout happens right after the request is sent, without waiting for a reply.
			// userinfo is cleared, the saved shelfno is emptied, the action itself is posted,
			// caches are dropped, and the notify service is shut down if it is running.
			LoginEngine.this.request(action, schedule);
			//设置登录为退出状态
			GloableParams.userinfo = null;
			SpUtil.putString("shelfno", "");
			Controller.eventBus.post(action);
			CacheManager.onLogout();
			if (NotifyTask.service != null) {
				NotifyTask.shutdown();
			}

		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			LoginEngine.this.reponse(res, schedule);
		}
		
	}
	
	class ModifyPasswordEngine extends Login{

		@Override
		public void responseT(Action res, Schedule schedule) {
			LoginEngine.this.reponse(res, schedule);
		}
	}
	
	class UserOnLineEngine extends Login{

		@Override
		public void responseT(Action res, Schedule schedule) {
			// 返回结果
			if (res.error == 0) {
				// The stats array becomes a List<Integer> in res.t. On an error, res is posted
				// unchanged.
				JSONObject obj = JSON.parseObject((String) res.t);
				List<Integer> onlines = JSON.parseArray(obj.getString("stats"), Integer.class);
				res.t = onlines;
			}
			Controller.eventBus.post(res);
		}
		
	};
}
