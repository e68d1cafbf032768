/*
 * Renders a rectangular part of an already drawn page at view resolution and posts the bitmap
 * back. The rectangle arrives in view pixels in the request params and is scaled to the page
 * object's own image-block coordinates. It is rendered at its view size. The same action is then
 * posted again, carrying the bitmap and retagged for the image view of that guid and page.
 */
package cn.mibetia.androidpad.draw;

import android.graphics.Bitmap;

import cn.mibetia.androidpad.KnlRender;
import cn.mibetia.androidpad.PageBlock;
import cn.mibetia.androidpad.PageObject;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.PageData;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.view.widget.read.HImageView;

import java.util.Map;

public class RendBlock implements Runnable{
	
	private static final String TAG = RendBlock.class.getName();
	
	PageObject po;
	PageData pd;
	int left;
	int top;
	int right;
	int bottom;
	public int width;
	public int height;
	public int pageCount;
	private Action action;
	
	/**
	 * All six size and rectangle params must be present and numeric, and t must hold the
	 * PageObject drawn earlier, or construction throws.
	 */
	public RendBlock(Action action, PageData pd) {
		Map<String, String> map = action.params;
		this.width = Integer.valueOf(map.get("width"));
		this.height = Integer.valueOf(map.get("height"));
		this.pd = pd;
		this.po = (PageObject) action.t;
		String left = map.get("left");
		this.left = Integer.valueOf(left);
		this.top = Integer.valueOf(map.get("top"));
		this.right = Integer.valueOf(map.get("right"));
		this.bottom = Integer.valueOf(map.get("bottom"));
		pageCount = pd.pageCount;
		this.action = action;
	}

	@Override
	public void run() {
		drawpage();
	}
	
	private void drawpage() {
		try {
			try {
				Logger.i(TAG,"width:"+width+"  ,height:"+height+",left"+left+",top"+top+",right"+right+",bottom"+bottom);
				int blockWidth = right-left;
				int blockHeight = bottom-top;
				PageBlock pb = po.GetImagBlock();
				int standWidth = pb.x1-pb.x0;
				int standHeight = pb.y1-pb.y0;
				// Example: image block x0 0, x1 1200 and view width 600 give scale 2.0; view rect
				// 100,50,300,150 maps to 200,100,600,300, and the bitmap is 200 by 100. The
				// horizontal scale is used for both axes.
				float scale = standWidth*1.0f/width;
				PageBlock block = new PageBlock(2,(int)(left*scale), (int)(top*scale), (int)(right*scale), (int)(bottom*scale));
				Bitmap bitmap = KnlRender.KnlRenderBlock(Bitmap.Config.RGB_565, pd.fra, pd.mapping, po, block, blockWidth, blockHeight, DrawMoudle.NORMAL, DrawMoudle.NORMAL_COLOR);
				// The request action itself becomes the response; if rendering throws, nothing is
				// posted.
				action.t = bitmap;
				String guid = action.params.get("guid");
				action.tag = HImageView.class.getName() + (guid) + pageCount;
				Controller.eventBus.post(action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}	
	}
}
