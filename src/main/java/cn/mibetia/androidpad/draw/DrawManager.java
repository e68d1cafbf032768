/*
 * Entry point for page drawing. It starts the render engine once with DumpStorage as its data
 * source, then routes each request. A whole-page request draws from stored page data, or hands off
 * to a DrawDispacher that fetches the data. A block request is drawn only from stored data. Both
 * kinds share the same three-slot newest-first pool.
 */
package cn.mibetia.androidpad.draw;

import cn.mibetia.androidpad.KnlRender;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.draw.PageDataDao;
import cn.mibetia.androidpad.db.bean.PageData;
import cn.mibetia.androidpad.log.Logger;

import com.jalrenex.BeanFactory;

import java.util.Map;

/**
 * 绘制管理器
 */
public class DrawManager {
	
	//日志Tag
	private static final String TAG = DrawManager.class.getName();
	
	//全局存储
	public static final DumpStorage G_STORAGE = new DumpStorage();
	
	static {
		// A failure here is only printed, and later render calls still go ahead.
		try {
			//渲染引擎初始化
			KnlRender.KnlRenderInit(G_STORAGE, 6291456, 4194304);
		} catch (Exception e) {
			System.out.println("KnlRenderInit error: "+e.getMessage());
		}
	}
	
	/**
	 * Stored page data is drawn directly. Otherwise a DrawDispacher gathers the pieces. It is
	 * created only then, since its constructor registers on the event bus.
	 */
	public static synchronized void putTask(Action action) {
		Map<String, String> map = action.params;
		int pageno = Integer.valueOf(map.get("pageno"));
		// The lookup runs for both request kinds, with pageno passed as a string.
		PageData pd = BeanFactory.getImpl(PageDataDao.class).findPageDataByGuid(action.params.get("guid"), pageno+"");
		if(action.reqid == EngineID.GET_PAGE_OBJECT) {
			if(pd != null) {
				int width = Integer.valueOf(map.get("width"));
				int height = Integer.valueOf(map.get("height"));
				// With stored data but a non-positive size, nothing is queued and no response is
				// posted.
				if(width > 0 && height > 0) {
				  pool.execute(new DrawMoudle(pd, width, height));
				  Logger.i(TAG,"Send draw queue size "+pd.pageCount);
				}
			} else {
				DrawDispacher dd = new DrawDispacher(action);
				dd.pageno = pageno;
				// The same action object is reused; its reqid is switched before it goes out as
				// the data request.
				dd.action.reqid = EngineID.GET_PAGE_OBJECT_DATA;
				RequestManager.execute(dd.action);
			}
		}
		// Without stored page data, or without a page object in t, a block request is silently
		// dropped.
		if(action.reqid == EngineID.GET_RENDER_BLOCK && pd != null && action.t != null) {
			pool.execute(new RendBlock(action, pd));
		}
	}
	
	public static void cancelTask() {
		// Only pending tasks are removed; a draw that is already running finishes and posts its
		// result.
		pool.cancel();
	}
	
	//绘制线程
	static DrawExecutorService pool = new DrawExecutorService();	
}
