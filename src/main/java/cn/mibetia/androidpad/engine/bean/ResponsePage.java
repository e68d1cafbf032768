/*
 * Pairs a rendered page Bitmap with its PageObject in two public fields.
 */
package cn.mibetia.androidpad.engine.bean;

import android.graphics.Bitmap;

import cn.mibetia.androidpad.PageObject;

public class ResponsePage {

	public Bitmap bm;
	public PageObject po;

}
