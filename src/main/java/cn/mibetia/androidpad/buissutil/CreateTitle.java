/*
 * Turns a PDF page number into a title, counting body pages from the page set by inject: with bpg
 * 5, page 5 gives "第1页" and page 3 gives "封面3页".
 */
package cn.mibetia.androidpad.buissutil;

public class CreateTitle {

	private static int bpg;

	public static void inject(int bodyPdfPage) {
		bpg = bodyPdfPage;
	}

	public static String createTitle(int pageno) {
		int title = 0;
		StringBuilder sb = new StringBuilder();
		title = pageno - bpg + 1;
		if (title > 0) {
			sb.append("第").append(title).append("页");
		} else {
			title = pageno;
			sb.append("封面").append(title).append("页");
		}
		return sb.toString();
	}
}
