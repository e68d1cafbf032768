/*
 * Carries seven int statistics (duration, page, postil, comment, logincount, logintime, smsnotify)
 * with plain getters and setters. It has no table annotations and is not Serializable, and no
 * setter checks its value, so negatives are stored as given; a new instance starts with every
 * value 0.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 统计信息承载
 * 
 * 
 */
public class ClassStat {
	private int duration;

	private int page;

	private int postil;

	private int comment;

	private int logincount;

	private int logintime;

	private int smsnotify;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPostil() {
		return postil;
	}

	public void setPostil(int postil) {
		this.postil = postil;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getLogincount() {
		return logincount;
	}

	public void setLogincount(int logincount) {
		this.logincount = logincount;
	}

	public int getLogintime() {
		return logintime;
	}

	public void setLogintime(int logintime) {
		this.logintime = logintime;
	}

	public int getSmsnotify() {
		return smsnotify;
	}

	public void setSmsnotify(int smsnotify) {
		this.smsnotify = smsnotify;
	}

}
