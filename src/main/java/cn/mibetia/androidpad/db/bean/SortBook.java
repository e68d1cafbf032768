/*
 * Pairs a book guid with an int sort value and converts lists to and from a "guid,value;" text
 * form.
 */
package cn.mibetia.androidpad.db.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍排序信息（guid，排序值）
 * 
 * 
 */
public class SortBook {

	private String guid;

	private int sortval;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getSortval() {
		return sortval;
	}

	public void setSortval(int sortval) {
		this.sortval = sortval;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(guid).append(",").append(sortval).append(";");
		return sb.toString();
	}

	/**
	 * Splits on ";" and then on ","; String.split drops trailing empty pieces, so "a,1;b,2;" gives
	 * two entries. An empty string throws ArrayIndexOutOfBoundsException, and a non-numeric value
	 * throws NumberFormatException.
	 */
	public static List<SortBook> parser(String data) {
		String[] split = data.split(";");
		List<SortBook> list = new ArrayList<SortBook>();
		for (int i = 0; i < split.length; i++) {
			SortBook sb = new SortBook();
			String[] split2 = split[i].split(",");
			sb.guid = split2[0];
			sb.sortval = Integer.valueOf(split2[1]);
			list.add(sb);
		}
		return list;
	}

}
