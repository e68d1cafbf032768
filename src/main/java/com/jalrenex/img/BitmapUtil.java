/*
 * Makes rounded images in three ways: it masks a bitmap with a rounded rectangle into a new
 * ARGB_8888 bitmap, it clears pixels outside a centred circle in a square int buffer, and it
 * strokes a circle inside a mutable bitmap.
 */
package com.jalrenex.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

	/** 圆角图片，px 为圆角半径；bitmap 为 null 时返回 null */
	public static Bitmap toRoundCorner(Bitmap bitmap, int px) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), px, px, paint);
		// Order matters here: the rounded rectangle already drawn is the mask, and SRC_IN keeps
		// the bitmap only where that mask is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** argbBuf 为正方形像素(边长为其平方根)，圆心在正中，半径 radius 以外的像素置为透明 */
	public static void clipCircular(int[] argbBuf, int radius) {
		int side = (int) Math.sqrt(argbBuf.length);
		float c = side / 2f;
		float r2 = (float) radius * radius;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Distances run from pixel centres. With side 4, c is 2, so pixel (0,0) sits at
				// -1.5,-1.5. Its squared distance of 4.5 exceeds r2 of 4 for radius 2, so it is
				// cleared.
				float dx = x + 0.5f - c, dy = y + 0.5f - c;
				if (dx * dx + dy * dy > r2) {
					argbBuf[y * side + x] = 0;
				}
			}
		}
	}

	/** 在可变 bitmap 上沿内切圆画 width 宽的 color 色边框 */
	public static void drawCircleBorder(Bitmap bitmap, int color, int width) {
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		float r = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		// The stroke is centred on the path, so the radius shrinks by half the width to stay
		// inside the bitmap: 100x80 with width 4 gives 38.
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, r - width / 2f, paint);
	}
}
