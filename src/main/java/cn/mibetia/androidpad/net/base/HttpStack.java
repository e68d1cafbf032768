/*
 * Sends one HTTP request per call and returns the parsed body cast to T. The params are
 * form-encoded once: for GET they are appended to the url, and for POST they are sent as a
 * fixed-length body. Cookie attaches its values before sending and saves response cookies
 * afterwards. The response's own content type is checked for deflate before the caller's requested
 * type. IOException and DataFormatException are logged with the url and rethrown as
 * NetWorkException, and an opened connection is disconnected in finally.
 */
package cn.mibetia.androidpad.net.base;

import cn.mibetia.androidpad.exception.NetWorkException;
import cn.mibetia.androidpad.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;

/**
 * HttpURLConnection 请求：参数以 UTF-8 表单提交，带上并保存 Cookie，按响应头和期望类型解析结果。
 * 同一实例每次请求的超时逐次加长(TimeOut)。
 */
public class HttpStack<T> {

	private static final String TAG = HttpStack.class.getName();
	/** method 参数：1 为 POST，其他为 GET（参数拼在 URL 后） */
	private static final int POST = 1;

	public enum ContentType {
		JSON, BINARY, IMAGE, DEFLATE
	}

	private TimeOut timeOut = new TimeOut();
	private Cookie cookie = new Cookie();

	/**
	 * JSON 返回 String，BINARY、IMAGE 返回 byte[]；响应为 deflate 压缩时解压为 String
	 */
	@SuppressWarnings("unchecked")
	public T request(String url, HashMap<String, String> params, int method,
			ContentType type) throws NetWorkException {
		HttpURLConnection conn = null;
		try {
			String form = encode(params);
			if (method != POST) {
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeOut.getConnectTimeOut());
			conn.setReadTimeout(timeOut.getReadTimeOut());
			conn.setUseCaches(false);
			// Request headers can only be set before the output stream is opened, so cookies go on
			// here, ahead of the POST body.
			cookie.setCookie(conn, params);
			if (method == POST) {
				byte[] body = form.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// The length is the UTF-8 byte count, not the character count, so Chinese values
				// are counted at their full encoded size.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			cookie.saveCookie(conn);
			Object result;
			// Checked first, so a deflate response is handled this way even when the caller asked
			// for BINARY or IMAGE.
			if (cookie.getContentType(conn) == ContentType.DEFLATE) {
				result = Parser.parserDeflate(conn);
			} else if (type == ContentType.JSON) {
				result = Parser.parser(conn);
			} else {
				// Every non-JSON type, BINARY and IMAGE alike, is read as bytes.
				result = Parser.parserByte(conn);
			}
			// The cast is unchecked: if the caller's T does not match the branch taken above, the
			// ClassCastException appears at the caller's assignment.
			return (T) result;
		} catch (IOException e) {
			Logger.e(TAG, url, e);
			throw new NetWorkException(e);
		} catch (DataFormatException e) {
			Logger.e(TAG, url, e);
			throw new NetWorkException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Pairs are joined with & in the map's iteration order, and null values become empty; for
	 * example, {a="x y", b=null} gives a=x+y&b=, because URLEncoder writes a space as +.
	 */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = e.getValue() == null ? "" : e.getValue();
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
}
