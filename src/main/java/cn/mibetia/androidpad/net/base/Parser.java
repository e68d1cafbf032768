/*
 * Reads an HttpURLConnection response body in one of four forms: UTF-8 text, raw bytes,
 * deflate-compressed text, or a Bitmap. Each reader consumes the connection's input stream. The
 * deflate path takes its expected output size from the OBCompress_Src_Len header through
 * Cookie.getOBCompressLength.
 */
package cn.mibetia.androidpad.net.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class Parser {

	private static final String TAG = Parser.class.getName();

	public static String parser(HttpURLConnection httpConn) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				httpConn.getInputStream(), "UTF-8"));// 读取URL的响应
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			// readLine drops line terminators and none are added back, so a multi-line body
			// returns as a single line.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			in.close();
		}
		return sb.toString();
	}

	public static byte[] parserByte(HttpURLConnection httpConn)
			throws IOException {
		ByteArrayOutputStream array = new ByteArrayOutputStream();
		InputStream is = httpConn.getInputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while (true) {
				len = is.read(buffer);
				if (len == -1) {
					break;
				}
				array.write(buffer, 0, len);
				array.flush();
			}
		} finally {
			is.close();
		}
		array.flush();

		return array.toByteArray();
	}

	/**
	 * 读取deflate压缩的响应并解压为字符串
	 * 
	 * @param httpConn
	 * @return
	 * @throws IOException
	 * @throws DataFormatException
	 */
	public static String parserDeflate(HttpURLConnection httpConn)
			throws IOException, DataFormatException {

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		InputStream is = httpConn.getInputStream();
		byte[] bytes = new byte[1024 * 4];
		int len = 0;

		try {
			while (true) {
				len = is.read(bytes);
				if (len == -1) {
					break;
				}
				bao.write(bytes, 0, len);
				bao.flush();
			}
		} finally {
			is.close();
		}
		// The whole compressed body is buffered first and then inflated; if OBCompress_Src_Len is
		// absent the length is 0 and the result is an empty string.
		return new String(inflater(bao.toByteArray(),
				Cookie.getOBCompressLength(httpConn)), "UTF-8");
	}

	public static Bitmap parserImage(HttpURLConnection httpConn)
			throws IOException {

		// decodeStream returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeStream(httpConn.getInputStream());

	}

	/**
	 * 解压字节数组
	 * 
	 * @param output
	 * @param length
	 * @return
	 * @throws DataFormatException
	 */
	private static byte[] inflater(byte output[], int length)
			throws DataFormatException {
		if (length < 0) {
			throw new DataFormatException("invalid length: " + length);
		}
		// true selects raw deflate data, with no zlib header or checksum.
		Inflater decompresser = new Inflater(true);
		decompresser.setInput(output);
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		try {
			// Output is capped at length: with length 10000 and a 4096 buffer it inflates 4096,
			// 4096, then min(4096, 1808) = 1808 bytes and stops. A zero count means the inflater
			// needs more input or a dictionary, and since all input is already set, the loop ends
			// there.
			while (result.size() < length && !decompresser.finished()) {
				int count = decompresser.inflate(buffer, 0,
						Math.min(buffer.length, length - result.size()));
				if (count == 0) {
					break;
				}
				result.write(buffer, 0, count);
			}
		} finally {
			// end releases the inflater's native memory even when inflate throws.
			decompresser.end();
		}
		return result.toByteArray();
	}

}
