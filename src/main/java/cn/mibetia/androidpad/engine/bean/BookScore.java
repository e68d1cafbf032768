/*
 * Carries a book's rating summary through getter and setter pairs. count is an int, while stars
 * and mystar are floats, so averages keep their fractions.
 */
package cn.mibetia.androidpad.engine.bean;

public class BookScore {

	/**
	 * 评分人数
	 */
	private int count;
	/**
	 * 平均得分
	 */
	private float stars;
	/**
	 * 用户的评分,为零无评分
	 */
	private float mystar;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getStars() {
		return stars;
	}

	public void setStars(float stars) {
		this.stars = stars;
	}

	public float getMystar() {
		return mystar;
	}

	public void setMystar(float mystar) {
		this.mystar = mystar;
	}

}
