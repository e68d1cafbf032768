/*
 * Holds the current user's own state on a feed item as two int flags, one for liking it and one
 * for giving a flower.
 */
package cn.mibetia.androidpad.db.bean;

/**
 * 我对动态的操作
 */
public class DynamicOp {

	private int favour;// 1 已赞

	private int flower;// 1 已献花

	public int getFavour() {
		return favour;
	}

	public void setFavour(int favour) {
		this.favour = favour;
	}

	public int getFlower() {
		return flower;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}

}
