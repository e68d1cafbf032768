/*
 * Renders one whole page from stored page data on the draw thread and posts the result on the
 * event bus. Two preferences choose the mode flag and the colour passed to the renderer. The page
 * object is turned into an RGB_565 bitmap, and both are posted in a ResponsePage. The post is
 * tagged with PageLayout's name, the guid and the page count, which is the tag the page view
 * expects.
 */
package cn.mibetia.androidpad.draw;

import android.graphics.Bitmap;

import cn.mibetia.androidpad.KnlRender;
import cn.mibetia.androidpad.PageObject;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.PageData;
import cn.mibetia.androidpad.engine.bean.ResponsePage;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.view.widget.read.PageLayout;

import com.jalrenex.SpUtil;

/**
 * 绘制模块
 */
public class DrawMoudle implements Runnable{

	/**
	 * CROP and NORMAL are mode flags for the renderer; RendBlock always uses NORMAL.
	 */
	public static final int CROP = 0x4028;
	
	public static final int NORMAL = 0x0028;
	
	public static final int NORMAL_COLOR = 0xffffffff;
	
	public static final int GREEN = 0xaa499e57;
	
	private static final String TAG = DrawMoudle.class.getName();
	
	PageData pd;
	
	public int pageCount;
	
	public int width;
	
	public int height;
	
	public DrawMoudle(PageData pd, int width, int height) {
		this.width = width;
		this.height = height;
		this.pd = pd;
		// pageCount is copied now, so the posted page keeps the value the data had when it was
		// queued.
		this.pageCount = pd.pageCount;
	}

	@Override
	public void run() {
		drawpage();
	}

	private void drawpage() {
		try {
			// The inner catch handles exceptions and the outer one OutOfMemoryError, which is not
			// an Exception; in either case nothing is posted for this page.
			try {
				// READ_MODE defaults to true, so with no stored preference CROP is used; EYESHIELD
				// defaults to false, which gives NORMAL_COLOR.
				boolean isEyeshield = SpUtil.getSp().getBoolean("EYESHIELD", false);
				boolean mode = SpUtil.getSp().getBoolean("READ_MODE", true);
				long start = System.currentTimeMillis();
				Logger.i(TAG,"width:"+width+"  height:"+height);
				PageObject po = KnlRender.KnlRenderPage(pd.desc, pd.fra, pd.mapping, width, height, 60, 60, 10, 10,mode?CROP:NORMAL, isEyeshield?GREEN:NORMAL_COLOR );
				po.setPageCount(pageCount);
				ResponsePage rp = new ResponsePage();
				rp.po = po;
				rp.bm = po.GetPageBmp(Bitmap.Config.RGB_565);
				long end = System.currentTimeMillis()-start;
				Logger.i(TAG,end+"绘制结束绘制时间！");
				Action action = ResponseFactory.create(EngineID.GET_PAGE_OBJECT, rp,PageLayout.class.getName() + (pd.guid) + pd.pageCount);
				Controller.eventBus.post(action);
				Logger.i(TAG,"Send draw ing "+pageCount);
			} catch (Exception e ) {
				e.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

}
