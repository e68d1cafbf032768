/*
 * Tests whether two ints' absolute values differ by at most accuracy, so 100 and -105 match within
 * 5. main prints true, false, true, false, false.
 */
package com.jalrenex.dragment;

public class AccuracyCompare {
	/**
	 * 绝对值相等判断
	 */
	public static boolean equal(int num1, int num2, int accuracy){
		return Math.abs(Math.abs(num1) - Math.abs(num2)) <= accuracy;
	}
	
	public static void main(String[] args) {
		System.out.println(AccuracyCompare.equal(100, 105, 5));
		System.out.println(AccuracyCompare.equal(100, 105, 4));
		System.out.println(AccuracyCompare.equal(100, 105, 6));
		System.out.println(AccuracyCompare.equal(100, 105, 0));
		System.out.println(AccuracyCompare.equal(100, 105, -5));
	}
}
