/*
 * Receives photo results: a path through Success, a Bitmap through Crop, or an error string
 * through Failed.
 */
package com.welritra.redwine.photoalbum;

import android.graphics.Bitmap;

public interface PhotoCallBack {
	public void Success(String path);

	public void Crop(Bitmap bitmap);

	public void Failed(String error);
}
