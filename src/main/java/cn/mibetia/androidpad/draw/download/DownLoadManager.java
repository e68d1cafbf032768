/*
 * Queues book downloads, using the download table's state column as the queue. start and pause act
 * on one guid, restart recovers interrupted rows, and delete removes a book and its page data.
 * restart(guid) hands a book to Downloader only when no row is DOWNLOADING; otherwise it sets the
 * book's row to WAITING. The manager listens on Controller.eventBus for the FINISHED action that
 * Downloader posts, and then starts the WAITING row with the smallest time, so books run in the
 * order they were requested.
 */
package cn.mibetia.androidpad.draw.download;

import android.os.Handler;
import android.os.Looper;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.factory.DownActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.draw.DownloadDao;
import cn.mibetia.androidpad.db.base.draw.PageDataDao;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.androidpad.util.PromptManager;

import com.jalrenex.BeanFactory;
import com.jalrenex.phone.PhoneStateUtil;

import java.util.List;

public class DownLoadManager {

	public static String TAG =DownLoadManager.class.getName(); 
	
	private static DownLoadManager manager = null;
	
	/**
	 * Builds and registers a new manager when none exists or the old one is no longer registered,
	 * for example after close; the manager keeps no instance state, so a fresh one loses nothing.
	 */
	private static void getSingleInstance(){
		if(manager==null || !Controller.eventBus.isRegistered(manager)){
			manager = new DownLoadManager();
			Controller.eventBus.register(manager);
		}
	}
	
	
	/**
	 * Entry point for one book: makes sure a registered manager exists before restart(guid)
	 * decides whether to run the book now or queue it.
	 */
	public static void start(String guid){
		
		getSingleInstance();
		manager.restart(guid);
	}
	
	/**
	 * Recovery runs only on Wi-Fi; without it nothing is reset, and the ERROR and DOWNLOADING rows
	 * stay as they are.
	 */
	public static void restart(){
		boolean isConnected = PhoneStateUtil.isWifiConnected(GloableParams.context);
		if(isConnected){
			getSingleInstance();
			manager.recover();
		}else{
			// Called on the sync thread after login: the toast goes to the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					PromptManager.showToast(GloableParams.context, "不是WIFI链接，没有恢复上次下载！");
				}
			});
		}
	}
	
	/**
	 * A book that is mid-download is only flagged through Downloader, which writes PAUSE itself at
	 * its next step; any other row is set to PAUSE here at once. An unknown guid does nothing.
	 */
	public static void pause(String guid){
		List<DownLoadInfo> list = BeanFactory.getImpl(DownloadDao.class)
			.findByCondition(new String[]{"guid,totalpage,time,state"},
					"guid=?", new String[]{guid}, "");
		if(list.size()>0){
			DownLoadInfo db = list.get(0);
			if(db.state == DownState.DOWNLOADING){
				Downloader.pause(guid);
			}else{
				db.state = DownState.PAUSE;
				BeanFactory.getImpl(DownloadDao.class).update(db);
			}
		}
	}
	/**
	 * 单本下载的入口
	 * @param guid
	 */
	public  void restart(String guid){
		
		List<DownLoadInfo> list = BeanFactory.getImpl(DownloadDao.class)
				.findByCondition(new String[]{"guid,totalpage,time,state"},
						"guid=?", new String[]{guid}, "");
		DownLoadInfo info ;
		// Existing row: if any row is DOWNLOADING, this one is queued as WAITING and a WAITING
		// action is posted; otherwise Downloader takes the row as read.
		if(list.size()>0){
			if(checkDownloading()){
				info = list.get(0);
				info.state =DownState.WAITING;
				updateDB(info);
				sendWattingMessage(guid);
			}else{
				Downloader.start(list.get(0));
			}
		}else{
			// Unknown guid: a WAITING row is inserted first, so both queued and started books have
			// a row to update.
			info = createDownloadTask(guid);
			if(checkDownloading()){
				info.state =DownState.WAITING;
				updateDB(info);
				sendWattingMessage(guid);
			}else{
				Downloader.start(info);
			}
		}
	}
	
	/**
	 * True when any row in the table is DOWNLOADING, whichever book it belongs to.
	 */
	private boolean checkDownloading() {
		List<DownLoadInfo> list = BeanFactory.getImpl(DownloadDao.class)
				.findByCondition(new String[]{"guid,totalpage,time,state"},
						"state=?", new String[]{String.valueOf(DownState.DOWNLOADING)}, "");
		return list.size()>0 ? true:false;
	}

	private DownLoadInfo createDownloadTask(String guid) {
		
		DownLoadInfo  dli = new DownLoadInfo();
		dli.guid = guid;
		// Seconds since the epoch; startNextBook orders WAITING rows by this value, so a book
		// queued at 1000 starts before one queued at 1005.
		dli.time = (int)(System.currentTimeMillis()/1000);
		dli.state = DownState.WAITING;
		BeanFactory.getImpl(DownloadDao.class).insert(dli);
		return dli;
	}
	
	

	private int updateDB(DownLoadInfo downloadItem) {
		return BeanFactory.getImpl(DownloadDao.class).update(downloadItem);
	}

	private void sendWattingMessage(String guid) {
		// Tagged with Downloader's name, so Downloader.onEvent receives it, though its handlers
		// act only on PREPARED and DOWNLOADED_PAGE.
		Action action = ResponseFactory.create(
				DownState.WAITING, guid, Downloader.class.getName());
		Controller.eventBus.post(action);
	}

	/**
	 * 恢复所有上次应该正在下载的任务
	 */
	public  void recover(){
		
		DownloadDao db = BeanFactory.getImpl(DownloadDao.class);
		List<DownLoadInfo> list = db
				.findByCondition(new String[]{"guid,totalpage,time,state"},
						"state=? OR state=?", new String[]{String.valueOf(DownState.ERROR),String.valueOf(DownState.DOWNLOADING)}, "");
			// Every interrupted row becomes WAITING; when there are none, the method returns
			// without sending any request.
			if(list.size()>0){
				for(int i=0;i<list.size();i++){
					DownLoadInfo info = list.get(i);
					info.state = DownState.WAITING;
					db.update(info);
				}
			}else{
				
				return;
			}
			// Only the first recovered book gets a download request tagged with this class; the
			// rest stay WAITING for startNextBook.
			DownLoadInfo info = list.get(0);
			Action action =  DownActionFactory.downLoadAction(info.guid, TAG);
			RequestManager.execute(action);
	}
	
	/**
	 * Receives every Action on the bus and handles only those tagged with this class's name.
	 */
	public void onEvent(Action event) {
		if(TAG.equals(event.tag)){
			finish(event);
		}
	}

	private  void finish(Action event) {
		if(DS.FINISHED==event.reqid){
			startNextBook();
		}
	}

	/**
	 * Picks the oldest WAITING row by time and starts it; when no rows are WAITING, the queue
	 * simply stops.
	 */
	private static void startNextBook() {
		
		DownloadDao dd = BeanFactory.getImpl(DownloadDao.class);
		List<DownLoadInfo> list = dd.findByCondition(new String[]{"guid,totalpage,time,state"},
				"state=?", 
				new String[]{String.valueOf(DownState.WAITING)}, null, null,
				" time ASC", null);
		
		if(list.size()>0){
			Downloader.start(list.get(0));
		}
	}

	/**
	 * After this, no FINISHED event starts the next book until a later call registers a manager
	 * again.
	 */
	public static void close(){
		Controller.eventBus.unregister(manager);
	}
	
	/**
	 * 删除单个书的信息
	 * @param guid
	 */
	public static void delete(String guid){
		// Pausing first makes an active Downloader stop before its rows and page data are deleted;
		// then the next waiting book starts if no other book is downloading.
		pause(guid);
		BeanFactory.getImpl(DownloadDao.class).deleteByGuid(guid);
		BeanFactory.getImpl(PageDataDao.class).deleteAllByGuid(guid);
		List<DownLoadInfo> active = BeanFactory.getImpl(DownloadDao.class)
				.findByCondition(new String[]{"guid,totalpage,time,state"},
						"state=?", new String[]{String.valueOf(DownState.DOWNLOADING)}, "");
		if(active.size()==0){
			startNextBook();
		}
	}
}
