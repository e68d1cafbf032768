/*
 * Static helpers that reshape plain strings and build styled Android text. getString joins three
 * parts and hands the middle value to changeColor. changeColor wraps each target in a font tag
 * using the literal replace method, then parses the result with Html.fromHtml. changeFontSize
 * applies pixel sizes on either side of a substring, and encoder URL-encodes the values of a
 * key=value query string. Every method except replace throws NullPointerException on null input;
 * replace returns null instead.
 */
package com.jalrenex.String;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	
	public static String formatString(String str){
		if (str==null)
			throw new NullPointerException();
		
		StringBuilder sb = new StringBuilder();
		sb.append("    ");
		// Splits only on a newline followed by two spaces. Each piece, the last one included, is
		// followed by a newline and six spaces, so a, newline, two spaces, b becomes four spaces,
		// a, newline, six spaces, b, newline, six spaces.
		String[] strArray = str.split("\n  ");
		for (String string : strArray) {
			sb.append(string).append("\n      ");
		}
		return sb.toString();
	}
	
	/**
	 * 拼接字符串并将中间的值变色
	 */
	public static Spanned getString(String first,String last,Object valve,int color){
		if (first==null||last==null||valve==null)
			throw new NullPointerException();
		
		StringBuilder sb = new StringBuilder();
		sb.append(first).append(valve).append(last);
		
		// The value's toString() text is coloured wherever it occurs in the joined string,
		// including inside first or last if they contain it.
		return changeColor(sb.toString(), new String[]{valve.toString()}, color);
	}
	
	/**
	 * 变换字体颜色
	 */
	public static Spanned changeColor(String context, String[] bloodValves, int color) {
		if (context==null||bloodValves==null)
			throw new NullPointerException();
		
		// The pattern is the literal text backslash-r-backslash-n, not a real carriage return and
		// line feed, so only escaped sequences left in the text are dropped.
		String s = context.replace("\\r\\n", "");
		StringBuilder[] sb = new StringBuilder[bloodValves.length];
		for (int i = 0; i < bloodValves.length; i++) {
			sb[i] = new StringBuilder();
			// The colour int is appended in decimal, so the tag carries its numeric value rather
			// than a hex code.
			sb[i].append("<font color=").append(color).append(">").append(bloodValves[i]).append("</font>");
			// Values are applied in array order, each one to the string already tagged by the
			// previous ones.
			s = replace(s, bloodValves[i], sb[i].toString());
		}
		return Html.fromHtml(s);
	}

	/**
	 * Replaces every non-overlapping occurrence of strFrom, scanning left to right and copying the
	 * gaps between matches, so a-b-c with - to + yields a+b+c. With no match, the source string
	 * itself is returned.
	 */
	public static String replace(String strSource, String strFrom, String strTo) {
		if (strSource == null || strFrom == null || strTo == null)
			return null;

		int i = 0;
		if ((i = strSource.indexOf(strFrom, i)) >= 0) {
			char[] cSrc = strSource.toCharArray();
			char[] cTo = strTo.toCharArray();
			int len = strFrom.length();
			StringBuffer buf = new StringBuffer(cSrc.length);
			buf.append(cSrc, 0, i).append(cTo);

			i += len;
			// j marks where uncopied source text starts. Each match appends the gap from j plus
			// the replacement, and the final append copies the tail after the last match.
			int j = i;
			while ((i = strSource.indexOf(strFrom, i)) > 0) {
				buf.append(cSrc, j, i - j).append(cTo);
				i += len;
				j = i;
			}

			buf.append(cSrc, j, cSrc.length - j);

			return buf.toString();
		} else {
			return strSource;
		}
	}

	/**  
     * 传递进来的参数是已knum=1&house_id=2&p=asd&a=f&类似的形式传递  
     */  
    @SuppressWarnings("deprecation")  
	public static String encoder(String str) {   
    	if (str==null)
    		throw new NullPointerException();
        StringBuilder sb = new StringBuilder();  
        //用&分拆  
        String[] s1 = str.split("&");  
        //用=分拆  
        for (int i = 0; i < s1.length; i++) {  
            // A pair with no = or with more than one yields an empty value, so b becomes b= and
            // a=1=2 becomes a=.
            String[] s2 = s1[i].split("=");  
            // 原样保存为 k1  
            sb.append(s2[0]+"=");
            //对值Q做编码转换  
            if(s2.length==2){
                // The single-argument URLEncoder.encode uses the platform default charset and
                // turns spaces into +.
                sb.append(URLEncoder.encode(s2[1])).append("&");  
            }else{
                sb.append("").append("&");
            }
            
        }
        // Drops the & added after the last pair, so input a=x y&b gives a=x+y&b=.
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();   
    }
    
    /**
     * 去空格以及特殊字符
     */
    public static String replaceBlank(String str) {  
        if (str==null)
    		throw new NullPointerException();
        // The \s* alternative already matches runs of any whitespace, including tab, carriage
        // return and newline, so every whitespace character is removed.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
        Matcher m = p.matcher(str);  
        return m.replaceAll("");  
    }  
    /**
     * subWord之前的部分用SizeSub，从subWord开始用SizeMain
     */
    public static Spannable changeFontSize(String wholeWord,String subWord,int SizeSub,int SizeMain){
    	if (wholeWord==null||subWord==null)
    		throw new NullPointerException();
    	
    	 int index=wholeWord.indexOf(subWord);  
         Spannable wordtoSpan=new SpannableString(wholeWord);  
         // Spans are set only when subWord occurs after the start; if it is absent or at index 0,
         // the text is returned unstyled.
         if (index>0){
            
         // AbsoluteSizeSpan(int) sizes are in pixels. For ab with subWord b, a gets SizeSub and b
         // gets SizeMain.
         wordtoSpan.setSpan(new AbsoluteSizeSpan(SizeSub), 0,  
                 index,  33); 
         wordtoSpan.setSpan(new AbsoluteSizeSpan(SizeMain), index,  
        		 wholeWord.length(),  33); 
         }
         return wordtoSpan;
    }
    /**
     * 拼接多个字符串
     */
    public static String append(String... str){
    	if (str==null)
    		throw new NullPointerException();
    	
    	StringBuilder sb = new StringBuilder();
    	for (int i = 0; i < str.length; i++) {
			// A null element is appended as the text null, and a call with no arguments returns an
			// empty string.
			sb.append(str[i]);
		}
    	return sb.toString();
    }
}
