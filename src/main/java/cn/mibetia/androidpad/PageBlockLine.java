/*
 * Line block carrying integer mode and base values, both zero until constructed.
 */
package cn.mibetia.androidpad;

public class PageBlockLine extends PageBlock {

    public int mode = 0;
    public int base = 0;

    PageBlockLine(int px0, int py0, int px1, int py1, int pmode, int pbase) {
        super(PAGE_BLOCKTYPE_LINE, px0, py0, px1, py1);

        mode = pmode;
        base = pbase;
    }
}
