/*
 * Keeps the session cookies of the HTTP layer in one static map shared by all instances, and reads
 * response headers. saveCookie copies each Set-Cookie name and value into the map. setCookie later
 * turns the cached values into the request's Cookie header, choosing by the request id in params.
 * getContentType and getOBCompressLength inspect response headers to tell how the body is encoded.
 */
package cn.mibetia.androidpad.net.base;

import android.text.TextUtils;

import cn.mibetia.androidpad.KnlToken;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.base.HttpStack.ContentType;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Cookie {
	private static final String TAG = Cookie.class.getName();
	/**
	 * 缓存Cookie
	 */
	private static volatile Map<String, String> cookieCache = new HashMap<String, String>();

	public void setCookie(HttpURLConnection httpConn,
			Map<String, String> params) throws UnsupportedEncodingException {

		// Without a reqid no Cookie header is set at all, and Integer.valueOf throws
		// NumberFormatException for a non-numeric id.
		String reqId = params.get("reqid");

		if (reqId != null) {
			int reqid = Integer.valueOf(reqId);
			if (reqid == ReqID.LOGIN) {
				String loginname = params.get("shelfno");
				checkUserName(httpConn, loginname);
			} else if (reqid == ReqID.EXIT) {
				// The header is set before the cache is cleared, so the exit request still carries
				// the session; later requests send an empty Cookie until saveCookie refills the
				// map.
				setCookParams(httpConn);
				// 清除cookie缓存
				cookieCache.clear();
			} else {
				setCookParams(httpConn);
			}
		}

	}

	/**
	 * On login the stored cookie is sent only when a user is already set and the login name equals
	 * GloableParams.SHELFNO; any other login goes out without a Cookie header.
	 */
	private void checkUserName(HttpURLConnection httpConn, String loginname)
			throws UnsupportedEncodingException {
		UserInfo loginUserInfo = GloableParams.userinfo;
		if (loginUserInfo == null) {
			return;
		}
		if(loginname==null||!loginname.equals(GloableParams.SHELFNO)){
			return;
		}
		setCookParams(httpConn);
	}

	/**
	 * 保存cookie
	 * 
	 * @param httpConn
	 */
	public void saveCookie(HttpURLConnection httpConn) {
		// 取cookie
		for (int i = 1;; i++) {
			// Header index 0 is the status line on HttpURLConnection, whose key is null, so
			// scanning starts at 1; the first null key after it ends the loop.
			String key = httpConn.getHeaderFieldKey(i);
			if (key == null)
				break;
			if (key.equalsIgnoreCase("set-cookie")) {
				String cookieVal = httpConn.getHeaderField(i);
				try {
					// Keeps only the name=value part before the first semicolon, so
					// usertoken=ab%2Fc; path=/ becomes usertoken=ab%2Fc; without a semicolon
					// indexOf gives -1, substring throws, and the whole header is used.
					cookieVal = cookieVal.substring(0, cookieVal.indexOf(";"));
				} catch (Exception e) {
					cookieVal = httpConn.getHeaderField(i);
				}
				try {
					// value[1] is the text between the first and second equals sign; a pair with
					// an empty value splits into one element and is skipped.
					String[] value = cookieVal.split("=");

					if (value.length > 1) {
						cookieCache.put(value[0], value[1]);// 放入缓存
					}
				} catch (Exception e) {
					Logger.e(TAG, "", e);
				}
			}
		}
	}

	/**
	 * 根据响应头判断内容类型
	 * 
	 * @param httpConn
	 * @return
	 */
	public ContentType getContentType(HttpURLConnection httpConn) {

		// JSON is the default when no header matches; the last matching header in header order
		// decides, so deflate holds only if no recognised Content-Type follows it.
		ContentType type = ContentType.JSON;
		for (int i = 1;; i++) {
			String key = httpConn.getHeaderFieldKey(i);
			if (key == null)
				break;
			if (key.equalsIgnoreCase("Content-Type")) {
				String cookieVal = httpConn.getHeaderField(i);
				if (cookieVal.equalsIgnoreCase("application/json"))
					type = ContentType.JSON;
				else if (cookieVal.equalsIgnoreCase("application/octet-stream"))
					type = ContentType.BINARY;
				else if (cookieVal.equalsIgnoreCase("image/jpg"))
					type = ContentType.IMAGE;
				Logger.i(TAG, "Content-Type:" + cookieVal);
			}
			if (key.equalsIgnoreCase("Content-Encoding")) {
				String cookieVal = httpConn.getHeaderField(i);
				if (cookieVal.equalsIgnoreCase("deflate")) {
					type = ContentType.DEFLATE;
					Logger.i(TAG, "Content-Encoding:" + cookieVal);
				}
			}
			if (key.equalsIgnoreCase("OBCompress_Src_Len")) {
				Logger.i(TAG, "OBCompress_Src_Len" + httpConn.getHeaderField(i));
			}
		}
		return type;
	}

	/**
	 * Returns the OBCompress_Src_Len header as an int, or 0 when it is absent; a non-numeric value
	 * throws NumberFormatException.
	 */
	public static int getOBCompressLength(HttpURLConnection httpConn) {
		for (int i = 1;; i++) {
			String key = httpConn.getHeaderFieldKey(i);
			if (key == null)
				break;
			if (key.equalsIgnoreCase("OBCompress_Src_Len")) {
				return Integer.valueOf(httpConn.getHeaderField(i));
			}
		}

		return 0;
	}

	/**
	 * 设置Cookie参数
	 * 
	 * @param httpConn
	 * @throws UnsupportedEncodingException
	 */
	private static void setCookParams(HttpURLConnection httpConn)
			throws UnsupportedEncodingException {

		String usersec = cookieCache.get("usersec");
		String usertoken = cookieCache.get("usertoken");
		String seccode = cookieCache.get("seccode");
		String sessionId = cookieCache.get("ASP.NET_SessionId");
		StringBuilder cookie = new StringBuilder();
		// With both usertoken and usersec cached, builds a fresh header such as
		// usertoken=T;userchk=C;seccode=S;ASP.NET_SessionId=I, a missing seccode or session id
		// becoming empty, and saves it under Cookie for reuse.
		if (!TextUtils.isEmpty(usertoken) && !TextUtils.isEmpty(usersec)) {
			// The cached token values are URL-decoded before KnlToken.GetUserCheck, and its result
			// is URL-encoded again for the header.
			String userrchk = URLEncoder.encode(KnlToken.GetUserCheck(
					URLDecoder.decode(usertoken, "UTF-8"),
					URLDecoder.decode(usersec, "UTF-8")), "UTF-8");
			cookie.append("usertoken=").append(usertoken)
					.append(";userchk=").append(userrchk);
			seccode = setNULL(seccode);
			cookie.append(";seccode=").append(seccode);
			sessionId = setNULL(sessionId);
			cookie.append(";ASP.NET_SessionId=").append(sessionId);
			cookieCache.put("Cookie", cookie.toString());
			httpConn.setRequestProperty("Cookie", cookie.toString());
		} else {
			// Otherwise reuses the last header built, or sends an empty one when none was built.
			String cookies = cookieCache.get("Cookie");
			cookies = setNULL(cookies);
			httpConn.setRequestProperty("Cookie", cookies);
		}

	}

	private static String setNULL(String seccode) {
		if (seccode == null) {
			seccode = "";
		}
		return seccode;
	}

	/**
	 * 获取登录信息cookie
	 * 
	 * @return
	 */
	public static String getCookie() {
		// Returns null until setCookParams has built a header, and again after an exit request
		// clears the cache.
		return cookieCache.get("Cookie");
	}
}
