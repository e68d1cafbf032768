/*
 * Native entry points for page rendering: KnlRenderInit sets up the page data source and pixel
 * limits, KnlRenderPage builds a PageObject from page bytes with scale, colors and margins, and
 * KnlRenderBlock draws one block into a Bitmap.
 */
package cn.mibetia.androidpad;

import android.graphics.Bitmap;

public class KnlRender {

	/**
	 * Bounds sized for KnlRenderInit's minPixels and maxPixels parameters.
	 */
	public static final int KNL_PAGEPIXELS_MIN = 1200;
	public static final int KNL_PAGEPIXELS_MAX = 12000000;

	public static native Bitmap KnlRenderBlock(Bitmap.Config argb8888,
			byte[] data, byte[] data2, PageObject pageObj, PageBlock pageBlock,
			int scale, int linecolor, int bkcolor, int parawidth);

	public static native PageObject KnlRenderPage(byte[] pageData, byte[] pageData2, byte[] pageData3,
			int scale, int linecolor, int bkcolor, int parawidth, int left,
			int right, int top, int bottom);

	public static native void KnlRenderInit(IKnlData knlData, int minPixels, int maxPixels);

	public static native void KnlRenderClear();

	public static native int[] GetPageMapGlyphList(byte[] pageData);

	public static native int[] GetPageMapShstmList(byte[] pageData);

	public static native void KnlCacheInject(int pagetype, int pageno, byte[] pagedata);
}
