/*
 * Extracts one span of text from the injected BookText. pageoffsets holds a four-byte start offset
 * for each page from page 2 on, and getText adds the span start to that page offset before cutting
 * booktext. inject must be called first, otherwise getText returns "".
 */
package cn.mibetia.androidpad.buissutil;

import cn.mibetia.androidpad.db.bean.BookText;
import cn.mibetia.androidpad.log.Logger;

import com.jalrenex.binary.BinaryUtil;

/**
 * Desc: 图书文本解析.
 * 
 */
public class BookTextParser {
	private static final String TAG = BookTextParser.class.getName();
	private static BookText bookText;

	public static void inject(BookText bt) {
		bookText = bt;
	}

	public static String getText(int[] scope, int pageno) {
		String text = "";
		if (bookText != null) {
			int dataverInt = 0;
			// Page 1 and below use offset 0; for page 3, start = (3-2)*4 = 4, the second four-byte
			// entry.
			if (pageno - 1 > 0) {
				int start = (pageno - 1 - 1) * 4;
				byte[] offset = BinaryUtil.getByteHost(bookText.pageoffsets,
						start, 4);
				byte[] dataver = BinaryUtil.getByteHostToLittle(offset);
				dataverInt = BinaryUtil.byteArrayToInt(dataver, 0);
			}
			long start = System.currentTimeMillis();
			// scope[0] is the start within the page and scope[1] is the length of the span.
			dataverInt += scope[0];
			text = bookText.booktext.substring(dataverInt, scope[1]
					+ dataverInt);
			long end = System.currentTimeMillis();
			Logger.i(TAG, "Loading sign item parser" + (end - start));
		}
		// Line breaks are stripped from the result, including the empty-text case.
		text = text.replaceAll("\n|\r", "");
		return text;
	}
}
