/*
 * Center-crops a bitmap to a square with the shorter side: a 400x300 input gives 300x300 taken
 * from x=50, y=0, and a square input is returned as the same object.
 */
package com.welritra.redwine.photoalbum;

import android.graphics.Bitmap;

/**
 * 图片裁剪
 */
public class ImageUtil {

	/**
	 * 按照弹窗比例 (1:1) 从中间裁剪
	 */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		if (w == h) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}
}
