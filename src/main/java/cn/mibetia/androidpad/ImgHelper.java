package cn.mibetia.androidpad;

/**
 * toFangdajing is native, so its library must be loaded before the first call.
 */
public class ImgHelper {

	/**
	 * 按指定比例放大并取某一屏的图
	 * 
	 * @param pixels_src
	 * @param width
	 * @param height
	 * @param x0_dst
	 * @param y0_dst
	 * @param x1_dst
	 * @param dst_Scale
	 * @return
	 */
	public native static int[] toFangdajing(int[] pixels_src, int width,
			int height, int x0_dst, int y0_dst, int x1_dst, float dst_Scale);
}
