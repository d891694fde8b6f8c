/*
 * Lets the user replace their avatar with a picture from the camera or the album, upload it, and
 * save it as the user's logo. Tapping the photo row opens a bottom popup, and the chosen option
 * starts GetPhotoFromAlbum.ChooseWay with a request code. The result comes back through
 * onActivityResult, which stores a file path in imagePath and posts message 12322 to mHandler,
 * which then calls SubmitPhoto. A successful upload puts the returned picture URL into
 * headImageUrl, broadcasts it, and posts message 12, which runs SaveInfo to store the URL on the
 * user and redraw the avatar. headImageUrl is the shared state that refreshHeadImageView reads to
 * decide what to show.
 */
package com.welritra.redwine.juyouren;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.UpLoadImage;
import com.welritra.redwine.dao.UploadPicResult;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.photoalbum.CameraUtil;
import com.welritra.redwine.photoalbum.GetPhotoFromAlbum;
import com.welritra.redwine.photoalbum.ImageUtil;
import com.welritra.redwine.photoalbum.PhotoCallBack;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.LogUtils;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.CircleImageView;
import com.welritra.redwine.widget.InputMethodRelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 个人信息－－修改头像 <br/>
 * 可以进行 图片选择或者拍照
 * 选择+剪切图片后，上传头像--存储图片地址，展示
 */
public class MyUploadingFragment extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "MyUploadingFragment";

	
	private InputMethodRelativeLayout root_layout;
	// 初始化控件
	private CircleImageView head_ImageView;
	private RelativeLayout photo_layout;

	/**
	 * Source of the avatar image; refreshHeadImageView prefers its local path over its network
	 * path. A failed upload replaces it with a fresh empty instance.
	 */
	private UpLoadImage headImageUrl = new UpLoadImage();
	private String ImageUrl;

	private LayoutInflater mInflater;
	
	/**
	 * uid and usertype are copied from the stored user in initview and stay 0 when no user is
	 * stored; SaveInfo sends uid as the user id.
	 */
	private int uid;
	private int usertype;

	/**
	 * Set by the photo callbacks just before message 12322 is posted; the handler reads it later,
	 * so the most recent write is the one uploaded.
	 */
	private String imagePath;

	@Override
	public String getMyTag() {
		return TAG;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myuploding_layout);
		mInflater = LayoutInflater.from(this);
		initview();
	}
	/**
	 * 初始化界面控件
	 */
	private void initview() {
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		TextView set_title_byMyself = (TextView) findViewById(R.id.title_text);
		set_title_byMyself.setText("修改头像");
		root_layout = (InputMethodRelativeLayout) findViewById(R.id.root);
		head_ImageView = (CircleImageView) findViewById(R.id.head_imageview);
		photo_layout = (RelativeLayout) findViewById(R.id.photo_layout);
		photo_layout.setOnClickListener(this);
		//设置基本信息
		UserData userData = Utils.getUser();
		// Without a stored user, headImageUrl keeps no paths and the default head icon is shown.
		if(userData != null){
			uid = userData.getId();
			usertype = userData.getTourUserType();	
			headImageUrl.setNetworkPath(userData.getLogoUrl());
			// 根据当前保存路径进行图片显示
		}
		refreshHeadImageView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.photo_layout:
			close_key();
			showPopupWindow_photo();
			break;
		// Clicks on the dim background or the cancel button hide the keyboard, then dismiss and
		// null the popup, so the next showPopupWindow_photo inflates a new one.
		case R.id.dialog_root:
		case R.id.cancle_button:
			close_key();
			if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
				popupWindow_photo.dismiss();
				popupWindow_photo = null;
			}
			break;
		// Request code 12323 is handled in onActivityResult as a finished camera shot and 12321 as
		// an album pick; both branches also dismiss and clear the popup.
		case R.id.take_photo_button:// 拍照
			popupWindow_photo.dismiss();
			popupWindow_photo = null;
			GetPhotoFromAlbum.ChooseWay(MyUploadingFragment.this, 12323);
			break;
		case R.id.choose_album_button:// 选择相册或者文件中的照片
			GetPhotoFromAlbum.ChooseWay(MyUploadingFragment.this, 12321);
			popupWindow_photo.dismiss();
			popupWindow_photo = null;
			break;
		default:
			break;

		}
	}

	/**
	 * Null until showPopupWindow_photo builds it; onClick sets it back to null whenever it
	 * dismisses it.
	 */
	private PopupWindow popupWindow_photo;

	/**
	 * The camera (12323) and album (12321) results pass the returned path to the handler directly.
	 * Code 12322 is handled as a finished crop: its Crop callback crops the bitmap, saves it, and
	 * posts 12322 in the same way. Each path ends in SubmitPhoto.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 12321:// 相册选择
			GetPhotoFromAlbum.GetPhoto(MyUploadingFragment.this, requestCode, data, true,
					new PhotoCallBack() {

						@Override
						public void Success(String imagepath) {
							imagePath = imagepath;
							Message msg = new Message();
							msg.what = 12322;

							mHandler.sendMessage(msg);
						}

						@Override
						public void Failed(String error) {

						}

						@Override
						public void Crop(Bitmap bitmap) {

						}
					});
			break;
		case 12322:// 剪裁完毕
			// GetPhoto runs on a new thread here, and the result reaches the UI thread only
			// through mHandler.
			new Thread() {
				public void run() {

					GetPhotoFromAlbum.GetPhoto(MyUploadingFragment.this, requestCode, data, true,
							new PhotoCallBack() {

								@Override
								public void Success(String imagepath) {

								}

								@Override
								public void Failed(String error) {
									ToastUtil.showToast(MyUploadingFragment.this, " 裁剪图片失败");
								}

								@Override
								public void Crop(Bitmap bitmap) {
									if (bitmap != null) {
										Bitmap tempBitmap = ImageUtil.ImageCrop(bitmap);
										// imagePath must point to the saved cropped file before
										// the message is sent, because the handler uploads from
										// imagePath, not from msg.obj.
										imagePath = CameraUtil.saveMyBitmap(tempBitmap);
										Message msg = new Message();

										msg.obj = tempBitmap;
										msg.what = 12322;

										mHandler.sendMessage(msg);

									}
								}
							});
				};
			}.start();
			break;
		case 12323:// 拍照完成
			GetPhotoFromAlbum.GetPhoto(MyUploadingFragment.this, requestCode, data, true,
					new PhotoCallBack() {

						@Override
						public void Success(String imagepath) {
							imagePath = imagepath;
							Message msg = new Message();
							msg.what = 12322;

							mHandler.sendMessage(msg);
						}

						@Override
						public void Failed(String error) {
							ToastUtil.showToast(MyUploadingFragment.this, "打开图片失败");
						}

						@Override
						public void Crop(Bitmap bitmap) {

						}
					});

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Created on the thread that builds the activity, so messages are handled there. 12322 starts
	 * the upload of imagePath; 12 follows a successful upload and saves the new logo URL on the
	 * user.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 12322) {
				SubmitPhoto(imagePath);
			}
			// 上传成功后保存头像地址
			if (msg.what == 12) {
				SaveInfo();
			}
		};
	};

	/**
	 * 刷新头像
	 */
	private void refreshHeadImageView() {
		// The local path wins over the network path. After a successful upload both are set, so
		// the just-picked file is shown, compressed to 100 by 100, rather than being downloaded
		// again.
		if (headImageUrl != null) {
			if (!TextUtils.isEmpty(headImageUrl.getLocationPath())) {
				// 本地路径
				Bitmap bitmap = CameraUtil.getCompressBitmap(headImageUrl.getLocationPath(), 100, 100);
				head_ImageView.setImageBitmap(bitmap);
			} else if (!TextUtils.isEmpty(headImageUrl.getNetworkPath())) {
				// 网路路径
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/Shengzhuli/"+headImageUrl.getNetworkPath(), head_ImageView,
						ImageLoaderManager.getInstance().getHeadOptions());
				// Records the network path only when that path is the one displayed.
				ImageUrl = headImageUrl.getNetworkPath();
			} else {
				head_ImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.default_icon_head));
			}
		} else {
			head_ImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.default_icon_head));
		}
	}

	/**
	 * Builds the popup once and reuses it while the field is non-null. It is anchored at the
	 * bottom of the first child of the content view.
	 */
	public void showPopupWindow_photo() {
		if (popupWindow_photo == null) {
			View pop_view = mInflater.inflate(R.layout.dialog_photo, null);
			RelativeLayout root = (RelativeLayout) pop_view.findViewById(R.id.dialog_root);
			root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow_photo.dismiss();
				}
			});
			Button change_button = (Button) pop_view.findViewById(R.id.take_photo_button);
			Button delete_button = (Button) pop_view.findViewById(R.id.choose_album_button);
			Button cancle_button = (Button) pop_view.findViewById(R.id.cancle_button);
			// This replaces the listener set just above, so background clicks go to onClick, which
			// both dismisses the popup and clears the field.
			root.setOnClickListener(this);
			change_button.setOnClickListener(this);
			delete_button.setOnClickListener(this);
			cancle_button.setOnClickListener(this);
			popupWindow_photo = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// A background drawable is set together with outside-touchable and focusable so that a
			// touch outside the popup dismisses it.
			popupWindow_photo.setBackgroundDrawable(new BitmapDrawable());
			popupWindow_photo.setOutsideTouchable(true);
			popupWindow_photo.setFocusable(true);
			popupWindow_photo.showAtLocation(
					((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0,
					0);
		} else {
			popupWindow_photo.showAtLocation(
					((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0,
					0);
		}
	}

	/**
	 * 提交图片
	 */
	private void SubmitPhoto(final String imagePath) {
		// Sent as a multipart POST with the current user's id and the image file; the loading
		// dialog opens in onStart and closes in both onSuccess and onFailure.
		RequestParams params = new RequestParams();
		 params.addBodyParameter("userID", Utils.getUser().getId() + "");
		 params.addBodyParameter("file", new File(imagePath));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/Shengzhuli/mobile/fileUpload.htm", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						ShowLoadDialog("正在上传...");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						UploadPicResult picResult = gson.fromJson(responseInfo.result,
								UploadPicResult.class);
						DismissLoadDialog();
						// A response code of 0 means success. The local path and the returned
						// picture URL are both kept, so a later refresh shows the local file while
						// SaveInfo sends the URL.
						if (picResult.getCode() == 0) {
							headImageUrl.setLocationPath(imagePath);
							headImageUrl.setNetworkPath(picResult.getData().getPicUrl());
							//发送个人中心界面刷新头像的广播
							Intent intent = new Intent();
							intent.putExtra("ImageUrl", picResult.getData().getPicUrl());
							intent.setAction("my_uploading_succeed");
							sendBroadcast(intent );
							// The logo save is queued through the handler only after the broadcast
							// has carried the new URL.
							mHandler.sendEmptyMessage(12);
						} else {
							// A non-zero code discards both stored paths and shows the server
							// message; SaveInfo is not reached on this path.
							headImageUrl = new UpLoadImage();
							ToastUtil.showToast(MyUploadingFragment.this, picResult.getMsg());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DismissLoadDialog();
						headImageUrl = new UpLoadImage();
						ToastUtil.showToast(MyUploadingFragment.this, "上传失败");
					}
				});
	}

	/**
	 * 保存用户基本信息,主要是保存用户头像路径
	 */
	private void SaveInfo() {
		// The id comes from uid, captured in initview, while logoUrl is the network path set by
		// the successful upload.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", uid + "");
		params.put("logoUrl", headImageUrl.getNetworkPath());
		
		LogUtils.debug(TAG, "上传头像"+"http://203.0.113.10:8080/Shengzhuli/mobile/updateLInfo.htm"+"？"+headImageUrl.getNetworkPath());

		GsonRequest<UserResult> request = new GsonRequest<UserResult>(
				"http://203.0.113.10:8080/Shengzhuli/mobile/updateMInfo.htm", UserResult.class, new Listener<UserResult>() {

					@Override
					public void onSuccess(UserResult result, boolean iscache) {
						// The dialog dismissed here is the one opened in onNetworking. A null
						// result closes it without any message.
						DismissLoadDialog();
						if (result != null) {

							if (result.getCode() == 0) {
								ToastUtil.showToast(MyUploadingFragment.this, "保存成功");
								Gson gson = new Gson();
								// 存储修改后的内容，
								ACache.get(MyUploadingFragment.this)
										.put("myself.json", gson.toJson(result));
								// Redraws from headImageUrl, which still holds the uploaded local
								// path, so the new avatar appears without another download.
								refreshHeadImageView();

							} else {
								ToastUtil.showToast(MyUploadingFragment.this, result.getMsg());
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(MyUploadingFragment.this,
								VolleyErrorHelper.getMessage(error, MyUploadingFragment.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在保存，请稍后...");
						super.onNetworking(ishavecache);
					}
				}, params);
		// These settings are applied to every save before the request is queued under TAG.
		request.setCacheExpireTime(TimeUnit.SECONDS, 0);
		request.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(request, TAG);

	}

}
