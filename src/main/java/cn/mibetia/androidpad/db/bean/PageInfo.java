/*
 * Holds pdfno, text, an offsets list and a list of double arrays.
 */
package cn.mibetia.androidpad.db.bean;

import java.util.List;

public class PageInfo {

	public int pdfno;

	public String text;

	public List<Integer> offsets;

	public List<double[]> pdfnoinfo; 
}
