/*
 * Formats a grade and class number as a Chinese label such as "三年级(2)班", either from the year a
 * class started or from a grade number.
 */
package cn.mibetia.androidpad.buissutil;

import com.jalrenex.TimeUtil;

public class EasyConvertUtil {

    public static String getGadeStr(int classYear,int classNo){
    	String year=TimeUtil.getYear(System.currentTimeMillis()); 
    	// The grade is the current year minus classYear plus one, so a class that started two
    	// years before the current year gives 3, "三年级". Results outside 1 to 9 keep the default
    	// "一年级".
    	year=String.valueOf(Integer.valueOf(year)-classYear+1);
    	String years="一年级";
    	switch (Integer.valueOf(year)) {
		case 1:
			years="一年级";
			break;
		case 2:
			years="二年级";
			break;
		case 3:
			years="三年级";
			break;
		case 4:
			years="四年级";
			break;
		case 5:
			years="五年级";
			break;
		case 6:
			years="六年级";
			break;
		case 7:
			years="七年级";
			break;
		case 8:
			years="八年级";
			break;
		case 9:
			years="九年级";
			break;

		default:
			break;
		}
		return new StringBuilder(years).append("(").append(classNo).append(")").append("班").toString();
	}
    
    public static String getGadeString(int gradeNo,int classNo){
    	
    	String classGrad="";
    	// Here a grade outside 1 to 9 leaves the label empty, producing just "(classNo)班".
    	switch (gradeNo) {
		case 1:
			classGrad="一年级";
			break;
		case 2:
			classGrad="二年级";
			break;
		case 3:
			classGrad="三年级";
			break;
		case 4:
			classGrad="四年级";
			break;
		case 5:
			classGrad="五年级";
			break;
		case 6:
			classGrad="六年级";
			break;
		case 7:
			classGrad="七年级";
			break;
		case 8:
			classGrad="八年级";
			break;
		case 9:
			classGrad="九年级";
			break;

		default:
			break;
		}
    	return new StringBuilder(classGrad).append("(").append(classNo).append(")").append("班").toString();

    }
}
