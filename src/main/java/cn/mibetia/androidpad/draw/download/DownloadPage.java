/*
 * Fetches the data for one page of a book and reports when that page is complete. start resets the
 * shared instance and requests the page. The replies, all tagged with this class's name, fill the
 * PageData, store font and shstm lists, and give how many font and shstm replies to expect. Once
 * every part and count is in, finish posts DOWNLOADED_PAGE to Downloader and saves the PageData. A
 * new start discards the state of any page still in progress.
 */
package cn.mibetia.androidpad.draw.download;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.factory.DrawDataActionFactory;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.draw.FontTypeDao;
import cn.mibetia.androidpad.db.base.draw.PageDataDao;
import cn.mibetia.androidpad.db.base.draw.ShstmDao;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.androidpad.db.bean.FontType;
import cn.mibetia.androidpad.db.bean.PageData;
import cn.mibetia.androidpad.db.bean.Shstm;
import cn.mibetia.androidpad.log.Logger;

import com.jalrenex.BeanFactory;

import java.util.List;

public class DownloadPage {

	public static final String TAG = DownloadPage.class.getName();

	private PageData pageData;
	private DownLoadInfo downLoadInfo;
	
	/**
	 * Single registered instance; each start resets its fields rather than replacing it.
	 */
	private static DownloadPage prepare = null;

	/**
	 * Number of font replies stored for the current page; compared with fontTotal.
	 */
	private int fontCount;

	private int shstmCount;

	/**
	 * Stays -1 until the font count reply arrives, which keeps downloadPageFinished false until
	 * then.
	 */
	private int fontTotal = -1;

	private int shstmTotal = -1;

	private boolean finished;

	private static void getSingleInstance() {
		if (prepare == null || !Controller.eventBus.isRegistered(prepare)) {
			prepare = new DownloadPage();
			Controller.eventBus.register(prepare);
		}
	}

	/**
	 * The downLoadInfo passed in is the same object Downloader holds, so a state set on it here is
	 * seen by Downloader.
	 */
	public static void start(DownLoadInfo downLoadInfo,int startpage) {

		getSingleInstance();
		prepare.fontCount = 0;
		prepare.shstmCount = 0;
		prepare.fontTotal =-1;
		prepare.shstmTotal=-1;
		prepare.finished = false;
		prepare.downLoadInfo =downLoadInfo;
		prepare.pageData = new PageData();
		prepare.sendRequest(startpage);
	}

	/**
	 * 发送请求
	 */
	private void sendRequest(int startpage) {

		Action action = DrawDataActionFactory.getPageObjectData(
				downLoadInfo.guid, startpage, TAG);
		RequestManager.execute(action);
	}

	

	public void onEvent(Action event) {

		// Every handler below is called for each reply and checks reqid itself, and each sets
		// different fields, so the order of these calls does not matter.
		if (event.tag.equals(TAG)) {
			responsePageData(event);
			responsePageMapping(event);
			responsePageFont(event);
			responsePageShsmt(event);
			responseFontTotal(event);
			responseShsmtTotal(event);
			
			Logger.i(TAG,"REQID ="+event.reqid);
			// Checked after every reply because the parts may arrive in any order; finish's flag
			// keeps a later reply from reporting the page twice.
			if (downloadPageFinished()) {
				finish(downLoadInfo);
				Logger.i(TAG,"REQID ="+pageData.pageCount);
			}
			Logger.i(TAG,"REQID ="+downloadPageFinished());
			// On an error the shared DownLoadInfo becomes ERROR, and finish reports the page, so
			// Downloader sees a non-DOWNLOADING state and stops; if the page was already reported,
			// finish returns early.
			if(event.isError()){
				downLoadInfo.state =DownState.ERROR;
				finish(downLoadInfo);
			}
		}

	}

	/**
	 * Example: once desc, fra and mapping have arrived with fontTotal 2 and shstmTotal 0, the
	 * second font reply makes fontCount 2 and the page counts as finished.
	 */
	private boolean downloadPageFinished() {

		Logger.i(TAG,"REQID "+"  shstmCount="+shstmCount+"shstmTotal="+shstmTotal+" fontCount="+fontCount+" fontTotal"+fontTotal);
		
		// Both totals must have arrived (no longer -1) and their counts be reached, besides
		// desc, fra and mapping.
		return pageData != null 
				&& pageData.desc!=null
				&& pageData.fra != null
				&& pageData.mapping != null  
				&& shstmTotal >= 0
				&& fontTotal >= 0
				&& shstmCount >= shstmTotal
				&& fontCount >= fontTotal;
	
	}

	private void responsePageData(Action event) {

		 // Only successful replies fill pageData; guid and pageCount come from the reply, since
		 // start creates an empty PageData.
		 if (event.reqid == ReqID.GET_PAGE_DATA
					&& event.error == 0) {

				PageData pd = (PageData) event.t;
				pageData.guid = pd.guid;
				pageData.desc = pd.desc;
				pageData.fra = pd.fra;
				pageData.pageCount = pd.pageCount;

			}
	}

	private void responsePageMapping(Action event) {

		  if (event.reqid == ReqID.GET_PAGE_MAPPING
					&& event.error == 0) {
				pageData.mapping = (byte[]) event.t;

			}
	
	}

	private void responsePageFont(Action event) {

		  if (event.reqid == ReqID.GET_PAGE_FONTTYPE
					&& event.error == 0) {

				// Each font id is also added to CacheManager.fontIdSet before the list is
				// inserted, and each reply counts once however many entries it holds.
				List<FontType> list = (List<FontType>) event.t;

				for (int i = 0; i < list.size(); i++) {
					FontType ft = list.get(i);
					CacheManager.fontIdSet.add(ft.fontid);
				}
				BeanFactory.getImpl(FontTypeDao.class).insert(list);
				fontCount++;
			}
	
	}

	private void responsePageShsmt(Action event) {

		 if (event.reqid == ReqID.GET_PAGE_SHSTM
					&& event.error == 0) {

				List<Shstm> list = (List<Shstm>) event.t;
				for (int i = 0; i < list.size(); i++) {

					Shstm ss = list.get(i);
					CacheManager.shsmtIdSet.add(ss.sharid);
					Logger.i(TAG,"SHSMT"+ss.sharid);
				}

				BeanFactory.getImpl(ShstmDao.class).insert(list);
				shstmCount++;
			}
	
	}

	private void responseFontTotal(Action event) {

		// The total reply is taken without an error check; an error reply is handled by the
		// isError branch in onEvent.
		if (event.reqid == EngineID.PAGE_FONT_COUNT) {

			fontTotal =(Integer) event.t;
		}
	}

	private void responseShsmtTotal(Action event) {

		if (event.reqid == EngineID.PAGE_SHSMT_COUNT) {
			shstmTotal = (Integer) event.t;
		}
	}


	private void finish(DownLoadInfo downLoadInfo) {

		// Guards against a second report, for example an error reply that arrives after the page
		// has already finished.
		if (finished) {
			return;
		}
		finished = true;
		// Downloader reads pageCount as the number of the page just finished and moves on to the
		// next one; the PageData is inserted after the post.
		Action action = ResponseFactory.create(
				DS.DOWNLOADED_PAGE,pageData.pageCount, Downloader.class.getName());
		Controller.eventBus.post(action);
		BeanFactory.getImpl(PageDataDao.class).insert(pageData);
	}
}
