/*
 * Turns bracketed emoticon keys in chat text, such as "[微笑]", into inline images, and maps a touch
 * on an emoticon grid back to a key. A static block loads one Drawable per key from
 * GloableParams.context when the class is first used. getExpressionString cuts plain strings into
 * chunks and passes each chunk, or a whole Spanned, to parserExpress. parserExpress compiles the
 * key pattern and calls dealExpression, which puts an ImageSpan on the first known key at or after
 * a start offset and then calls itself from just past that key. Each call of that recursion
 * replaces the scanner kept in a static field.
 */
package cn.mibetia.androidpad.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.View;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	private static int num = 0;
	private static final String TAG = "ExpressionUtil";
	/**
	 * Grid type for getString: QQ selects the 15-by-7 grid, and any other value selects the
	 * 10-by-4 grid.
	 */
	public static final int QQ = 0;
	public static final int TUSIJI = 1;
	static Map<String, Integer> tuMap = new HashMap<String, Integer>();
	static Map<String, Integer> qqMap = new HashMap<String, Integer>();
	/**
	 * Cell index to emoticon name, without brackets, for the 10-by-4 grid. getString reads it and
	 * qqSa for the 15-by-7 grid.
	 */
	static SparseArray<String> tuSa = new SparseArray<String>();
	static SparseArray<String> qqSa = new SparseArray<String>();
	/**
	 * Replaced by every dealExpression call, including each recursive one. A caller only breaks
	 * out of its loop after the recursion returns, so it never reads the replaced matcher again.
	 */
	private static Matcher matcher;
	/**
	 * Matches "[", one to three characters other than line terminators, then "]". "[微笑]" and
	 * "[糗大了]" match, while a four-character body such as "[abcd]" does not.
	 */
	public static final String reg = "\\[.{1,3}\\]";
	/**
	 * Keys include their brackets and are looked up case-sensitively. Each Drawable is one shared
	 * instance, reused by every span made for that key.
	 */
	private static Map<String, Drawable> imageContainer = new HashMap<String, Drawable>();
	static {
		// Each entry calls getResources() on GloableParams.context, so that field must be set
		// before the class is first touched. A null value there throws during class initialisation
		// and leaves the class unusable.
		imageContainer.put("[微笑]",
				GloableParams.context.getResources().getDrawable(R.drawable.weixiao));
		imageContainer.put("[撇嘴]",
				GloableParams.context.getResources().getDrawable(R.drawable.pizui));
		imageContainer.put("[色]",
				GloableParams.context.getResources().getDrawable(R.drawable.se));
		imageContainer.put("[发呆]",
				GloableParams.context.getResources().getDrawable(R.drawable.fadai));
		imageContainer.put("[得意]",
				GloableParams.context.getResources().getDrawable(R.drawable.deyi));
		imageContainer.put("[流泪]",
				GloableParams.context.getResources().getDrawable(R.drawable.liulei));
		imageContainer.put("[害羞]",
				GloableParams.context.getResources().getDrawable(R.drawable.haixiu));
		imageContainer.put("[闭嘴]",
				GloableParams.context.getResources().getDrawable(R.drawable.bizui));
		imageContainer.put("[睡]",
				GloableParams.context.getResources().getDrawable(R.drawable.shuijiao));
		imageContainer.put("[大哭]",
				GloableParams.context.getResources().getDrawable(R.drawable.daku));
		imageContainer.put("[尴尬]",
				GloableParams.context.getResources().getDrawable(R.drawable.gangga));
		imageContainer.put("[发怒]",
				GloableParams.context.getResources().getDrawable(R.drawable.fanu));
		imageContainer.put("[调皮]",
				GloableParams.context.getResources().getDrawable(R.drawable.tiaopi));
		imageContainer.put("[呲牙]",
				GloableParams.context.getResources().getDrawable(R.drawable.ciya));
		imageContainer.put("[惊讶]",
				GloableParams.context.getResources().getDrawable(R.drawable.jingya));
		imageContainer.put("[难过]",
				GloableParams.context.getResources().getDrawable(R.drawable.nanguo));
		imageContainer.put("[酷]",
				GloableParams.context.getResources().getDrawable(R.drawable.ku));
		imageContainer.put("[冷汗]",
				GloableParams.context.getResources().getDrawable(R.drawable.lenghan));
		imageContainer.put("[抓狂]",
				GloableParams.context.getResources().getDrawable(R.drawable.zhuakuang));
		imageContainer.put("[吐]",
				GloableParams.context.getResources().getDrawable(R.drawable.tu));
		imageContainer.put("[偷笑]",
				GloableParams.context.getResources().getDrawable(R.drawable.touxiao));
		imageContainer.put("[可爱]",
				GloableParams.context.getResources().getDrawable(R.drawable.keai));
		imageContainer.put("[白眼]",
				GloableParams.context.getResources().getDrawable(R.drawable.baiyan));
		imageContainer.put("[傲慢]",
				GloableParams.context.getResources().getDrawable(R.drawable.aoman));
		imageContainer.put("[饥饿]",
				GloableParams.context.getResources().getDrawable(R.drawable.er));
		imageContainer.put("[困]",
				GloableParams.context.getResources().getDrawable(R.drawable.kun));
		imageContainer.put("[惊恐]",
				GloableParams.context.getResources().getDrawable(R.drawable.jingkong));
		imageContainer.put("[流汗]",
				GloableParams.context.getResources().getDrawable(R.drawable.liuhan));
		imageContainer.put("[憨笑]",
				GloableParams.context.getResources().getDrawable(R.drawable.haha));
		imageContainer.put("[大兵]",
				GloableParams.context.getResources().getDrawable(R.drawable.dabing));
		imageContainer.put("[奋斗]",
				GloableParams.context.getResources().getDrawable(R.drawable.fendou));
		imageContainer.put("[咒骂]",
				GloableParams.context.getResources().getDrawable(R.drawable.ma));
		imageContainer.put("[疑问]",
				GloableParams.context.getResources().getDrawable(R.drawable.wen));
		imageContainer.put("[嘘]",
				GloableParams.context.getResources().getDrawable(R.drawable.xu));
		imageContainer.put("[晕]",
				GloableParams.context.getResources().getDrawable(R.drawable.yun));
		imageContainer.put("[折磨]",
				GloableParams.context.getResources().getDrawable(R.drawable.zhemo));
		imageContainer.put("[衰]",
				GloableParams.context.getResources().getDrawable(R.drawable.shuai));
		imageContainer.put("[骷髅]",
				GloableParams.context.getResources().getDrawable(R.drawable.kulou));
		imageContainer.put("[敲打]",
				GloableParams.context.getResources().getDrawable(R.drawable.da));
		imageContainer.put("[再见]",
				GloableParams.context.getResources().getDrawable(R.drawable.zaijian));
		imageContainer.put("[擦汗]",
				GloableParams.context.getResources().getDrawable(R.drawable.cahan));
		imageContainer.put("[抠鼻]",
				GloableParams.context.getResources().getDrawable(R.drawable.bishi));
		imageContainer.put("[鼓掌]",
				GloableParams.context.getResources().getDrawable(R.drawable.guzhang));
		imageContainer.put("[糗大了]",
				GloableParams.context.getResources().getDrawable(R.drawable.qioudale));
		imageContainer.put("[坏笑]",
				GloableParams.context.getResources().getDrawable(R.drawable.huaixiao));
		imageContainer.put("[左哼哼]",
				GloableParams.context.getResources().getDrawable(R.drawable.zuohengheng));
		imageContainer.put("[右哼哼]",
				GloableParams.context.getResources().getDrawable(R.drawable.youhengheng));
		imageContainer.put("[哈欠]",
				GloableParams.context.getResources().getDrawable(R.drawable.haqian));
		imageContainer.put("[鄙视]",
				GloableParams.context.getResources().getDrawable(R.drawable.bishi));
		imageContainer.put("[委屈]",
				GloableParams.context.getResources().getDrawable(R.drawable.weiqu));
		imageContainer.put("[快哭了]",
				GloableParams.context.getResources().getDrawable(R.drawable.kuaikule));
		imageContainer.put("[阴险]",
				GloableParams.context.getResources().getDrawable(R.drawable.yinxian));
		imageContainer.put("[亲亲]",
				GloableParams.context.getResources().getDrawable(R.drawable.qinqin));
		imageContainer.put("[吓]",
				GloableParams.context.getResources().getDrawable(R.drawable.xia));
		imageContainer.put("[可怜]",
				GloableParams.context.getResources().getDrawable(R.drawable.kelian));
		imageContainer.put("[菜刀]",
				GloableParams.context.getResources().getDrawable(R.drawable.caidao));
		imageContainer.put("[西瓜]",
				GloableParams.context.getResources().getDrawable(R.drawable.xigua));
		imageContainer.put("[啤酒]",
				GloableParams.context.getResources().getDrawable(R.drawable.pijiu));
		imageContainer.put("[篮球]",
				GloableParams.context.getResources().getDrawable(R.drawable.lanqiu));
		imageContainer.put("[乒乓]",
				GloableParams.context.getResources().getDrawable(R.drawable.pingpang));
		imageContainer.put("[咖啡]",
				GloableParams.context.getResources().getDrawable(R.drawable.kafei));
		imageContainer.put("[饭]",
				GloableParams.context.getResources().getDrawable(R.drawable.fan));
		imageContainer.put("[猪头]",
				GloableParams.context.getResources().getDrawable(R.drawable.zhutou));
		imageContainer.put("[玫瑰]",
				GloableParams.context.getResources().getDrawable(R.drawable.hua));
		imageContainer.put("[凋谢]",
				GloableParams.context.getResources().getDrawable(R.drawable.diaoxie));
		imageContainer.put("[示爱]",
				GloableParams.context.getResources().getDrawable(R.drawable.kiss));
		imageContainer.put("[爱心]",
				GloableParams.context.getResources().getDrawable(R.drawable.love));
		imageContainer.put("[心碎]",
				GloableParams.context.getResources().getDrawable(R.drawable.xinsui));
		imageContainer.put("[蛋糕]",
				GloableParams.context.getResources().getDrawable(R.drawable.dangao));
		imageContainer.put("[闪电]",
				GloableParams.context.getResources().getDrawable(R.drawable.shandian));
		imageContainer.put("[炸弹]",
				GloableParams.context.getResources().getDrawable(R.drawable.zhadan));
		imageContainer.put("[刀]",
				GloableParams.context.getResources().getDrawable(R.drawable.dao));
		imageContainer.put("[足球]",
				GloableParams.context.getResources().getDrawable(R.drawable.zuqiu));
		imageContainer.put("[瓢虫]",
				GloableParams.context.getResources().getDrawable(R.drawable.chong));
		imageContainer.put("[便便]",
				GloableParams.context.getResources().getDrawable(R.drawable.dabian));
		imageContainer.put("[月亮]",
				GloableParams.context.getResources().getDrawable(R.drawable.yueliang));
		imageContainer.put("[太阳]",
				GloableParams.context.getResources().getDrawable(R.drawable.taiyang));
		imageContainer.put("[礼物]",
				GloableParams.context.getResources().getDrawable(R.drawable.liwu));
		imageContainer.put("[拥抱]",
				GloableParams.context.getResources().getDrawable(R.drawable.yongbao));
		imageContainer.put("[强]",
				GloableParams.context.getResources().getDrawable(R.drawable.qiang));
		imageContainer.put("[弱]",
				GloableParams.context.getResources().getDrawable(R.drawable.ruo));
		imageContainer.put("[握手]",
				GloableParams.context.getResources().getDrawable(R.drawable.woshou));
		imageContainer.put("[胜利]",
				GloableParams.context.getResources().getDrawable(R.drawable.shengli));
		imageContainer.put("[抱拳]",
				GloableParams.context.getResources().getDrawable(R.drawable.peifu));
		imageContainer.put("[勾引]",
				GloableParams.context.getResources().getDrawable(R.drawable.gouyin));
		imageContainer.put("[拳头]",
				GloableParams.context.getResources().getDrawable(R.drawable.quantou));
		imageContainer.put("[差劲]",
				GloableParams.context.getResources().getDrawable(R.drawable.chajin));
		imageContainer.put("[给力]",
				GloableParams.context.getResources().getDrawable(R.drawable.geili));
		imageContainer.put("[NO]",
				GloableParams.context.getResources().getDrawable(R.drawable.no));
		imageContainer.put("[OK]",
				GloableParams.context.getResources().getDrawable(R.drawable.ok));
		imageContainer.put("[干杯]",
				GloableParams.context.getResources().getDrawable(R.drawable.cheer));
		imageContainer.put("[飞吻]",
				GloableParams.context.getResources().getDrawable(R.drawable.feiwen));
		imageContainer.put("[跳跳]",
				GloableParams.context.getResources().getDrawable(R.drawable.tiao));
		imageContainer.put("[发抖]",
				GloableParams.context.getResources().getDrawable(R.drawable.fadou));
		imageContainer.put("[怄火]",
				GloableParams.context.getResources().getDrawable(R.drawable.danu));
		imageContainer.put("[转圈]",
				GloableParams.context.getResources().getDrawable(R.drawable.zhuanquan));
		imageContainer.put("[磕头]",
				GloableParams.context.getResources().getDrawable(R.drawable.ketou));
		imageContainer.put("[回头]",
				GloableParams.context.getResources().getDrawable(R.drawable.huitou));
		imageContainer.put("[跳绳]",
				GloableParams.context.getResources().getDrawable(R.drawable.tiaosheng));
		imageContainer.put("[挥手]",
				GloableParams.context.getResources().getDrawable(R.drawable.huishou));
		imageContainer.put("[激动]",
				GloableParams.context.getResources().getDrawable(R.drawable.jidong));
		imageContainer.put("[街舞]",
				GloableParams.context.getResources().getDrawable(R.drawable.tiaowu));
		imageContainer.put("[献吻]",
				GloableParams.context.getResources().getDrawable(R.drawable.xianwen));
		imageContainer.put("[左太极]",
				GloableParams.context.getResources().getDrawable(R.drawable.zuotaiji));
		imageContainer.put("[右太极]",
				GloableParams.context.getResources().getDrawable(R.drawable.youtaiji));
	}

	/**
	 * 由表情的坐标得到表情的名字
	 */
	public static String getString(Context context,int x,int y,int type,View v){
		// The view's size fixes the cell size. A view narrower than the column count or shorter
		// than the row count gives a zero divisor, and x/w or y/h then throws ArithmeticException.
		int width = v.getWidth(),height = v.getHeight();
		String name;
		if(type == QQ){
		// Row-major cell index. For a 450 by 210 view, w and h are both 30, so a touch at x=95,
		// y=40 gives pos = 1*15 + 3 = 18.
		int w = width/15,h = height/7;
		int pos = y/h *15 + x/w;
		name = qqSa.get(pos);
		}else{
			// Same formula for 10 columns and 4 rows. For a 400 by 160 view, w and h are 40, and
			// x=130, y=90 gives pos = 2*10 + 3 = 23.
			int w = width/10,h = height/4;
			int pos = y/h *10 + x/w;
			name = tuSa.get(pos);
		}
		// A cell with no entry makes name null, and string concatenation then yields "[null]".
		return "["+name+"]";
	}

	/**
	 * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
	 */
	public static void dealExpression(Context context,
			SpannableStringBuilder spannableString, Pattern patten, int start)
			throws SecurityException, NoSuchFieldException,
			NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		// Each call rescans from index 0. find() reproduces the same sequence of matches as the
		// earlier scan, and the check below skips those that end at or before start.
		matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			// Stripping the brackets and adding them back yields the same text as the match, so
			// key always has the matched length.
			String key = matcher.group();
			// 获取到表情名字key[加上了[]
			key = key.substring(1, key.length() - 1);
			key = "[" + key + "]";
			// 跳过起始位置之前的匹配
			if (matcher.start() < start) {
				continue;
			}
			// A match absent from the table, such as "[ok]" (the pattern is case-insensitive but
			// this lookup is not), stays plain text, and the loop moves on to the next match.
			Drawable drawable = imageContainer.get(key);
			if (drawable == null) {
				continue;
			}
			try {
				// The span draws at the Drawable's own pixel size. The bounds are set on the
				// shared instance, so all spans for this key show the same size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				ImageSpan imageSpan = new ImageSpan(drawable);
				// Because key has the matched length, end equals matcher.end(). For "ab[微笑]" the
				// match starts at 2, so end = 2 + 4 = 6.
				int end = matcher.start() + key.length();
				// INCLUSIVE_EXCLUSIVE means text inserted at the key's start joins the span, but
				// text inserted at its end does not.
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// The rest of the text is handled by a nested call, so nesting depth grows by one
				// per replaced key. When the key ends the text, no further call is made.
				if (end < spannableString.length()) {
					// 如果整个字符串还未验证完，则继续。。。
					dealExpression(context, spannableString, patten, end);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

			// Only the first replaced key is handled in this frame. All later keys were already
			// handled by the recursion.
			break;
		}
	}

	public static SpannableStringBuilder getExpressionString(Context context,
			String str) {
		// Null or empty input becomes "", so the loop below does not run, the tail check fails,
		// and an empty builder is returned.
		if (TextUtils.isEmpty(str))
			str = "";
		int length = str.length();
		// The text is parsed in 300-character chunks and the results are appended in order. For
		// 650 characters that is [0,300), [300,600), then a 50-character tail. A boundary that
		// would split a key moves back to that key's "[", so a chunk holds at most 304 characters.
		// The shortest key is three characters long, so one chunk replaces at most 101 keys and
		// nests at most that many calls.
		int num = length / 300;
		// Any remainder is reached through the tail check below, which relies on chunkStart rather
		// than on this value.
		int mod = length % 300;
		List<SpannableStringBuilder> list = new ArrayList<SpannableStringBuilder>();
		int chunkStart = 0;
		for (int i = 0; i < num; i++) {
			int chunkEnd = (i + 1) * 300;
			// lastIndexOf searches backwards from the chunk's last character, so a "[" exactly at
			// chunkEnd is not considered.
			int open = str.lastIndexOf('[', chunkEnd - 1);
			// The boundary moves back only when the last "[" lies within the final four
			// characters, lies after chunkStart, and has its "]" at or past chunkEnd. For example,
			// "[" at 298 with "]" at 301 moves chunkEnd to 298. With no later "]", indexOf returns
			// -1 and the boundary stays, and requiring open > chunkStart keeps each chunk
			// non-empty.
			if (open > chunkStart && chunkEnd - open < 5 && str.indexOf(']', open) >= chunkEnd) {
				chunkEnd = open;
			}
			String temp = str.substring(chunkStart, chunkEnd);
			SpannableStringBuilder builder = new SpannableStringBuilder(temp);
			list.add(parserExpress(context, builder));
			// The next chunk starts at the possibly moved boundary but still ends at the next
			// multiple of 300. This is why a chunk can exceed 300 characters.
			chunkStart = chunkEnd;
		}
		// The tail covers the remainder, plus any characters left over by a boundary that moved
		// back in the last full chunk.
		if (chunkStart < length) {
			String temp = str.substring(chunkStart, length);
			SpannableStringBuilder builder = new SpannableStringBuilder(temp);
			list.add(parserExpress(context, builder));
		}
		SpannableStringBuilder result = new SpannableStringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// Appending a SpannableStringBuilder carries its spans along, shifted to their new
			// offsets, so positions set within each chunk stay correct in the result.
			result.append(list.get(i));
		}
		return result;
	}

	public static SpannableStringBuilder getExpressionString(Context context,
			Spanned str) {
		// The whole Spanned is copied with its existing spans and parsed in one pass, without
		// chunking. Nesting depth here equals the number of keys replaced in the whole text.
		return parserExpress(context, new SpannableStringBuilder(str));
	}

	private static SpannableStringBuilder parserExpress(Context context,
			SpannableStringBuilder spanBuilder) {
		// Compiled again on every call, and handed through each recursion level unchanged.
		Pattern sinaPatten = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		try {
			// Start offset 0 means every key in the builder is considered.
			dealExpression(context, spanBuilder, sinaPatten, 0);
		} catch (Exception e) {
			// Only Exception subclasses are caught and logged by message. Errors, such as a
			// StackOverflowError from very deep recursion, pass through to the caller.
			Logger.e("dealExpression", e.getMessage());
		}
		// The same builder that was passed in is returned, holding whatever spans were set before
		// any exception.
		return spanBuilder;
	}
}
