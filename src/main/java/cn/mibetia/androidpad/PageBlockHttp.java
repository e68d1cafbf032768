/*
 * Link block carrying a URI string, null until the constructor sets it.
 */
package cn.mibetia.androidpad;

public class PageBlockHttp extends PageBlock {

	public String uri = null;

	PageBlockHttp(int px0, int py0, int px1, int py1, String puri) {
		super(PAGE_BLOCKTYPE_HTTP, px0, py0, px1, py1);

		uri = puri;
	}
}
