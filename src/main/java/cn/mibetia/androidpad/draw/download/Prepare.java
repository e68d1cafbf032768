/*
 * Makes sure a book's resource, text and data records exist locally before its pages are
 * downloaded. start checks each record in its DAO, then sends a request for each missing one and
 * counts it; when nothing is missing, PREPARED is posted at once. Otherwise each reply decrements
 * the counter, and PREPARED follows when the counter reaches zero or when a reply is an error,
 * which also sets the state to ERROR. The resource record also supplies the book's totalpage,
 * which Downloader reads afterwards.
 */
package cn.mibetia.androidpad.draw.download;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.data.BookDataDao;
import cn.mibetia.androidpad.db.base.data.BookResourceDao;
import cn.mibetia.androidpad.db.base.data.BookTextDao;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.BookResource;
import cn.mibetia.androidpad.db.bean.BookText;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.jalrenex.BeanFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Prepare {

	private static Prepare prepare=null;
	
	private static final String TAG = Prepare.class.getName();

	private DownLoadInfo downLoadInfo;
	
	/**
	 * Requests still awaiting a reply; created once with the instance and shared by every book it
	 * prepares.
	 */
	private AtomicInteger count;
	
	{
		count = new AtomicInteger();
	}

	private static void getSingleInstance() {
		if(prepare==null || !Controller.eventBus.isRegistered(prepare)){
			prepare = new Prepare();
			Controller.eventBus.register(prepare);
		}
	}
	
	public static void start(DownLoadInfo downLoadInfo){
		
		getSingleInstance();
		// Stored on the shared instance so the reply handlers can update this book's totalpage and
		// state.
		prepare.downLoadInfo = downLoadInfo;
		// The non-short-circuit & checks every item, so each missing one is requested and counted
		// before PREPARED can be posted.
		if( prepare.checkBookResource()&
		prepare.checkBookText()&
		prepare.checkBookData()){
			finish(downLoadInfo);
		}
	}

	private boolean checkBookData() {
		BookData bd = BeanFactory.getImpl(BookDataDao.class)
		.findBookDataByGuid(downLoadInfo.guid);
		
		if(bd == null){
			Action action = BookDataActionFactory.createGetBookDataAction(
					JSON.toJSONString(new String[]{downLoadInfo.guid}), TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
			return false;
		}else{
			//已保存
		}
		return true;
	}

	private boolean checkBookText() {

		BookText bt =BeanFactory.getImpl(BookTextDao.class)
		.findTextByGuid(downLoadInfo.guid);
		
		if(bt == null){
			Action action = BookDataActionFactory.createGetBookTextAction(
					downLoadInfo.guid, TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
			return false;
		}else{
			//已保存
		}
		
		return true;
	}

	/**
	 * Runs first in start, so a stored resource sets totalpage before the other checks; when the
	 * resource is missing, totalpage waits for the reply.
	 */
	private boolean checkBookResource() {
		
		BookResource br = BeanFactory.getImpl(BookResourceDao.class)
				.findBookResourceByGuid(downLoadInfo.guid);
		if(br==null){
			Action action = BookDataActionFactory.createGetBookResourceAction(
					downLoadInfo.guid, TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
			return false;
		}else{
			//已保存
			setTotalPage(br);
		}
		return true;
	}
	
	/**
	 * Reads totalpage from the PDFPC entry of the readbase JSON; readbase {"PDFPC":"120"} gives
	 * 120, and a missing or non-numeric entry makes Integer.valueOf throw NumberFormatException.
	 */
	private void setTotalPage(BookResource br){
		Map<String,String> brMap =JSON.parseObject(br.getReadbase(), new TypeReference
				<Map<String,String>>(){});
		downLoadInfo.totalpage = Integer.valueOf(brMap.get("PDFPC"));
	}
	
	public void onEvent(Action event) {
		if (event.tag.equals(TAG)) {
			setBookDataInfo(event);
			getBookResource(event);
			geetBookText(event);
			// Checked after each reply: with two requests out, the second reply brings count to 0
			// and PREPARED is posted.
			if(count.get()==0){
				finish(downLoadInfo);
			}
			// An error reply marks the shared DownLoadInfo as ERROR before PREPARED is posted, so
			// Downloader.prepared saves that state instead of starting pages.
			if(event.isError()){
				downLoadInfo.state = DownState.ERROR;
				finish(downLoadInfo);
			}
		}
	}

	/**
	 * Posts PREPARED tagged with Downloader's name, carrying the DownLoadInfo.
	 */
	private static void finish(DownLoadInfo downLoadInfo) {
		Action action = ResponseFactory.create(DS.PREPARED,
				downLoadInfo, Downloader.class.getName());
		Controller.eventBus.post(action);
	}

	private void geetBookText(Action event) {
		
		if(event.reqid==ReqID.GET_BOOK_TEXT){
			count.getAndDecrement();
		}
	}

	private void getBookResource(Action event) {

		// Replies 3101, 3102 and 3105 decrement count whatever their error; the resource reply
		// sets totalpage only when error is 0.
		if(event.reqid==ReqID.GET_BOOK_RESOURCE){
			count.getAndDecrement();
			if(event.error==0){
				BookResource br = (BookResource) event.t;
				setTotalPage(br);
			}
		}
	
	}

	private void setBookDataInfo(Action event) {

		if(event.reqid==ReqID.GET_BOOK_DATA){
			count.getAndDecrement();
		}
	}
}
