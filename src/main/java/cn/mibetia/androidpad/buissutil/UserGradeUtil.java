/*
 * Turns a numeric grade into a title string, with one title ladder for sex 1 and another for every
 * other sex value.
 */
package cn.mibetia.androidpad.buissutil;

public class UserGradeUtil {

	public static String getNickName(int grade, int sex) {
		// Thresholds are tested from highest down, so 3000 stops at the 2000 rung; negative grades
		// get "".
		if (grade >= 100000) {
			return sex == 1 ? "圣贤" : "圣仙子";
		} else if (grade >= 50000) {
			return sex == 1 ? "大学士" : "书香博士";
		} else if (grade >= 28000) {
			return sex == 1 ? "状元" : "长公主";
		} else if (grade >= 14000) {
			return sex == 1 ? "榜眼" : "小公主";
		} else if (grade >= 7000) {
			return sex == 1 ? "探花" : "小郡主";
		} else if (grade >= 4000) {
			return sex == 1 ? "进士" : "巾帼";
		} else if (grade >= 2000) {
			return sex == 1 ? "举人" : "才女";
		} else if (grade >= 1000) {
			return sex == 1 ? "秀才" : "佳人";
		} else if (grade >= 500) {
			return sex == 1 ? "先生" : "大家闺秀";
		} else if (grade >= 200) {
			return sex == 1 ? "书童" : "小家碧玉";
		} else if (grade >= 0) {
			return sex == 1 ? "白丁" : "丫头";
		} else {
			return "";
		}
	}
}
