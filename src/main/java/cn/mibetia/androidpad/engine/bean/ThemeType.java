/*
 * Public title and int id pair, with both a full and an empty constructor.
 */
package cn.mibetia.androidpad.engine.bean;

public class ThemeType {

	public String title;
	public int id;

	public ThemeType(String title, int id) {
		super();
		this.title = title;
		this.id = id;
	}

	public ThemeType() {
	}

}
