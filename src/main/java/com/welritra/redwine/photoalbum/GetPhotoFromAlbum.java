/*
 * Picks an image with the camera or the gallery, optionally sends it to the system cropper, and
 * reports through a PhotoCallBack. For the camera, ChooseWay stores a new MediaStore uri in the
 * static cameraUri that GetPhoto reads later, so each capture's ChooseWay must come before its
 * GetPhoto. Picked or captured content is copied into CameraUtil's photo folder, so callers always
 * get a plain file path. An empty copy means a cancelled capture, and the thumbnail extra is the
 * fallback when no uri is available.
 */
package com.welritra.redwine.photoalbum;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.welritra.redwine.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 相册选图 / 裁剪.
 * <p>
 * ChooseWay(..., 12323) 拍照, ChooseWay(..., 12321) 相册; 结果回到调用者的 onActivityResult, 调用者再交给
 * GetPhoto: 12321/12323 得到本地图片路径 Success(path); crop 为 true 时先打开系统裁剪 (结果 12322 回到
 * 传入的 Activity), 没有裁剪程序时直接 Success(path); 12322 得到裁剪后的图片 Crop(bitmap).
 */
public class GetPhotoFromAlbum {

	private static final int REQUEST_ALBUM = 12321;
	private static final int REQUEST_CROP = 12322;
	private static final int REQUEST_CAMERA = 12323;

	/** 相机照片写入的位置 */
	private static Uri cameraUri;

	/**
	 * The Fragment overload makes the result arrive in the fragment's onActivityResult rather than
	 * the activity's.
	 */
	public static void ChooseWay(Fragment fragment, int requestCode) {
		Intent intent = getChooseIntent(fragment.getActivity(), requestCode);
		try {
			fragment.startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			// 没有相机/相册程序, 或相机权限未授予
			failedToOpen(fragment.getActivity(), requestCode);
		}
	}

	public static void ChooseWay(Activity activity, int requestCode) {
		Intent intent = getChooseIntent(activity, requestCode);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			failedToOpen(activity, requestCode);
		}
	}

	private static Intent getChooseIntent(Context context, int requestCode) {
		// Only REQUEST_CAMERA is checked; any other code, including REQUEST_CROP, gets the gallery
		// pick intent.
		if (requestCode == REQUEST_CAMERA) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Cleared first so a failed insert cannot leave the uri from an earlier capture in
			// place.
			cameraUri = null;
			try {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// Inserting creates an empty gallery record for the camera to write into; if it
				// throws, cameraUri stays null.
				cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// 没有可写位置时相机只返回缩略图 (data 里的 "data")
			if (cameraUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				// Lets the camera app write to, and read from, this app's inserted uri.
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			return intent;
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	private static void failedToOpen(Context context, int requestCode) {
		// getActivity() is null for a detached fragment, in which case no toast is shown.
		if (context != null) {
			ToastUtil.showToast(context, requestCode == REQUEST_CAMERA ? "无法打开相机" : "无法打开相册");
		}
	}

	/**
	 * 处理 onActivityResult 的结果. 12322 可在子线程调用; 取消裁剪 (data 为 null) 时不回调.
	 */
	public static void GetPhoto(Activity activity, int requestCode, Intent data, boolean crop, PhotoCallBack callBack) {
		switch (requestCode) {
		case REQUEST_ALBUM: {
			// A cancelled pick returns null data, so it ends in Failed rather than in silence.
			Uri uri = data == null ? null : data.getData();
			// Copying gives the caller a real file path no matter which provider served the
			// content uri.
			String path = uri == null ? null : copyToFile(activity, uri);
			if (path == null) {
				callBack.Failed("打开图片失败");
			} else if (!crop || !startCrop(activity, uri)) {
				// When crop is requested the cropper receives the original content uri, not the
				// copy, and Success is not called here; the result arrives later under
				// REQUEST_CROP.
				callBack.Success(path);
			}
			break;
		}
		case REQUEST_CAMERA: {
			// Read from the static field set by getChooseIntent; if the process was restarted
			// meanwhile it is null and only the thumbnail path remains.
			Uri uri = cameraUri;
			// A cancelled capture leaves the inserted record empty, which copyToFile reports as
			// null.
			String path = uri == null ? null : copyToFile(activity, uri);
			if (path == null) {
				if (uri != null) {
					// 拍照取消: 删除空的相册记录
					deleteQuietly(activity, uri);
					// Cleared so a deleted record is never sent to the cropper.
					uri = null;
				}
				Bitmap thumbnail = data == null ? null : (Bitmap) data.getParcelableExtra("data");
				if (thumbnail != null) {
					// The low-resolution thumbnail is saved as a file so callers still receive a
					// path.
					path = CameraUtil.saveMyBitmap(thumbnail);
				}
			}
			if (path == null) {
				callBack.Failed("打开图片失败");
			} else if (!crop || uri == null || !startCrop(activity, uri)) {
				// Thumbnails are never cropped, because cropping needs a uri; they go straight to
				// Success.
				callBack.Success(path);
			}
			break;
		}
		case REQUEST_CROP: {
			if (data == null) {
				break;
			}
			// The small bitmap comes from the return-data extra; some croppers give only a uri,
			// which is decoded below instead.
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap == null && data.getData() != null) {
				bitmap = decode(activity, data.getData());
			}
			if (bitmap != null) {
				callBack.Crop(bitmap);
			} else {
				callBack.Failed("裁剪图片失败");
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 打开系统裁剪 (1:1), 结果 12322 回到 activity; 没有裁剪程序时返回 false
	 */
	private static boolean startCrop(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The cropper is asked for a 1:1 region scaled to 300x300 pixels.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Checking for a handler first lets the caller fall back to Success instead of catching an
		// exception.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			return false;
		}
		try {
			activity.startActivityForResult(intent, REQUEST_CROP);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * 把图片内容复制到应用的图片目录, 返回文件路径; 读不到或为空时返回null
	 */
	private static String copyToFile(Context context, Uri uri) {
		// The target path is created before reading, so every failure branch below deletes it.
		File file = CameraUtil.newPhotoFile();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long total = 0;
			int len;
			// Copies in 8 KB chunks and counts the bytes, so an empty source can be told apart
			// from a real image.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
			}
			out.close();
			// The stream is closed and nulled here so the empty-file delete runs on a closed file
			// and the finally block does not close it again.
			out = null;
			// A zero-byte result is how a cancelled camera capture is detected; the empty file is
			// removed and null returned.
			if (total == 0) {
				file.delete();
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException | RuntimeException e) {
			// Removes any partly written file so no broken image path is returned.
			file.delete();
			return null;
		} finally {
			// Runs after every return path, so streams are closed on success, empty input and
			// failure alike.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static Bitmap decode(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// Decodes at full size with no sampling, unlike CameraUtil.getCompressBitmap.
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static void deleteQuietly(Context context, Uri uri) {
		try {
			context.getContentResolver().delete(uri, null, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
