/*
 * Holds five int counters for a user, named collect, postil, comment, score and flower, with plain
 * getters and setters and no derived values.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 用户统计信息
 */
public class UserStat {

	private int collect;

	private int postil;

	private int comment;

	private int score;

	private int flower;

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

	public int getFlower() {
		return flower;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}

}
