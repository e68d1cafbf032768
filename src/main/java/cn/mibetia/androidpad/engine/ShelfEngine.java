/*
 * Keeps the user's bookshelf (books and tags) in a local database in step with a server.
 * initConfig registers one handler per request ID with EngineDispacher. Handlers keyed by EngineID
 * only read local tables and post the result on Controller.eventBus. Write handlers first change
 * the local tables and post the action so the UI can update. They then swap local ids in the
 * params for the server ids that the DAO rows carry and send the action through request. Their
 * responseT reads "dataver" from the reply and stores it through update, so local rows are always
 * written before the server answers.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.base.data.BookDataDao;
import cn.mibetia.androidpad.db.base.user.UserBookDao;
import cn.mibetia.androidpad.db.base.user.UserDataverDao;
import cn.mibetia.androidpad.db.base.user.UserTagDao;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.db.bean.UserDataver;
import cn.mibetia.androidpad.db.bean.UserTag;
import cn.mibetia.androidpad.draw.download.DownLoadManager;
import cn.mibetia.androidpad.schedule.Schedule;
import cn.mibetia.androidpad.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jalrenex.BeanFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShelfEngine extends BaseEngine{

	private static final String TAG = ShelfEngine.class.getName();

	@Override
	public void setRequestType() {
		// Every request sent by this engine is tagged USER_REQUEST; TypeTreeEngine uses
		// BOOKDATA_REQUEST instead.
		this.requestType = USER_REQUEST;
	}
	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.GET_USER_BOOK, 
				this, new GetUserBookEngine());
		EngineDispacher.register(ReqID.GET_TAG, 
				this, new GetTagEngine());
		EngineDispacher.register(ReqID.ADD_TAG, 
				this, new AddTagEngine());
		EngineDispacher.register(ReqID.DEL_TAG, 
				this, new DelTagEngine());
		EngineDispacher.register(ReqID.MODIFY_TAG_NAME, 
				this, new ModifyTagNameEngine());
		EngineDispacher.register(ReqID.MODIFY_TAG_ORDER, 
				this, new ModifyTagOrderEngine());
		EngineDispacher.register(ReqID.COLLECT_BOOK, 
				this, new CollectBookEngine());
		EngineDispacher.register(ReqID.DEL_BOOK, 
				this, new DelBookEngine());
		EngineDispacher.register(EngineID.GET_LOCAL_TAG, 
				this, new GetLocalTagEngine());
		EngineDispacher.register(EngineID.GET_LOCAL_USER_BOOK, 
				this, new GetLocalUserEngine());	
		EngineDispacher.register(EngineID.GET_USER_BOOK_BY_GUID, 
				this, new GetUserBookByGuidEngine());
		EngineDispacher.register(EngineID.GET_USER_BOOL_BY_TAG, 
				this, new GetUserBookByTagEngine());
		EngineDispacher.register(ReqID.SET_TAG_TO_BOOK, 
				this, new SetTagToBookEngine());
		EngineDispacher.register(ReqID.CHANGE_BOOK_POSITION, 
				this, new ChageBookPositionEngine());
		EngineDispacher.register(EngineID.GET_LOCALBOOK_BY_TAGID, 
				this, new GetLocalBookByTagIDEngine());
	}


	class GetLocalTagEngine extends EngineDispacher.EngineBean{

		public void requestT(Action action ,Schedule schedule ) {
			UserTagDao  cd = BeanFactory.getImpl(UserTagDao.class);
			ArrayList<UserTag> tagList = cd.findAll();
			// Adds a pseudo tag with local id 0 at the head of the list, since a book tag of 0
			// means the book has no tag.
			tagList.add(0, new UserTag(0, "未分类"));
			UserBookDao ubd = BeanFactory.getImpl(UserBookDao.class);
			// Counts are keyed by tag local id, so the pseudo tag 0 picks up the count of untagged
			// books. A tag missing from the map keeps the count its UserTag already holds.
			Map<Integer, Integer> bookCounts = ubd.findBookCountByTag();
			for(int i = 0; i < tagList.size(); i++){
				UserTag ut = tagList.get(i);
				Integer bookCount = bookCounts.get(ut.getLocalid());
				if(bookCount != null){
					ut.setBookCount(bookCount);
				}
			}
			action.t = tagList;
			Controller.eventBus.post(action);
		}
	}

	class GetLocalUserEngine extends EngineDispacher.EngineBean{

		public void requestT(Action action ,Schedule schedule ) {
			UserBookDao  cd = BeanFactory.getImpl(UserBookDao.class);
			ArrayList<UserBook> bookList = cd.findAll();
			action.t = bookList;
			Controller.eventBus.post(action);
		}
	}

	class GetUserBookByGuidEngine extends EngineDispacher.EngineBean{
		public void requestT(Action action ,Schedule schedule ) {
			String guid = action.params.get("guid");
			UserBook ub = BeanFactory.getImpl(UserBookDao.class).findUserBookByGuid(guid);
			action.t = ub;
			Controller.eventBus.post(action);
		}
	}

	class GetUserBookByTagEngine extends EngineDispacher.EngineBean{
		public void requestT(Action action ,Schedule schedule ) {
			String tagId = action.params.get("tagId");
			// Tag id 0 selects untagged books. A non-numeric or null tagId throws
			// NumberFormatException here.
			if(Integer.valueOf(tagId)==0){
				List<UserBook> userbooks = BeanFactory.getImpl(UserBookDao.class).findAll();  
				ArrayList<UserTag> tags  = BeanFactory.getImpl(UserTagDao.class).findAll();
				List<UserBook> temp = new ArrayList<UserBook>();
				// Collects every book whose tag matches the local id of an existing tag, then
				// removes those books from the full list. The result also holds books that point
				// at a tag that no longer exists. Example: tags with local ids 3 and 5, and books
				// tagged 0, 3 and 7, leave the books tagged 0 and 7.
				for(int i = 0 ;i < userbooks.size() ; i ++ ){
					for (int j = 0; j < tags.size(); j++) {
						if(tags.get(j).getLocalid()==userbooks.get(i).getTag())
							temp.add(userbooks.get(i));
					}
				}
				userbooks.removeAll(temp);
				action.t = userbooks;
			}else{
				List<UserBook> userbooks = BeanFactory.getImpl(UserBookDao.class).findUserBookByTAG(tagId);
				action.t = userbooks;
			}       
			Controller.eventBus.post(action);
		}
	}

	class GetLocalBookByTagIDEngine extends EngineDispacher.EngineBean{
		public void requestT(Action action ,Schedule schedule ) {
			String id = action.params.get("localid");
			List<UserBook> userbooks = BeanFactory.getImpl(UserBookDao.class).findUserBookByTAG(id);
			action.t = userbooks;
			Controller.eventBus.post(action);
		}
	}


	class SetTagToBookEngine extends EngineDispacher.EngineBean{

		@Override
		public void requestT(Action action, Schedule schedule) {
			String tagid = action.params.get("tagid");
			String id = action.params.get("id");
			// The book and tag are looked up by local id. The local row stores the local tag id,
			// while the request sent to the server gets the server ids.
			UserBook bookData = BeanFactory.getImpl(UserBookDao.class).findUserBookByLocalId(id);
			UserTag tag = BeanFactory.getImpl(UserTagDao.class).findTagByLocalId(tagid);
			bookData.setTag(Integer.valueOf(tagid));
			BeanFactory.getImpl(UserBookDao.class).update(bookData);
			// With no matching tag, such as tagid 0, the "tagid" param keeps the local value it
			// came with.
			if(tag!=null){
				action.params.put("tagid", String.valueOf(tag.getId()));
			}
			action.params.put("id", String.valueOf(bookData.getId()));
			ShelfEngine.this.request(action,schedule);
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0 && res.t != null) {
				JSONObject jo = JSON.parseObject((String)res.t);
				int dataVer = jo.getInteger("dataver");
				update("booklist", dataVer);
			}
		}
	}
	
	class ChageBookPositionEngine extends EngineDispacher.EngineBean{

		public void requestT(Action action ,Schedule schedule ) {
			String ids = action.params.get("ids");
			// Each book's new orderidx is its position in the given list, so the first id gets 0.
			// The same array is then overwritten in place with server ids before it is sent.
			int[] parses = StringUtil.getInt(ids);
			UserBookDao dbDao = BeanFactory.getImpl(UserBookDao.class);
			for (int j = 0; j < parses.length; j++) {
				UserBook userBook = dbDao.findUserBookByLocalId(parses[j]+"");
				userBook.setOrderidx(j);
				dbDao.update(userBook);
				parses[j] = userBook.getId();
			}
			Controller.eventBus.post(action);
			// The action is posted with local ids; only after that are the params rewritten with
			// server ids for the server call.
			action.params.put("ids", StringUtil.toStringArray(parses));		
			ShelfEngine.this.request(action,schedule);	
		}
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0 && res.t != null) {
				JSONObject jo = JSON.parseObject((String)res.t);
				int dataVer = jo.getInteger("dataver");
				update("booklist", dataVer);
			}
		}
	}

	class ModifyTagOrderEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			UserTagDao dbDao = BeanFactory.getImpl(UserTagDao.class);
			String ids = action.params.get("ids");
			List<Integer> idLst = JSON.parseArray(ids, Integer.class);
			// The list returned by modifyTagOrder goes back into "ids" as a JSON array for the
			// server call.
			List<Integer> result = dbDao.modifyTagOrder(idLst);
			String idstr = JSON.toJSONString(result);
			action.params.put("ids", idstr);
			ShelfEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0 && res.t != null) {
				JSONObject jo = JSON.parseObject((String)res.t);
				int dataVer = jo.getInteger("dataver");
				update("taglist", dataVer);
			}
		}

	}

	class ModifyTagNameEngine extends EngineDispacher.EngineBean{

		@Override
		public void requestT(Action action, Schedule schedule) {
			UserTagDao dbDao = BeanFactory.getImpl(UserTagDao.class);
			String name = action.params.get("name");
			int result = dbDao.modifyNameByLocalId(name,action.params.get("id"));	
			// Read after the rename, because the tag's server id and local id are needed for the
			// server request.
			UserTag userTag = dbDao.findTagByLocalId(action.params.get("id"));
			// A clone is posted only when the rename changed at least one row. The original action
			// goes on to the server either way.
			if(result>0){
				try {
					Controller.eventBus.post(action.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			action.params.put("id",userTag.getId()+"");
			action.localid = userTag.getLocalid();
			ShelfEngine.this.request(action, schedule);
		}
		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0 && res.t != null) {
				JSONObject jo = JSON.parseObject((String)res.t);
				int dataVer = jo.getInteger("dataver");
				update("taglist", dataVer);
			}
		}
	}

	class DelTagEngine extends EngineDispacher.EngineBean{

		@Override
		public void requestT(Action action, Schedule schedule) {
			UserTagDao dbDao = BeanFactory.getImpl(UserTagDao.class);
			// The tag is read before it is deleted, because its server id and local id are still
			// needed afterwards.
			UserTag  ut = dbDao.findTagByLocalId(action.params.get("id"));
			int result = dbDao.deleteByLocalId(action.params.get("id"));
			UserBookDao userBookDao = BeanFactory.getImpl(UserBookDao.class);
			// Books in the deleted tag are moved to tag 0, which makes them untagged.
			userBookDao.updateByTagId(ut.getLocalid(), 0);
			
			if(result > 0) {
				Controller.eventBus.post(action);
			}
			action.params.put("id", ut.getId()+"");  
			action.localid = ut.getLocalid();    
			ShelfEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0 && res.t != null) {
				JSONObject jo = JSON.parseObject((String)res.t);
				int dataVer = jo.getInteger("dataver");
				update("taglist", dataVer);
			}
		}
	}

	class DelBookEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid = action.params.get("guid");
			UserBookDao dbDao = BeanFactory.getImpl(UserBookDao.class);
			// Read before deleting so the server id and local id survive the delete. The book's
			// downloaded data for the guid is removed as well.
			UserBook userBook = dbDao.findUserBookByGuid(guid);
			dbDao.delete(guid);
			DownLoadManager.delete(guid);
			try {
				Action res = action.clone();
				Controller.eventBus.post(res);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			// The server gets the single book id wrapped as a JSON array, such as "[42]".
			action.params.put("ids", "["+userBook.getId()+"]");
			action.localid = userBook.getLocalid();
			ShelfEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0 && res.t != null) {
				JSONObject jo = JSON.parseObject((String)res.t);
				int dataVer = jo.getInteger("dataver");
				update("booklist", dataVer);
			}
		}
	}

	class CollectBookEngine extends EngineDispacher.EngineBean{

		public void requestT(Action action ,Schedule schedule ) {

			String guid = action.params.get("guid");
			UserBook ub = new UserBook();
			BookData bd = BeanFactory.getImpl(BookDataDao.class).findBookDataByGuid(guid);
			ub.setGuid(guid);
			ub.setName(bd.getName());

			int orderIdx = BeanFactory.getImpl(UserBookDao.class).findUserBookMinOrderIdx();
			// Puts the new book ahead of every other book. Example: if the lowest orderidx is 0,
			// the new book gets -1.
			ub.setOrderidx(orderIdx-1);
			BeanFactory.getImpl(UserBookDao.class).insert(ub);

			Controller.eventBus.post(action);

			// Read back by guid to get the local id that the insert assigned.
			UserBook findUserBookByGuid = BeanFactory.getImpl(UserBookDao.class).findUserBookByGuid(ub.getGuid());
			action.localid = findUserBookByGuid.getLocalid();   
			ShelfEngine.this.request(action,schedule);		

		}
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0){
				if(res.t != null){
					JSONObject jo = JSON.parseObject((String)res.t);
					int dataVer = jo.getInteger("dataver");
					// Replaces the local row with the server's copy of the book. It gets a fresh
					// front-most orderidx so it stays first on the shelf.
					UserBook ub = JSON.parseObject(jo.getString("userbook"), UserBook.class);
					BeanFactory.getImpl(UserBookDao.class).delete(ub.getGuid());
					int orderIdx = BeanFactory.getImpl(UserBookDao.class).findUserBookMinOrderIdx();
					ub.setOrderidx(orderIdx-1);
					BeanFactory.getImpl(UserBookDao.class).insert(ub);		
					update("booklist", dataVer);	
				}
			}else if(res.error == 131){
				switch(res.busierror){
				case 13:
					BeanFactory.getImpl(UserBookDao.class).delete(res.params.get("guid"));
					break;
				}
			}
		}
	}

	class AddTagEngine extends EngineDispacher.EngineBean{

		@Override
		public void requestT(Action action, Schedule schedule) {
			UserTagDao dbDao = BeanFactory.getImpl(UserTagDao.class);
			UserTag userTag = new UserTag();
			userTag.setName(action.params.get("name"));
			// New tags go in front of all other tags, at the lowest orderidx minus one.
			int minOrderIndex = dbDao.findMinByColumnName("orderidx");
			userTag.setOrderidx(minOrderIndex-1);
			dbDao.insert(userTag);
			// The local id is read back after insert and kept in the action context. responseT can
			// then copy the local id and orderidx onto the tag returned by the server.
			userTag.setLocalid(dbDao.findLastTagLocalId());
			action.context.setParamer2(userTag);
			try {
				// The posted clone carries the new tag in t, while the original action goes on to
				// the server.
				Action action1 = action.clone();
				action1.t = userTag;
				Controller.eventBus.post(action1);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			action.localid = userTag.getLocalid();
			ShelfEngine.this.request(action, schedule);		
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0 && res.t != null) {
				JSONObject jo = JSON.parseObject((String)res.t);
				int dataVer = jo.getInteger("dataver");
				UserTag tt = jo.getObject("tag", UserTag.class);

				UserTag  temp = (UserTag)res.context.getParamer2();
				tt.setLocalid(temp.getLocalid());
				tt.setOrderidx(temp.getOrderidx());
				UserTagDao udd = BeanFactory.getImpl(UserTagDao.class);
				udd.update(tt);
				update("taglist", dataVer);		
			}
		}
	}

	class GetTagEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			ShelfEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			if(res.error == 0){
				if(res.t != null){
					JSONObject jo = JSON.parseObject((String)res.t);
					int dataVer = jo.getInteger("dataver");
					UserTagDao cd = BeanFactory.getImpl(UserTagDao.class);
					if(jo.containsKey("tags")){
						JSONArray ja = jo.getJSONArray("tags");
						// Server tags are numbered 1 to n in the order received, overwriting any
						// orderidx they came with.
						ArrayList<UserTag> tagList = JSON.parseObject(ja.toJSONString(), new TypeReference<ArrayList<UserTag>>(){});
						res.t = tagList;
						for(int i = 0; i < tagList.size(); i++){
							tagList.get(i).setOrderidx(i+1) ;
						}
						// The local tag table is replaced and dataver recorded only for the shelf
						// named by GloableParams.SHELFNO. For that shelf, res.t becomes the local
						// table rather than the parsed list.
						if(GloableParams.SHELFNO.equals(res.params.get("shelfno"))){
							cd.deleteAll();
							cd.insertList(tagList);
						}
					}
					if(GloableParams.SHELFNO.equals(res.params.get("shelfno"))){
						update("taglist", dataVer);	
						ArrayList<UserTag> findAll = cd.findAll();
						res.t = findAll;
					}
				}
			}else if(res.error == 600404){
				if(GloableParams.SHELFNO.equals(res.params.get("shelfno"))){
					UserTagDao cd = BeanFactory.getImpl(UserTagDao.class);
					ArrayList<UserTag> tagList = cd.findAll();
					res.t = tagList;
				}
			}
			// The response is posted on every path, errors included.
			Controller.eventBus.post(res);
		}

	}
	class GetUserBookEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			ShelfEngine.this.request(action, schedule);
		}

		@Override
		public void responseT(Action res, Schedule schedule) {
			// Runs the same shelf check as GetTagEngine, but for books.
			UserBookDao cd = BeanFactory.getImpl(UserBookDao.class);

			if(res.error == 0){		
				if(res.t != null){
					JSONObject jo = JSON.parseObject((String)res.t);
					int dataVer = jo.getInteger("dataver");
					if(jo.containsKey("books")){
						JSONArray ja = jo.getJSONArray("books");
						ArrayList<UserBook> userBookList = JSON.parseObject(ja.toJSONString(), new TypeReference<ArrayList<UserBook>>(){});
						res.t = userBookList;
						if(GloableParams.SHELFNO.equals(res.params.get("shelfno"))){
							cd.deleteAll();
							UserTagDao tagDao = BeanFactory.getImpl(UserTagDao.class);

							// map server tag ids to local tag ids, untagged when unknown
							for(int i = 0; i < userBookList.size(); i++){
								// The lookup uses the server tag id, so it depends on the local
								// tag table already holding server tags. A book whose tag is not
								// found becomes untagged. Orderidx follows server order from 0.
								UserTag  ut = tagDao.findTagById(userBookList.get(i).getTag());
								if(ut != null){
									userBookList.get(i).setTag(ut.getLocalid());
								}else{
									userBookList.get(i).setTag(0);
								}
								userBookList.get(i).setOrderidx(i);
							}
							cd.insertList(userBookList);
						}
					}			
					if(GloableParams.SHELFNO.equals(res.params.get("shelfno"))){
						update("booklist", dataVer);
						ArrayList<UserBook> findAll = cd.findAll();
						res.t = findAll;
					}
				}
			}else if(res.error == 600404){
				if(GloableParams.SHELFNO.equals(res.params.get("shelfno"))){
					ArrayList<UserBook> findAll = cd.findAll();
					res.t = findAll;
				}
			}else{
				int error = res.error;
			}
			Controller.eventBus.post(res);
		}
	}

	/**
	 * Records a data version in the single UserDataver row, first inserting a default row when the
	 * table is empty. The column is "booklist" or "taglist".
	 */
	private void update(String column, int dataVer) {
		UserDataverDao udd = BeanFactory.getImpl(UserDataverDao.class);
		ArrayList<UserDataver> findAll = udd.findAll();
		if(findAll.size() == 0){
			UserDataver userDataver = new UserDataver();
			udd.insert(userDataver);
		}
		udd.update(column, dataVer);
	}


}
