/*
 * Builds the JSON-style array strings used in request parameters, and parses numeric ones back.
 * Quoted arrays escape backslashes and double quotes, while the reflection-based variants call one
 * no-argument method on each list element. The getString overloads resolve resource ids or drop
 * the Context, then delegate to the inherited four-argument getString.
 */
package cn.mibetia.androidpad.util;

import android.content.Context;
import android.text.Spanned;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 在 com.jalrenex.String.StringUtil 之上增加请求参数用的 JSON 数组拼接：
 * toDQM* 生成带双引号的字符串数组 ["a","b"]，toString/toStringByInt/toStringArray 生成数字数组 [1,2]。
 */
public class StringUtil extends com.jalrenex.String.StringUtil {

	/**
	 * For example, {"a", "b\"c"} gives ["a","b\"c"], and an empty array gives []. A null element
	 * is written as the quoted text "null".
	 */
	public static String toDQMStringArray(String[] strs) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < strs.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('"').append(escape(strs[i])).append('"');
		}
		return sb.append(']').toString();
	}

	private static String escape(String s) {
		// Backslashes are doubled first, so the backslashes added in front of quotes are not
		// doubled again.
		return s == null ? null : s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public static String toDQMString(String str) {
		return toDQMStringArray(new String[] { str });
	}

	/** 对 list 每项调用无参方法 getterName，结果加双引号 */
	public static String toDQMString(List<?> list, String getterName) {
		return join(list, getterName, "\"");
	}

	/** 对 list 每项调用无参方法 getterName，结果不加引号 */
	public static String toString(List<?> list, String getterName) {
		return join(list, getterName, "");
	}

	private static String join(List<?> list, String getterName, String quote) {
		StringBuilder sb = new StringBuilder("[");
		try {
			for (int i = 0; i < list.size(); i++) {
				Object o = list.get(i);
				// getMethod finds only public methods, and the lookup is done per element, so the
				// list may mix classes. Any reflection failure, or a null element, becomes an
				// IllegalArgumentException carrying getterName.
				Method m = o.getClass().getMethod(getterName);
				if (i > 0) {
					sb.append(',');
				}
				// With an empty quote, results are written bare; for example, ids 3 and 7 give
				// [3,7], and a null result is written as null.
				sb.append(quote).append(m.invoke(o)).append(quote);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(getterName, e);
		}
		return sb.append(']').toString();
	}

	/** "[12,40]" 转为 {12,40} */
	public static int[] getInt(String str) {
		// Strips brackets, both kinds of quotes and whitespace, so [ '12', "40" ] becomes 12,40
		// and then {12,40}. A part that is not a number, including an empty one from 1,,2, throws
		// NumberFormatException.
		String s = str.replaceAll("[\\[\\]\"'\\s]", "");
		if (s.length() == 0) {
			return new int[0];
		}
		String[] parts = s.split(",");
		int[] r = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			r[i] = Integer.parseInt(parts[i]);
		}
		return r;
	}

	/**
	 * For example, (5, 9) gives [5,9], and no arguments give [].
	 */
	public static String toStringByInt(int... values) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.append(']').toString();
	}

	public static String toStringArray(int[] values) {
		return toStringByInt(values);
	}

	/** first + value + last，value 显示为 color 色 */
	public static Spanned getString(String first, String last, Object value,
			Context context, int color) {
		// The context is not used; this gives the same result as the four-argument overload.
		return getString(first, last, value, color);
	}

	/** first、last 为字符串资源 id */
	public static Spanned getString(int first, int last, Object value,
			Context context, int color) {
		// Both resource ids are resolved to strings before the shared formatting.
		return getString(context.getString(first), context.getString(last), value, color);
	}
}
