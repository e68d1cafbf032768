/*
 * Image block tagged with an integer num, which starts at 0.
 */
package cn.mibetia.androidpad;

public class PageBlockImag extends PageBlock {

	public int num = 0;

	public PageBlockImag(int px0, int py0, int px1, int py1, int pnum) {
		super(PAGE_BLOCKTYPE_IMAG, px0, py0, px1, py1);

		num = pnum;
	}
}
