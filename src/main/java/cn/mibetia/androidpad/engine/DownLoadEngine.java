/*
 * Handles download requests inside requestT itself, using DAOs and DownLoadManager, with no reply
 * parsing step. Each handler reads the "guid" parameter or the whole download table. Lookups fill
 * each DownLoadInfo's pagecount from PageDataDao before the action is posted on
 * Controller.eventBus. Start and pause only call DownLoadManager and post nothing from here, while
 * deletion posts the same action back.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.base.draw.DownloadDao;
import cn.mibetia.androidpad.db.base.draw.PageDataDao;
import cn.mibetia.androidpad.db.bean.DownLoadInfo;
import cn.mibetia.androidpad.draw.download.DownLoadManager;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.schedule.Schedule;

import com.jalrenex.BeanFactory;

import java.util.ArrayList;

public class DownLoadEngine extends BaseEngine {
	private static final String TAG = DownLoadEngine.class.getName();

	@Override
	public void initConfig() {

		EngineDispacher.register(EngineID.GET_DOWNLOADS, this,
				new GetDownloadsEngine());

		EngineDispacher.register(EngineID.PAUSE_DOWNLOAD, this,
				new PauseDownloadEngine());

		EngineDispacher.register(EngineID.DOWNLOAD_BOOK, this,
				new DownloadBookEngine());

		EngineDispacher.register(EngineID.DEL_DOWNLOAD_BY_GUID, this,
				new DelDownloadByGuidEngine());

		EngineDispacher.register(EngineID.GET_DOWNLOAD_BY_GUID, this,
				new GetDownloadByGuidEngine());

	}

	class GetDownloadByGuidEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid = action.params.get("guid");

			DownLoadInfo info = BeanFactory.getImpl(DownloadDao.class)
					.findDownloadInfoByGuid(guid);
			// When no record matches the guid, nothing is posted, so a subscriber waiting on this
			// ID gets no event.
			if (info != null) {
				PageDataDao pdDao = BeanFactory.getImpl(PageDataDao.class);
				// The page count comes from PageDataDao for the same guid and overwrites whatever
				// the download record held.
				int pagecount = pdDao.findMaxPageCountByGuid(info.guid);
				info.pagecount = pagecount;
				action.t = info;
				Controller.eventBus.post(action);
			}

		}

	}

	class DelDownloadByGuidEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {

			String guid = action.params.get("guid");
			DownLoadManager.delete(guid);
			// Posts the unchanged action once delete returns, telling subscribers the request was
			// handled.
			Controller.eventBus.post(action);

		}

	}

	class DownloadBookEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {

			DownLoadManager.start(action.params.get("guid"));

		}

	}

	class PauseDownloadEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {

			String guid = action.params.get("guid");
			DownLoadManager.pause(guid);

		}

	}

	/**
	 * 获取下载任务
	 *
	 */
	class GetDownloadsEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			ArrayList<DownLoadInfo> list = BeanFactory.getImpl(
					DownloadDao.class).findAll();
			PageDataDao pdDao = BeanFactory.getImpl(PageDataDao.class);
			// Times the page-count lookups, which make one DAO call per download, so 50 downloads
			// mean 50 queries, and logs the elapsed milliseconds.
			long start = System.currentTimeMillis();
			for (int i = 0; i < list.size(); i++) {

				DownLoadInfo info = list.get(i);
				int pagecount = pdDao.findMaxPageCountByGuid(info.guid);
				info.pagecount = pagecount;

			}
			long end = System.currentTimeMillis();
			Logger.i(TAG, "DownLoad" + (end - start));
			// The list is posted even when it is empty.
			action.t = list;
			Controller.eventBus.post(action);

		}

	}

	/**
	 * Sets nothing, so requestType keeps its inherited value, unlike CommunityEngine, which
	 * assigns USER_REQUEST.
	 */
	@Override
	public void setRequestType() {

	}

}
