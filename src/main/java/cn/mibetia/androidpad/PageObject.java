/*
 * Java-side wrapper around a native page handle held in m_PageObj, together with the page, image
 * and crop rectangles and flags given at construction. Its native methods act on that handle for
 * bitmap output, hit testing, selection, highlighting and coordinate conversion. Destroy releases
 * the handle once and clears state, and finalize calls it as a fallback.
 */
package cn.mibetia.androidpad;

import android.graphics.Bitmap;

public class PageObject {

	private PageBlock m_PageBlock = null;
	private PageBlock m_ImagBlock = null;
	private PageBlock m_CropBlock = null;
	private int m_CharNum = 0;

	int m_RemainNum = 0; // used by Highlight method

	private boolean m_IsBlank = false; // page is empty or not
	private boolean m_IsVertical = false; // vertical typeset or not

	/**
	 * Zero means no native handle; Destroy relies on that to skip DestroyObj on any later call.
	 */
	private long m_PageObj = 0;
	
	/**
	 * Kept apart from the native object: set only by setPageCount and left unchanged by Destroy.
	 */
	private int pageCount;

	PageObject(long pObj, boolean isBlank, boolean isVertical, int charNum,
	int px0, int py0, int px1, int py1,
	int ix0, int iy0, int ix1, int iy1,
	int cx0, int cy0, int cx1, int cy1) {
	    
		m_PageObj = pObj;
		
		m_IsBlank = isBlank;
		m_IsVertical = isVertical;
		m_CharNum = charNum;
		m_RemainNum = 0;
		
		// Only the page rectangle gets the PAGE type; the image and crop rectangles are stored as
		// NONE, so callers tell them apart by getter, not by typ.
		m_PageBlock = new PageBlock(PageBlock.PAGE_BLOCKTYPE_PAGE, px0, py0, px1, py1);
		m_ImagBlock = new PageBlock(PageBlock.PAGE_BLOCKTYPE_NONE, ix0, iy0, ix1, iy1);
		m_CropBlock = new PageBlock(PageBlock.PAGE_BLOCKTYPE_NONE, cx0, cy0, cx1, cy1);
	}

	@Override
	protected void finalize() {
		this.Destroy();
	}

	public void Destroy() {
		// The guard makes repeated calls, including the one from finalize after an explicit
		// Destroy, do nothing.
		if (m_PageObj != 0) {
			this.DestroyObj();

			m_PageBlock = null;
			m_PageObj = 0;
			m_CharNum = 0;
			m_RemainNum = 0;
			m_IsBlank = false;
			m_IsVertical = false;
		}
	}

	public native Bitmap GetPageBmp(Bitmap.Config eColorFmt);

	public native boolean SelectChanged();

	public native PageBlock[] BlockCheck(int px, int py);

	public native PageBlock[] GlyphSelect(int px, int py, int plog,
			float pdis);

	public native PageBlock[] LineSelect(int px0, int py0, int px1, int py1,
			boolean disjoint);

	public native boolean GetTextScope(int[] pos);

	public native int[] Transfer(float px, float py);

	public native float[] Inverse(int px, int py);

	public native PageBlock[] Highlight(int px, int py);

	public native boolean GetSelectPoint(int[] pos);

	private native void DestroyObj();

	public int HighlightRemain() {
		return m_RemainNum;
	}

	public PageBlock GetImagBlock() {
		return m_ImagBlock;
	}

	public PageBlock GetCropBlock() {
		return m_CropBlock;
	}

	public int GetCharNum() {
		return m_CharNum;
	}

	public boolean IsBlank() {
		return m_IsBlank;
	}

	public boolean IsVertical() {
		return m_IsVertical;
	}

	long GetPageObj() {
		return m_PageObj;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
