/*
 * Link block whose target is a page number, default 1, with left and top offsets as floats.
 */
package cn.mibetia.androidpad;

public class PageBlockGoto extends PageBlock {

	public int page = 1;
	public float left = 0.f;
	public float top = 0.f;

	PageBlockGoto(int px0, int py0, int px1, int py1, int ppage, float pleft,
			float ptop) {
		super(PAGE_BLOCKTYPE_GOTO, px0, py0, px1, py1);

		page = ppage;
		left = pleft;
		top = ptop;
	}
}
