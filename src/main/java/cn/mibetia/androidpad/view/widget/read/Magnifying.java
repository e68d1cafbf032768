/*
 * Builds a magnifier image for text selection. setBitmap supplies the page snapshot. scaleBitmap
 * paints the snapshot and a SelectView into a working bitmap, cuts a circular patch around a
 * point, doubles its size and stores it with the finger position. draw paints that patch and the
 * glass frame above the finger while the magnifier is shown. The field setup reads
 * GloableParams.context, which must be set before construction.
 */
package cn.mibetia.androidpad.view.widget.read;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.lexin.R;

import com.jalrenex.img.BitmapUtil;
import com.jalrenex.phone.DensityUtil;

/**
 * 放大镜类
 */
public class Magnifying {
	
	private final static String TAG=Magnifying.class.getName();
	private Bitmap screenBitmap;//矩形图
	private Bitmap tempBm;
	//放大镜背景
	private Bitmap readGlassBg=BitmapFactory.decodeResource(GloableParams.context.getResources(), R.drawable.reading_glass);
	
	private Glass glass;//放大镜
	//放大镜半径
	private int radius = DensityUtil.dip2px(GloableParams.context, 80);
	//是否画放大镜
	private boolean isVisible ;

	
	public Magnifying() {
		// The frame is scaled from the radius before the radius is made even, and it is 20 px
		// larger than the 2·radius patch.
		readGlassBg=Bitmap.createScaledBitmap(readGlassBg, radius*2+20, radius*2+20, true);
		if (radius%2==1) {
			radius++;
		}
	}
	
	public void setBitmap(Bitmap bm){
		this.screenBitmap = bm;
		tempBm = Bitmap.createBitmap(bm);//初始化
	}
	
	/**
	 * 画放大镜
	 * @param x  画图的x坐标
	 * @param y  画图的y坐标
	 * @param startX  放大镜的x位置
	 * @param startY  放大镜的y位置
	 * @param sv
	 * @return
	 * 
	 */
	private Bitmap getGlass(int x,int y,int startX,int startY,SelectView sv){
		if (tempBm!= null) {
			Canvas tempCanvas = new Canvas(tempBm);//初始化画布
			tempCanvas.drawBitmap(screenBitmap, 0, 0, null);//设置不变的背景色为原bitmap
			
			// The SelectView is drawn at startX, startY, with its magnifier flag on for this call
			// only.
			tempCanvas.translate(startX,startY);
			sv.setDrawMagnifying(true);
			sv.draw(tempCanvas);
			sv.setDrawMagnifying(false);
			
			return clipBitmap(x,y);//剪切目标bitmap
		}
		return null;
	}
	
	private Bitmap clipBitmap(int x,int y){
		//裁剪x ，y处的bitmap
		x=x-radius/2;
		y=y-radius/2;
		// Example: radius 160, width 800 and x 790 give 710, which runs past the edge and becomes
		// 639. A negative start becomes 1.
		if (x+radius>tempBm.getWidth()) {
			x=tempBm.getWidth()-radius-1;
		}
		if (y+radius>tempBm.getHeight()) {
			y=tempBm.getHeight()-radius-1;
		}
		if (x<0) {
			x=1;
		}
		if (y<0) {
			y=1;
		}
		int[] buf=new int[radius * radius];
		tempBm.getPixels(buf, 0, radius, x, y, radius, radius);//设置裁剪区域范围
		BitmapUtil.clipCircular(buf, radius / 2);
		Bitmap bmp=Bitmap.createBitmap(buf, radius, radius, Bitmap.Config.ARGB_8888);
		// Scaling the radius-square patch to twice its size gives the 2x magnification.
		return Bitmap.createScaledBitmap(bmp, radius*2, radius*2, false);//放大bitmap
	}
	
	public void draw(Canvas canvas) {
		if (glass!=null&&isVisible) {
			//画bitmap并且设置放大镜的坐标
			canvas.drawBitmap(glass.tempBitmap, glass.point.x - radius,
					glass.point.y - radius*2, null);
			canvas.drawBitmap(readGlassBg,
					glass.point.x - radius-8,
					glass.point.y - radius*2-8, null);
			// Because glass is cleared here, each scaleBitmap result is painted only once.
			glass=null;
		}
		
	}
	/**
	 * 
	 * @param x 画圆的x坐标
	 * @param y 画圆的y坐标
	 * @param startX 放大镜的x位置
	 * @param startY 放大镜的y位置
	 * @param point 手指按下位置，相当于放大镜要现在的位置（绝对位置）
	 * @param sv
	 */
	public void scaleBitmap(int x,int y,int startX ,int startY,Point point, SelectView sv) {
		long time=System.currentTimeMillis();
		Bitmap bm = getGlass(x,y,startX,startY,sv);
		if (bm != null) {
			glass=new Glass();
			glass.point=point;
			glass.tempBitmap=bm;
		}
		long end=System.currentTimeMillis();
		Logger.i(TAG, "Time is getScaleBitmap"+(end-time));
	}



	/**
	 * 
	 * 隐藏画放大镜图
	 */
	public void hide(){
		isVisible=false;
	}
	
	/**
	 * 
	 * 显示放大镜图标
	 */
	public void show(){
		isVisible=true;
	}
	
	/**
	 * 
	 * 清空内存
	 */
	public void clean(){
		if (screenBitmap!=null) {
			screenBitmap.recycle();
			screenBitmap=null;
		}
		if (tempBm!=null) {
			tempBm.recycle();
			tempBm=null;
		}
		glass=null;
	}
	
	private class Glass{
		private Bitmap tempBitmap;// 放大图
		private Point point=new Point();//为放大镜要现在的位置，与手指按下相同位置
	}
}
