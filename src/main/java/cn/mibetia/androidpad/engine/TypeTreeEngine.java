/*
 * Fetches book catalogue data from the server, such as free-list groups, theme book lists, books
 * by type and the type tree. It converts each JSON reply into objects before posting it on
 * Controller.eventBus. Every handler extends Type, whose requestT sends the action unchanged
 * through request. The subclasses differ only in responseT, apart from GetTypeTreeEngine. That
 * handler caches the type tree locally and sends its stored version with the request.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.buissutil.Parser;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.base.data.TypeTreeDao;
import cn.mibetia.androidpad.db.bean.SortBook;
import cn.mibetia.androidpad.db.bean.TypeTree;
import cn.mibetia.androidpad.engine.bean.ThemeType;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jalrenex.BeanFactory;

import java.util.ArrayList;
import java.util.List;

public class TypeTreeEngine extends BaseEngine {
	private static final String TAG =TypeTreeEngine.class.getName();
	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.GET_FREE_LIST,
				this, new GetTypeBookThemeEngine());
		
		EngineDispacher.register(ReqID.GET_FREE_BOOK_LIST,
				this, new GetThemeBookListEngine());
		
		EngineDispacher.register(ReqID.GET_TYPE_BOOK,
				this, new GetTypeBookEngine());
		
		EngineDispacher.register(ReqID.GET_TYPE_TREE,
				this, new GetTypeTreeEngine());
	}
	@Override
	public void setRequestType() {
		// Marks every request from this engine as BOOKDATA_REQUEST.
		this.requestType = BOOKDATA_REQUEST;
	}
	
	
	class Type extends EngineDispacher.EngineBean{
		@Override
		public void requestT(Action action, Schedule schedule) {
			TypeTreeEngine.this.request(action, schedule);
		}
	}
	
	class GetTypeBookThemeEngine extends Type {

		@Override
		public void responseT(Action r, Schedule schedule) {
			// If parsing fails, the action is still posted, with error -1.
			if(r.error  ==0 && r.t != null){
				try{
					JSONObject jo = JSON.parseObject((String)r.t);
					JSONArray ja = jo.getJSONArray("groups");
					// The "groups" array of the reply becomes a list of ThemeType.
					ArrayList<ThemeType> list = JSON.parseObject(ja.toJSONString(), new TypeReference<ArrayList<ThemeType>>(){});
					r.t = list;
				}catch(Exception e){
					e.printStackTrace();
					r.error = -1;
				}
			}
			Controller.eventBus.post(r);		
		}	
	}
	
	class GetThemeBookListEngine extends Type{

		@Override
		public void responseT(Action r, Schedule schedule) {
			// Parsing exceptions are caught here and marked with error -1, so the action is still posted.
			if(r.error == 0 && r.t != null){
				try{
					JSONObject jo = JSON.parseObject((String)r.t);
					JSONArray ja = jo.getJSONArray("books");
					// The "books" array is read as plain strings.
					ArrayList<String> list = JSON.parseObject(ja.toJSONString(), new TypeReference<ArrayList<String>>(){});
					r.t = list;				
				}catch(Exception je){
					je.printStackTrace();
					r.error = -1;
				}				
			}
			Controller.eventBus.post(r);
		}
	}
	
	class  GetTypeBookEngine extends Type{
		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0 && res.t != null){		
				try{
					JSONObject jo = JSON.parseObject((String)res.t);
					JSONArray ja = jo.getJSONArray("books");
					// The "books" array is read as SortBook objects.
					List<SortBook> lst= JSON.parseArray(ja.toJSONString(), SortBook.class);
					res.t = lst;
				}catch(Exception je){
					je.printStackTrace();
					res.error = -1;
				}			
			}
			Controller.eventBus.post(res);
		}
	}
	
	class GetTypeTreeEngine extends Type {

		public void requestT(Action action, Schedule schedule) {
			TypeTree typetree = BeanFactory.getImpl(TypeTreeDao.class).findTypeTree();
			if(typetree != null){
				// The cached version is sent as "dataver" only when a type tree is already stored.
				// On the first fetch no version is sent.
				action.params.put("dataver", typetree.getTypedataver());
			}
			TypeTreeEngine.this.request(action, schedule);
		}
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0){
				if(res.t != null){
					try{
						JSONObject jo = JSON.parseObject((String)res.t);
						String typedataver = jo.getString("dataver");
						String typeTree = jo.getString("typetree");
						// Stores the raw "typetree" JSON text together with its version, so it can
						// be parsed again later when the server call fails.
						TypeTree tt = new TypeTree(typeTree,typedataver);
						BeanFactory.getImpl(TypeTreeDao.class).insert(tt);
						JSONArray ja = jo.getJSONArray("typetree");
						res.t = Parser.getType(ja);			
					}catch(JSONException je){
						je.printStackTrace();
					}				
				}
			}else if(res.error == 128||res.error ==600404){
				// fall back to the locally cached type tree
				TypeTree typeTree = BeanFactory.getImpl(TypeTreeDao.class).findTypeTree();
				if(typeTree != null){					
					// Parses the cached JSON text. When nothing is cached, res.t is posted as it
					// came.
					JSONArray ar = JSON.parseArray(typeTree.getTypetree());
					res.t = Parser.getType(ar);
				}			
			}
			Controller.eventBus.post(res);
		}
	}
}
