/*
 * Downloads one book page by page. start marks the row DOWNLOADING and hands the book to Prepare.
 * The PREPARED event leads to a scan for the first page not yet stored; each page is fetched
 * through DownloadPage, and each DOWNLOADED_PAGE event posts progress and moves to the next page.
 * After the last page the row becomes FINISHED and DownLoadManager is told to start the next book.
 * pause and waiting only set a flag and a state in memory; the row is saved at the next step that
 * sees them.
 */
package cn.mibetia.androidpad.draw.download;

import android.util.SparseIntArray;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.base.draw.DownloadDao;
import cn.mibetia.androidpad.db.base.draw.PageDataDao;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.androidpad.db.bean.PageData;

import com.jalrenex.BeanFactory;

public class Downloader {

	static final String TAG = Downloader.class.getName();

	private static Downloader downloader = null;

	/**
	 * Set by pause and waiting; nextPage checks it before fetching anything.
	 */
	private boolean isPause;

	private PageDataDao impl;
	
	{
		impl = BeanFactory.getImpl(PageDataDao.class);
	}
	private DownLoadInfo downLoadInfo;

	private static void getSingleInstance() {

		if (downloader == null || !Controller.eventBus.isRegistered(downloader)) {
			downloader = new Downloader();
			Controller.eventBus.register(downloader);
		}
	}

	/**
	 * 开始下载书籍
	 * 
	 * @param downLoadInfo
	 */
	public static void start(DownLoadInfo downLoadInfo) {
		// A new start replaces the current book on the shared instance and clears any earlier
		// pause.
		getSingleInstance();
		downloader.downLoadInfo = downLoadInfo;
		downloader.isPause = false;

		downloader.prepare();
	}

	public static void pause(String guid) {

		// Only the book currently held is affected; any other guid is ignored.
		if(downloader!=null&&downloader.downLoadInfo.guid.equals(guid)){
			downloader.isPause = true;
			downloader.downLoadInfo.state=DownState.PAUSE;

		}
	}

	/**
	 * Requests page i unless it is already stored, in which case it moves on to i+1; past
	 * totalpage the book is finished. Example: with totalpage 3 and page 2 stored, nextPage(2)
	 * goes straight to page 3.
	 */
	private void nextPage(int i) {
		if(!isPause){
			if (i <= downLoadInfo.totalpage) {
				PageData pageData = impl.findPageDataByGuid(downLoadInfo.guid,
						String.valueOf(i));
				if(pageData==null){
					DownloadPage.start(downLoadInfo, i);
				}else{
					nextPage(i+1);
				}
			} else {
				finish();
			}
		}else{
			// Paused or waiting: the in-memory state (PAUSE or WAITING) is written, and the chain
			// stops here.
			updateDB();
		}
	}

	/**
	 * 开始准备数据
	 */
	private void prepare() {
		downLoadInfo.state = DownState.DOWNLOADING;
		updateDB();
		// Prepare posts PREPARED back to this class once the book's data is present, which leads
		// to prepared and then start.
		Prepare.start(downLoadInfo);
	}

	/**
	 * 准备初始数据完成后开始下载每页的资源
	 */
	private void start() {
		// Stored pages for the guid as reported by PageDataDao; with no entries the download
		// begins at page 1, and with at least totalpage entries the book is finished.
		SparseIntArray sia = impl.getPageCount(downLoadInfo.guid);
		if (sia.size() == 0) {
			nextPage(1);
		} else if (sia.size() < downLoadInfo.totalpage) {
			// Finds a starting page: the first index that reaches the entry count, or the first
			// whose value at i-1 is 0; nextPage still skips any stored page after it. Example:
			// with 3 entries, totalpage 10 and nonzero values at 0 and 1, the loop calls
			// nextPage(3).
			for (int i = 1; i <= downLoadInfo.totalpage + 1; i++) {
				if (i >= sia.size()) {
					//下载没下载过的
					nextPage(i); 
					break;
				} else {
					int page = sia.get(i - 1);
					if (page == 0) {
						nextPage(i); 
						break;
					}
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * 下载完成后切换下一本待下载书籍
	 */
	private void finish() {
		// DownLoadManager's onEvent takes this FINISHED event and starts the oldest WAITING book.
		downLoadInfo.state = DownState.FINISHED;
		updateDB();
		Action action = ResponseFactory.create(DS.FINISHED,
				null, DownLoadManager.TAG);
		Controller.eventBus.post(action);

	}

	public void onEvent(Action event) {
		if (TAG.equals(event.tag)) {
			prepared(event);
			downpageFinished(event);
		}
	}

	private void downpageFinished(Action event) {
		if (DS.DOWNLOADED_PAGE == event.reqid) {
			// After pause, waiting or an error the state is no longer DOWNLOADING, so the state
			// reached is saved instead of fetching more pages.
			if(isNormal()){
				sendProgress(event);
				// event.t is the page just completed, so page 5 leads to nextPage(6).
				nextPage((Integer) event.t+1);
			}else{
				updateDB();
			}
		}
	}


	private void sendProgress(Action event) {
		
		downLoadInfo.pagecount = (Integer)event.t;
		// Tagged with this class, whose own handlers ignore SEND_PROGRESS; other listeners on the
		// bus may read the progress.
		Action action = ResponseFactory.create(DS.SEND_PROGRESS,
				 downLoadInfo, TAG);
		Controller.eventBus.post(action);
	}

	private boolean isNormal() {
		
		return downLoadInfo.state == DownState.DOWNLOADING;
	}

	private void prepared(Action event) {

		if (event.reqid == DS.PREPARED) {
			if(isNormal()){
				start();
			}else{
				updateDB();
			}
		}
	}
	
	private int updateDB(){
		return BeanFactory.getImpl(DownloadDao.class).update(downLoadInfo);
	}

	/**
	 * Works like pause, but without a guid check and with WAITING as the state that gets saved.
	 */
	public static void waiting() {
		if(downloader!=null){
			downloader.isPause = true;
			downloader.downLoadInfo.state=DownState.WAITING;
		}
	
	}
	
	
}
