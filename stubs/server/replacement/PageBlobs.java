package replacement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Replacement server side: writes the page blobs (3201 description and frame, 3202 mapping, 3203 glyphs,
 * 3204 shared streams) in the format of the native stand-in stubs/jni/JniHanwen.c, which is described there.
 * Pages are WIDTH x HEIGHT page units: send frame(WIDTH, HEIGHT) and readbase PDFW=WIDTH, PDFH=HEIGHT.
 * description lays the page's text (its exact slice of the 3105 book text) out in lines of FONT-high boxes,
 * full width for CJK, half width below U+1100 and for line breaks; a page holds 20 lines of 22 full-width
 * (45 half-width) characters, more text runs off the bottom.
 */
public final class PageBlobs {

	public static final int WIDTH = 600, HEIGHT = 800;
	static final int MARGIN = 30, FONT = 24, PITCH = 36;

	public static byte[] description(int pageno, String pageText) {
		int n = pageText.length(), x = MARGIN, y = MARGIN;
		ByteBuffer b = buf(8 + n * 10).putInt(pageno).putInt(n);
		for (int i = 0; i < n; i++) {
			b.putChar(pageText.charAt(i));
		}
		for (int i = 0; i < n; i++) {
			char c = pageText.charAt(i);
			boolean br = c == '\n' || c == '\r';
			int w = br || c < 0x1100 ? FONT / 2 : FONT;
			if (!br && x > MARGIN && x + w > WIDTH - MARGIN) {
				x = MARGIN;
				y += PITCH;
			}
			b.putShort((short) x).putShort((short) y).putShort((short) w).putShort((short) FONT);
			x += w;
			if (c == '\n') {
				x = MARGIN;
				y += PITCH;
			}
		}
		return b.array();
	}

	public static byte[] frame(int width, int height) {
		return buf(8).putInt(width).putInt(height).array();
	}

	public static byte[] mapping(int[] glyphIds, int[] shstmIds) {
		ByteBuffer b = buf(8 + 4 * (glyphIds.length + shstmIds.length)).putInt(glyphIds.length);
		for (int id : glyphIds) {
			b.putInt(id);
		}
		b.putInt(shstmIds.length);
		for (int id : shstmIds) {
			b.putInt(id);
		}
		return b.array();
	}

	public static byte[] glyph(int id) {
		return buf(8).putInt(id).put(new byte[] { 'g', 'l', 'y', 'f' }).array();
	}

	public static byte[] shstm(int id) {
		return buf(8).putInt(id).put(new byte[] { 's', 'h', 's', 't' }).array();
	}

	private static ByteBuffer buf(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}
}
