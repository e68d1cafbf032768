/*
 * Typed rectangle on a page; subclasses add link, image or line details and pass their own type
 * code to this constructor.
 */
package cn.mibetia.androidpad;

public class PageBlock {

	public static final int PAGE_BLOCKTYPE_NONE = 0x0000;

	public static final int PAGE_BLOCKTYPE_IMAG = 0x0001; // picture
	public static final int PAGE_BLOCKTYPE_CHAR = 0x0002; // point
	public static final int PAGE_BLOCKTYPE_WORD = 0x0003; // word
	public static final int PAGE_BLOCKTYPE_LINE = 0x0004; // line
	public static final int PAGE_BLOCKTYPE_PARA = 0x0005; // paragraph
	public static final int PAGE_BLOCKTYPE_SECT = 0x0006; // section
	public static final int PAGE_BLOCKTYPE_PAGE = 0x0007; // page

	public static final int PAGE_BLOCKTYPE_GOTO = 20; // goto link
	public static final int PAGE_BLOCKTYPE_HTTP = 21; // http link

	/**
	 * Starts as PAGE_BLOCKTYPE_NONE and is replaced by the constructor's t.
	 */
	public int typ = PAGE_BLOCKTYPE_NONE;

	public int x0 = 0;
	public int y0 = 0;
	public int x1 = 0;
	public int y1 = 0;

	/**
	 * Copies the corners as given; nothing checks that x0 is below x1 or y0 below y1.
	 */
	public PageBlock(int t, int px0, int py0, int px1, int py1) {
		typ = t;

		x0 = px0;
		y0 = py0;
		x1 = px1;
		y1 = py1;
	}
}
