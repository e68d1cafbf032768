/*
 * Carries seven int counters for a book (collect, postil, comment, score, stars, read, commend)
 * with matching getters and setters. Unlike the table-backed beans it has no @TableName or
 * @Coloumn tags and is not Serializable, so nothing here ties it to a table; every counter starts
 * at 0.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 书籍信息承载
 * 
 * 
 */
public class BookStat {

	private int collect;

	private int postil;

	private int comment;

	private int score;

	private int stars;

	private int read;

	private int commend;

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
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

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getCommend() {
		return commend;
	}

	public void setCommend(int commend) {
		this.commend = commend;
	}

}
