/*
 * One parsed catalogue entry. grade starts at 0.
 */
package cn.mibetia.androidpad.fragment.read.menu;

public class Catagory {

	public String cataName;
	public String showNo; 
	public int grade=0;
	public int pdfNo;
	
}
