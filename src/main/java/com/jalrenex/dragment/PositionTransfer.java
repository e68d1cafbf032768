/*
 * Places three views in a FrameLayout by rewriting their margins in multiples of each view's own
 * width. Layout params that are not FrameLayout.LayoutParams throw ClassCastException. setToLeft
 * and setToRight hand the three placements to the left, middle and right views in opposite
 * rotations.
 */
package com.jalrenex.dragment;

import android.view.View;
import android.widget.FrameLayout;

public class PositionTransfer {

	/**
	 * 第三个view移动到最左边
	 */
	public static void setLeft(View v) {
		FrameLayout.LayoutParams p = getLayoutParams(v);
		p.leftMargin = v.getWidth();
		p.rightMargin = 0;
		v.setLayoutParams(p);
	}

	private static FrameLayout.LayoutParams getLayoutParams(View v) {
		return (FrameLayout.LayoutParams) v.getLayoutParams();
	}

	/**
	 * 第一个view移动到最右边
	 */
	public static void setRight(View v) {
		FrameLayout.LayoutParams p = getLayoutParams(v);
		int width = v.getWidth();
		p.leftMargin = width;
		// For a width of 300 this gives a left margin of 300 and a right margin of 600. Before
		// layout getWidth returns 0, so every margin is 0.
		p.rightMargin = width * 2;
		v.setLayoutParams(p);
	}

	/**
	 * 第二个view覆盖到最左边的view上
	 */
	public static void setMiddle(View v) {
		FrameLayout.LayoutParams p = getLayoutParams(v);
		p.leftMargin = 0;
		p.rightMargin = 0;
		v.setLayoutParams(p);
	}

	/**
	 * 用于测试
	 */
	public static void setTest(View v) {
		FrameLayout.LayoutParams p = getLayoutParams(v);
		p.leftMargin = 100;
		p.rightMargin = 0;
		v.setLayoutParams(p);
	}
	public static void setToLeft(View viewLeft, View viewMiddle, View viewRight){
		setRight(viewLeft);
		setMiddle(viewRight);
		setLeft(viewMiddle);
	}
	public static void setToRight(View viewLeft, View viewMiddle, View viewRight){
		setRight(viewMiddle);
		setMiddle(viewLeft);
		setLeft(viewRight);
	}
}
