/*
 * Groups seven per-book int counters (collect, postil, comment, score, stars, read, commend)
 * behind getter and setter pairs. There is only the default constructor, so each counter reads 0
 * until set.
 */
package cn.mibetia.androidpad.engine.bean;

public class BookStat {

	/**
	 * 收藏
	 */
	private int collect;
	/**
	 * 批注
	 */
	private int postil;
	/**
	 * 评论
	 */
	private int comment;
	/**
	 * 评分
	 */
	private int score;
	/**
	 * 打赏
	 */
	private int stars;
	/**
	 * 阅读
	 */
	private int read;

	/**
	 * 推荐
	 */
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

	/**
	 * This stars is an int, unlike the float average named stars in BookScore. The two fields hold
	 * different quantities despite the shared name.
	 */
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
