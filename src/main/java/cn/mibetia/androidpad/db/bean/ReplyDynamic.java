/*
 * Bundles an int id, two int counters and one ReplyInfo reference behind plain getters and
 * setters; it carries no table annotations.
 */
package cn.mibetia.androidpad.db.bean;

public class ReplyDynamic {

	/* Dynamic 动态信息 */
	private int id;// The dynamic Id

	private int replycount;// The reply count

	private int reviewcount;// The review count

	/**
	 * Starts null and is set only through setReplyinfo, so callers must check for null before
	 * reading it.
	 */
	private ReplyInfo replyinfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReplycount() {
		return replycount;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}

	public int getReviewcount() {
		return reviewcount;
	}

	public void setReviewcount(int reviewcount) {
		this.reviewcount = reviewcount;
	}

	public ReplyInfo getReplyinfo() {
		return replyinfo;
	}

	public void setReplyinfo(ReplyInfo replyinfo) {
		this.replyinfo = replyinfo;
	}

}
