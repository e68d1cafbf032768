/*
 * Converts between bracketed emoticon tokens and their images. getString maps a touch on a QQ
 * (15x7) or TUSIJI (10x4) grid to a token through the position-to-name arrays. getExpressionString
 * passes text to parserExpress, which scans it with reg and calls dealExpression to replace each
 * token found in imageContainer with an ImageSpan. The lookup tables and the matcher are static
 * and shared by every caller.
 */
package com.jalrenex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析工具
 */
public class ExpressionUtilBase {
	private static final String TAG = "ExpressionUtil";

	public static final int QQ = 0;

	public static final int TUSIJI = 1;

	private static Map<String, Integer> tuMap = new HashMap<String, Integer>();
	private static Map<String, Integer> qqMap = new HashMap<String, Integer>();

	private static SparseArray<String> tuSa = new SparseArray<String>();
	private static SparseArray<String> qqSa = new SparseArray<String>();

	private static Map<String, Drawable> imageContainer = new HashMap<String, Drawable>();

	/**
	 * Matches a '[', one to three characters, then ']', for example "[ab]"; longer names are never
	 * matched.
	 */
	public static final String reg = "\\[.{1,3}\\]";
	/**
	 * Shared across calls and reassigned by each recursive dealExpression call.
	 */
	private static Matcher matcher;

	// -----------------------------------------------------------------------------------------------------------------------

	/**
	 * 根据手指在表情网格上的坐标获取表情字符
	 * 
	 * @param x
	 *            手指在GridView上的横轴坐标
	 * @param y
	 *            手指在GridView上的纵轴坐标
	 * @param type
	 *            QQ（15X7=105）, TUSIJI（10X4=40）
	 * @return 表情字符串
	 */
	public static String getString(Context context, int x, int y, int type, View v) {
		String faceStr = null;

		int w = v.getWidth();
		int h = v.getHeight();
		if (type == QQ) {
			int figuresX = w / 15;//横轴方向
			int figuresY = h / 7;//纵轴方向

			// 根据图片的坐标索引来获取表情名称
			int position = y / figuresY * 15 + x / figuresX;
			faceStr = qqSa.get(position);
		} else {
			int figuresX = w / 10;
			int figuresY = h / 4;

			// 根据图片的坐标索引来获取表情名称
			int position = y / figuresY * 10 + x / figuresX;
			faceStr = tuSa.get(position);
		}
		
		// A position with no entry yields "[null]".
		return "[" + faceStr + "]";
	}

	/**
	 * 解析表情
	 * 
	 * @param spannableString
	 * @param patten
	 * @param start
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static void dealExpression(Context context,
			SpannableStringBuilder spannableString, Pattern patten, int start)
			throws SecurityException, NoSuchFieldException,
			NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// Strips the brackets and adds them back, so key2 equals key.
			String key2 = key.substring(1, key.length() - 1);
			key2 = "[" + key2 + "]";
			// Matches left of start were already handled by an earlier call in the recursion.
			if (matcher.start() < start) {
				continue;
			}

			// 显示图片
			Drawable drawable = imageContainer.get(key2);
			if (drawable == null) {
				continue;
			}

			try {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());

				ImageSpan imageSpan = new ImageSpan(drawable);

				int end = matcher.start() + key2.length();
				// The span covers the whole token, so the bracketed text is drawn as the image.
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				if (end < spannableString.length()) {
					// 如果整个字符串还未验证完，则继续.
					dealExpression(context, spannableString, patten, end);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 按每段300个字符分段解析表情
	 * 
	 * @param context
	 * @param str
	 * @return
	 */
	public static SpannableStringBuilder getExpressionString(Context context,
			String str) {
		if (TextUtils.isEmpty(str)) {
			str = "";
		}

		int strLen = str.length();
		float defLen = 300f;
		// Splits the text into 300-character slices plus a remainder: 650 characters give count 2
		// and modLen 50, so [0,300), [300,600) and [600,650) are each parsed separately, then
		// joined in order. Empty or null input returns an empty builder.
		int count = (int) (strLen / defLen);// 次数
		int modLen = (int) (strLen % defLen);
		List<SpannableStringBuilder> list = new ArrayList<SpannableStringBuilder>();
		for (int i = 0; i < count; i++) {
			int start = (int) (defLen * i);
			int end = (int) (defLen * (i + 1));
			String item = str.substring(start, end);
			SpannableStringBuilder temp = new SpannableStringBuilder(item);
			list.add(parserExpress(context, temp));
		}
		if (modLen > 0) {
			String modItem = str.substring(strLen - modLen, strLen);
			SpannableStringBuilder temp = new SpannableStringBuilder(modItem);
			list.add(parserExpress(context, temp));
		}

		SpannableStringBuilder strList = new SpannableStringBuilder();
		for (int j = 0; j < list.size(); j++) {
			strList.append(list.get(j));
		}

		return strList;
	}

	public static SpannableStringBuilder getExpressionString(Context context,
			Spanned str) {
		// Parses the whole text in one pass; copying it into a SpannableStringBuilder keeps any
		// spans already on str.
		return parserExpress(context, new SpannableStringBuilder(str));
	}

	private static SpannableStringBuilder parserExpress(Context context,
			SpannableStringBuilder spannableString) {
		// Compiled on every call; any exception from parsing is only logged, and the builder comes
		// back with whatever spans were set before it.
		Pattern sinaPatten = Pattern.compile(reg,
				Pattern.CASE_INSENSITIVE);

		try {
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			Logger.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}
}
