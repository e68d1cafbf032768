/*
 * Builds a grade label from the grade number followed by "届" when it is above 9, else "年级"; for
 * example, 3 gives "3年级".
 */
package cn.mibetia.androidpad.buissutil;

import cn.mibetia.androidpad.db.bean.ClassInfo;

public class ClassInfoParser {
    public static String parser(ClassInfo ci) {
        StringBuilder sb = new StringBuilder();
        sb.append(ci.getGrade());
        if (ci.getGrade() > 9) {
            sb.append("届");
        } else {
            sb.append("年级");
        }
        return sb.toString();
    }
}
