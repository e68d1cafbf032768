/*
 * Collects, for one page identified by guid and page number, the pieces a page draw needs from
 * event-bus responses: page data, mapping bytes, font and handwriting packs, and the expected
 * number of each kind of pack. Each response is merged into the shared PageData and counters.
 * After every accepted event the completeness check runs. Once everything has arrived, the page is
 * queued on DrawManager's pool and the PageData is saved on a background thread. An error response
 * with code 600404 instead posts an error page object. Either ending unregisters the instance from
 * the bus, so it handles no later events.
 */
package cn.mibetia.androidpad.draw;

import cn.mibetia.androidpad.KnlRender;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.base.draw.FontTypeDao;
import cn.mibetia.androidpad.db.base.draw.PageDataDao;
import cn.mibetia.androidpad.db.base.draw.ShstmDao;
import cn.mibetia.androidpad.db.bean.FontType;
import cn.mibetia.androidpad.db.bean.PageData;
import cn.mibetia.androidpad.db.bean.Shstm;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.view.widget.read.PageLayout;

import com.jalrenex.BeanFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 绘制分发器
 */
public class DrawDispacher {
	
	//事物Tag
	public static final String TAG = DrawDispacher.class.getName();
	
	/**
	 * Filled piece by piece by responsePageData and responsePageMapping; it becomes both the draw
	 * input and the row saved to the database.
	 */
	private PageData pd = new PageData();
	
	//总共需要下载的字体包个数
	private int fontTotal = -1;
	
	//总共已经下载的字体包个数
	private int fontCount;
	
	//总共需要下载的手写体个数
	private int shstmTotal = -1;
	
	//总共已经下载手写体个数
	private int shstmCount;
	
	Action action;
	
	String guid;
	
	int pageno;
	
	private Integer width;
	private Integer height;
	
	/**
	 * Registers on the bus before DrawManager sends the request, and stamps the action with TAG so
	 * onEvent can pick out its responses; a missing or non-numeric pageno param throws here.
	 */
	public DrawDispacher(Action action) {
		Controller.eventBus.register(this);
		this.action = action;
		this.guid = action.params.get("guid");
		this.pageno = Integer.valueOf(action.params.get("pageno"));
		action.tag = TAG;
	}
	
	/**
	 * Every handler runs for each matching event and checks reqid itself, so one event normally
	 * updates one piece; draw and error run last so they see the updated state. The guid and
	 * pageno from the result's context filter out responses meant for other dispatchers, which all
	 * share TAG.
	 */
	public void onEvent(final Action result) {
		if(TAG.equals(result.tag)) {
			HashMap<String, String> map = (HashMap<String, String>) result.context.getParamer();
			String guid = map.get("guid");
			int pageno = Integer.valueOf(map.get("pageno"));
			if(this.guid.equals(guid) && pageno == this.pageno) {
				responsePageData(result);
				responsePageMapping(result);
				responsePageFont(result);
				responsePageShsmt(result);
				responseFontTotal(result);
				responseShsmtTotal(result);
				draw(result);
				error(result);
			}	
		}
	}

	/**
	 * The waiting page view is told through a GET_PAGE_OBJECT action carrying the same error code,
	 * tagged with the view class name, guid and page number.
	 */
	private void error(Action result) {
		if(result.error == 600404) {
			Action create = ResponseFactory.create(EngineID.GET_PAGE_OBJECT, pageno, PageLayout.class.getName() + (guid) + pageno);
			create.error = 600404;
			Controller.eventBus.post(create);
			if(Controller.eventBus.isRegistered(this)) {
				Controller.eventBus.unregister(this);
			}
		}	
	}

	/**
	 * 响应手写体总数目
	 */
	private void responseShsmtTotal(Action result) {
		if(result.reqid == EngineID.PAGE_SHSMT_COUNT) {
			shstmTotal = (Integer) result.t;
		}
	}

	/**
	 * 响应字体总数目
	 */
	private void responseFontTotal(Action result) {
		if(result.reqid == EngineID.PAGE_FONT_COUNT) {
			fontTotal = (Integer) result.t;
		}
	}

	/**
	 * Runs after every accepted event and does nothing until downloadPageFinished is true; width
	 * and height are non-null by then because responsePageData sets them in the same step as desc.
	 */
	private void draw(Action result) {
		if(downloadPageFinished()) {
		  	DrawManager.pool.execute(new DrawMoudle(pd, width, height));
			Logger.i(TAG,"Send draw queue size "+pd.pageCount);
			// The insert goes to the shared single-thread executor, so it does not block the event
			// thread and inserts run in submission order.
			singleThread.execute(new Runnable() {
				
				@Override
				public void run() {
					BeanFactory.getImpl(PageDataDao.class).insert(pd);
				}
			});
			// After unregistering, a late duplicate response cannot start a second draw.
			if(Controller.eventBus.isRegistered(this)) {
				Controller.eventBus.unregister(this);
			}
		}
	}

	/**
	 * Example: data and mapping received, fontTotal 2, fontCount 2, shstmTotal still -1, so the
	 * result is false until the handwriting count arrives; if that count is 0, the next check
	 * returns true.
	 */
	private boolean downloadPageFinished() {
		return pd.desc != null && pd.fra != null && pd.mapping !=null && shstmCount == shstmTotal && fontCount == fontTotal;
	}

	private void responsePageShsmt(Action result) {
		// shstmCount grows by one per response, whatever the list size, so completion needs as
		// many responses as shstmTotal.
		if(result.reqid == ReqID.GET_PAGE_SHSTM && result.error == 0 && result.t != null) {
			final List<Shstm> list = (List<Shstm>) result.t;
			for(int i = 0; i < list.size(); i++) {
				Shstm ss = list.get(i);
				// Bytes go straight into the renderer cache as type 1, the type DumpStorage looks
				// up as handwriting.
				CacheManager.shsmtIdSet.add(ss.sharid);
				KnlRender.KnlCacheInject(1, ss.sharid, ss.sharing);
				Logger.i(TAG, "SHSMT"+ss.sharid);
			}
			singleThread.execute(new Runnable() {
				
				@Override
				public void run() {
					BeanFactory.getImpl(ShstmDao.class).insert(list);
				}
			});
			shstmCount++;
		}	
	}

	private void responsePageFont(Action result) {
		if(result.reqid == ReqID.GET_PAGE_FONTTYPE && result.error == 0 && result.t != null) {
			long start = System.currentTimeMillis();
			final List<FontType> list = (List<FontType>) result.t;
			for(int i = 0; i < list.size(); i++) {
				FontType ft = list.get(i);
				// Type 0 here matches DumpStorage's font lookup.
				CacheManager.fontIdSet.add(ft.fontid);
				KnlRender.KnlCacheInject(0, ft.fontid, ft.font);
			}
			singleThread.execute(new Runnable() {
				
				@Override
				public void run() {
					BeanFactory.getImpl(FontTypeDao.class).insert(list);
				}
			});
			// The measured time covers the cache loop and queuing the insert, not the insert
			// itself, which runs later.
			long end = System.currentTimeMillis();
			long time = end-start;
			Logger.i(TAG, "Insert to databases spend time is" + time);
			fontCount++;
		}
	}

	private void responsePageMapping(Action result) {
		if(result.reqid == ReqID.GET_PAGE_MAPPING && result.error == 0 && result.t != null) {
			pd.mapping = (byte[])result.t;
		}	
	}

	private void responsePageData(Action result) {
		// Width and height come from the original request params, not from the response.
		if(result.reqid == ReqID.GET_PAGE_DATA && result.error == 0 && result.t != null) {
			PageData data = (PageData) result.t;
			pd.fra = data.fra;
			pd.desc = data.desc;
			pd.dataverInt = data.dataverInt;
			pd.pageCount = data.pageCount;
			pd.guid = data.guid;
			Map<String, String> map = action.params;
			width = Integer.valueOf(map.get("width"));
			height = Integer.valueOf(map.get("height"));
		}
	}

	/**
	 * One thread shared by all dispatchers, so every page, font and handwriting insert is
	 * serialized.
	 */
	private static ExecutorService singleThread = Executors.newScheduledThreadPool(1);
}
