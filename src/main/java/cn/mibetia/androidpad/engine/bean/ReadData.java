/*
 * Describes one reading-history entry for a book. ReadHistoryMerge parses it from the first
 * element of a readdata JSON array and sums pagecount and duration when it folds a new entry into
 * a stored one.
 */
package cn.mibetia.androidpad.engine.bean;

public class ReadData {

	private String guid;
	private int pageno;
	private String showpage;
	private int pagecount;
	private int duration;
	private int endtime;

	/**
	 * The no-argument constructor and the setters let fastjson's JSON.parseObject in
	 * ReadHistoryMerge build instances from stored JSON.
	 */
	public ReadData() {
	}

	public ReadData(String guid, int pageno, String showpage, int pagecount,
			int duration, int endtime) {
		super();
		this.guid = guid;
		this.pageno = pageno;
		this.showpage = showpage;
		this.pagecount = pagecount;
		this.duration = duration;
		this.endtime = endtime;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getPageno() {
		return pageno;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	public String getShowpage() {
		return showpage;
	}

	public void setShowpage(String showpage) {
		this.showpage = showpage;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getEndtime() {
		return endtime;
	}

	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}
}
