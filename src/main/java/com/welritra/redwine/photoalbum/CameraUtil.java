/*
 * Image file helpers. getPhotoDir resolves and creates the app's photo folder, newPhotoFile builds
 * a timestamped JPEG path inside it, saveMyBitmap writes a Bitmap to such a path, and
 * getCompressBitmap reads a file back scaled down by a power of two. GetPhotoFromAlbum uses the
 * first two to store picked and captured images.
 */
package com.welritra.redwine.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welritra.redwine.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具: 图片保存在应用自己的 photo 目录
 */
public class CameraUtil {

	/**
	 * 应用的图片目录 (外部存储的应用目录, 不可用时用内部目录)
	 */
	static File getPhotoDir() {
		Context context = MyApplication.getApplication();
		// getExternalFilesDir returns null when external storage is unavailable, which triggers
		// the internal-storage fallback.
		File dir = context.getExternalFilesDir("photo");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "photo");
		}
		if (!dir.exists()) {
			// The mkdirs result is not checked; if creation fails, the FileOutputStream in
			// saveMyBitmap throws and the method returns null.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 新的图片文件路径
	 */
	static File newPhotoFile() {
		// Named by the millisecond clock, so two calls in the same millisecond produce the same
		// path and the later write overwrites the earlier file.
		return new File(getPhotoDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 把图片保存为JPEG文件, 返回文件路径; 失败返回null
	 */
	public static String saveMyBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = newPhotoFile();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG at quality 90; the returned path is handed back once the flush completes.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 按目标大小采样读取图片, 文件不存在或无法解析时返回null
	 */
	public static Bitmap getCompressBitmap(String path, int width, int height) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight, so the full image is not loaded into
		// memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			// Doubles the sample size while both halved sides still meet the target: a 4000x3000
			// image with target 1000x750 goes 1 to 2 to 4 and stops, because 4000/8 = 500 is below
			// 1000, so the image decodes at about 1000x750.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// With zero or negative width or height the loop is skipped and the image decodes at full
		// size; an unreadable file yields null.
		return BitmapFactory.decodeFile(path, options);
	}
}
