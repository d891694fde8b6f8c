/*
 * Profile form where a user sets a display name and an avatar, with the mobile number shown
 * read-only. It runs in register mode when the "isregister" argument is true, with a visible
 * submit button. Otherwise it opens read-only, and the title-bar right button toggles between edit
 * and save through its tag "0"/"1". Picking an avatar goes popup → GetPhotoFromAlbum.ChooseWay →
 * onActivityResult → message 12322 on mHandler → SubmitPhoto. SubmitPhoto uploads the file and
 * stores the returned paths in headImageUrl. SaveInfo then sends the name and the uploaded avatar
 * path, and it refuses to run until an avatar network path exists.
 */
package com.welritra.redwine.driver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.base.fragment.control.LoginFragmentManager;
import com.welritra.redwine.dao.UpLoadImage;
import com.welritra.redwine.dao.UploadPicResult;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.photoalbum.CameraUtil;
import com.welritra.redwine.photoalbum.GetPhotoFromAlbum;
import com.welritra.redwine.photoalbum.ImageUtil;
import com.welritra.redwine.photoalbum.PhotoCallBack;
import com.welritra.redwine.utils.ACache;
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

public class InfoFragment extends BaseFragment implements View.OnClickListener,
		InputMethodRelativeLayout.OnSizeChangedListenner {
	/**
	 * Returned by getMyTag, used as the request-queue tag in SaveInfo and passed to callOnFinish
	 * in onDetach.
	 */
	public static final String TAG = "InfoFragment";
	// 成员值-------------------------------------------------
	// 右上角按钮
	private TextView right_View;
	// 根布局
	private InputMethodRelativeLayout root_layout;
	// 滑动布局
	private ScrollView scrollView;
	// 照片刷新布局
	private RelativeLayout photo_layout;
	// 照片
	private CircleImageView head_ImageView;
	// 姓名
	private EditText name_Edittext;
	// 手机号
	private EditText mobile_EditText;
	// 提交
	private Button submit_Button;
	// 照片地址
	private String imagePath;
	// 上传头像地址
	private UpLoadImage headImageUrl = new UpLoadImage();
	// 用户表示
	private int uid;
	// 设置头像弹框
	private PopupWindow popupWindow_photo;
	// 额外布局
	private LayoutInflater mInflater;
	// 是否注册过来
	private boolean isregister = false;
	/**
	 * Register-mode mobile number from the arguments. It defaults to "" when the key is missing
	 * and replaces the stored user name in the mobile field.
	 */
	private String phone;

	private boolean isEdit;

	// 线程回调------------------------------------------------------
	private android.os.Handler mHandler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every photo callback funnels into this code, including the crop callback running on
			// a worker thread, so the upload always starts from this handler's thread. imagePath
			// is assigned before each message is sent.
			if (msg.what == 12322) {
				SubmitPhoto(imagePath);
			}
		};
	};

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the arguments before the base onCreate runs, so isregister, phone and uid are set
		// before onCreateView builds the form from them.
		initdata();
		super.onCreate(savedInstanceState);
	}

	private void initdata() {
		// Without arguments, isregister stays false, phone stays null and uid stays 0.
		if (getArguments() != null) {
			isregister = getArguments().getBoolean("isregister");
			phone = getArguments().getString("phone", "");
			// A stored user found in initview overrides this uid.
			uid = getArguments().getInt("uid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for inflating the avatar popup later, outside onCreateView.
		mInflater = inflater;

		View view = inflater.inflate(R.layout.driver_info_layout, container,
				false);
		initview(view);
		return view;
	}

	// 初始化界面-------------------------------------------------
	private void initview(View view) {

		// 标题栏---------------------------------------------
		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		right_View = (TextView) view.findViewById(R.id.right_btn);
		// In view mode the tag starts at "0", which onClick reads to decide between entering edit
		// mode and saving.
		if (isregister) {
			right_View.setVisibility(View.GONE);
		} else {
			right_View.setText("编辑");
			right_View.setTag("0");
		}
		right_View.setOnClickListener(this);
		TextView title_textView = (TextView) view.findViewById(R.id.title_text);
		title_textView.setText("资料填写");

		// 根布局和滚动容器--------------------------------------
		root_layout = (InputMethodRelativeLayout) view.findViewById(R.id.root);
		root_layout.setOnSizeChangedListenner(this);
		scrollView = (ScrollView) view.findViewById(R.id.login_scrollview);

		// 正式内容--------------------------------------------
		head_ImageView = (CircleImageView) view
				.findViewById(R.id.head_imageview);
		photo_layout = (RelativeLayout) view.findViewById(R.id.photo_layout);

		name_Edittext = (EditText) view.findViewById(R.id.name_Edittext);
		mobile_EditText = (EditText) view.findViewById(R.id.mobile_EditText);
		// The mobile field is never enabled; EnableView only unlocks the photo area and the name.
		mobile_EditText.setEnabled(false);
		submit_Button = (Button) view.findViewById(R.id.submit_button);
		submit_Button.setOnClickListener(this);

		photo_layout.setOnClickListener(this);

		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				close_key();
				// Returning false lets the ScrollView still handle the touch after the keyboard is
				// closed.
				return false;
			}
		});
		// A stored user pre-fills the id, avatar network path, real name and mobile field.
		UserData userData = Utils.getUser();
		if (userData != null) {
			uid = userData.getId();
			headImageUrl.setNetworkPath(userData.getLogoUrl());
			name_Edittext.setText(userData.getRealName());
			mobile_EditText.setText(userData.getUserName());
		}
		// Register mode unlocks the form right away and shows the phone argument. View mode locks
		// it and hides submit, leaving the right button as the only way to save.
		if (isregister) {
			EnableView();
			mobile_EditText.setText(phone);
			submit_Button.setVisibility(View.VISIBLE);
		} else {
			UnableView();
			submit_Button.setVisibility(View.GONE);
		}
		// Runs after the stored network path is copied into headImageUrl, so an existing avatar is
		// shown instead of the default icon.
		refreshHeadImageView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			backFragment();
			break;
		case R.id.submit_button:
			SaveInfo();
			break;
		case R.id.photo_layout:
			// 更改头像
			close_key();
			showPopupWindow_photo();
			break;
		case R.id.right_btn:
			// The first tap with tag "0" switches to "1" and unlocks the form. A tap with "1"
			// calls SaveInfo, and the tag returns to "0" only after a successful non-register
			// save.
			if (right_View.getTag().equals("0")) {
				right_View.setTag("1");
				right_View.setText("保存");
				EnableView();
			} else if (right_View.getTag().equals("1")) {
				SaveInfo();
			}
			break;
		// A tap on the popup background or on cancel closes the keyboard, then dismisses and drops
		// the popup so the next showPopupWindow_photo builds a fresh one.
		case R.id.dialog_root:
		case R.id.cancle_button:
			close_key();
			if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
				popupWindow_photo.dismiss();
				popupWindow_photo = null;
			}
			break;
		case R.id.take_photo_button:
			popupWindow_photo.dismiss();
			popupWindow_photo = null;
			// 拍照
			GetPhotoFromAlbum.ChooseWay(this, 12323);
			break;
		case R.id.choose_album_button:
			// 12321 is handled in onActivityResult the same way as 12323, by storing the returned
			// path and posting message 12322.
			GetPhotoFromAlbum.ChooseWay(this, 12321);
			popupWindow_photo.dismiss();
			popupWindow_photo = null;
			break;
		default:
			break;
		}
	};

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		// GetPhoto is called with false here, so the result arrives through Success with a file
		// path, not through Crop.
		case 12323:
			// 直接返回照片
			GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode, data, false,
					new PhotoCallBack() {

						@Override
						public void Success(String path) {
							imagePath = path;
							Message msg = new Message();
							msg.what = 12322;
							mHandler.sendMessage(msg);
						}

						@Override
						public void Failed(String errormsg) {
							ToastUtil.showToast(getActivity(), "打开图片失败");
						}

						@Override
						public void Crop(Bitmap bitmap) {

						}
					});
			break;
		case 12321:
			// 先返回照片
			GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode, data, false,
					new PhotoCallBack() {

						@Override
						public void Success(String path) {
							imagePath = path;
							Message msg = new Message();
							msg.what = 12322;
							mHandler.sendMessage(msg);
						}

						@Override
						public void Failed(String errormsg) {

						}

						@Override
						public void Crop(Bitmap bitmap) {

						}
					});
			break;
		// Here 12322 is a request code. GetPhoto runs with true on a new thread, and its result
		// arrives through Crop. The bitmap is then cropped again by ImageUtil.ImageCrop, saved by
		// CameraUtil, and handed to the handler for upload.
		case 12322:
			new Thread() {
				public void run() {
					GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode,
							data, true, new PhotoCallBack() {

								@Override
								public void Success(String path) {
									// 啥都不干
								}

								@Override
								public void Failed(String errormsg) {

									ToastUtil.showToast(getActivity(), " 裁剪图片失败");
								}

								@Override
								public void Crop(Bitmap bitmap) {
									// A null bitmap sends no message, so no upload starts.
									if (bitmap != null) {
										Bitmap bitmap1 = ImageUtil
												.ImageCrop(bitmap);
										imagePath = CameraUtil
												.saveMyBitmap(bitmap1);
										Message msg = new Message();
										msg.what = 12322;
										mHandler.sendMessage(msg);
									}
								}
							});
				};
			}.start();
			break;
		default:
			break;
		}
		// Called after every case, including the ones that only start background work.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSizeChange(boolean changed, int width, int height) {

	}

	// 自定义方法-------------------------------------------------
	private void EnableView() {
		// Unlocks only the avatar area and the name field.
		isEdit = true;
		photo_layout.setClickable(true);
		name_Edittext.setEnabled(true);
	}

	private void UnableView() {
		isEdit = false;
		photo_layout.setClickable(false);
		name_Edittext.setEnabled(false);
	}

	/**
	 * 刷新头像
	 */
	private void refreshHeadImageView() {
		// Order of choice: a local file, decoded and compressed to 100 by 100, then the server
		// path prefixed with the app base URL, then the bundled default icon. For example, after a
		// successful upload both paths are set, so the local file is shown without a download.
		if (headImageUrl != null) {
			if (!TextUtils.isEmpty(headImageUrl.getLocationPath())) {
				head_ImageView
						.setImageBitmap(CameraUtil.getCompressBitmap(
								headImageUrl.getLocationPath(), 100, 100));
			} else if (!TextUtils.isEmpty(headImageUrl.getNetworkPath())) {
				VolleyManager.getInstance().displayImage(
						"http://203.0.113.10:8080/app/"
								+ headImageUrl.getNetworkPath(),
						head_ImageView,
						ImageLoaderManager.getInstance().getHeadOptions());
			} else {
				head_ImageView.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.default_icon_head));
			}
		} else {
			head_ImageView.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.default_icon_head));
		}
	}

	/**
	 * 显示popwindow系统
	 */
	public void showPopupWindow_photo() {
		// A cached popup is only reused when the cancel or button handlers, which null the field,
		// have not run since it was last shown.
		if (popupWindow_photo == null) {
			View pop_view = mInflater
					.inflate(R.layout.dialog_photo, null);
			RelativeLayout root = (RelativeLayout) pop_view
					.findViewById(R.id.dialog_root);
			root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow_photo.dismiss();

				}
			});
			Button change_button = (Button) pop_view
					.findViewById(R.id.take_photo_button);
			Button delete_button = (Button) pop_view
					.findViewById(R.id.choose_album_button);
			Button cancle_button = (Button) pop_view
					.findViewById(R.id.cancle_button);

			root.setOnClickListener(this);
			change_button.setOnClickListener(this);
			delete_button.setOnClickListener(this);
			cancle_button.setOnClickListener(this);
			popupWindow_photo = new PopupWindow(pop_view,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is what lets PopupWindow close on outside touches and the back
			// key on older platform versions.
			popupWindow_photo.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击窗口外边窗口消失
			popupWindow_photo.setOutsideTouchable(true);
			// 设置此参数获得焦点，否则无法点击
			popupWindow_photo.setFocusable(true);
			// Anchored to the first child of the activity's content view at the bottom edge, at
			// full width and wrapped height.
			popupWindow_photo.showAtLocation(
					((ViewGroup) getActivity().findViewById(
							android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
		} else {
			popupWindow_photo.showAtLocation(
					((ViewGroup) getActivity().findViewById(
							android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 上传头像
	 */
	private void SubmitPhoto(final String imagePath) {
		// Multipart POST carrying the current uid as "userID" and the picked image as "file", so
		// uid must already hold the right user id.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userID", new StringBuilder(String.valueOf(uid))
				.toString());
		params.addBodyParameter("file", new File(imagePath));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/app/mobile/fileUpload.htm", params,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				ShowLoadDialog("正在上传...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				UploadPicResult pictureResult = gson.fromJson(
						responseInfo.result, UploadPicResult.class);
				DismissLoadDialog();
				// Code 0 stores both the local path and the returned server path. Any other code
				// leaves headImageUrl as it was and shows the server message.
				if (pictureResult.getCode() == 0) {
					headImageUrl.setLocationPath(imagePath);
					headImageUrl.setNetworkPath(pictureResult.getData()
							.getPicUrl());
					refreshHeadImageView();
				} else {
					// 保留原地址
					refreshHeadImageView();
					ToastUtil.showToast(getActivity(), pictureResult.getMsg());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On a transport failure the loading dialog is closed and the previous avatar is
				// shown again.
				DismissLoadDialog();
				// 保留原地址
				refreshHeadImageView();
				ToastUtil.showToast(getActivity(), "上传失败");
			}
		});
	}

	/**
	 * 保存个人信息
	 */
	private void SaveInfo() {
		// Checks run in order: first a non-empty trimmed name, then an uploaded avatar path, so an
		// empty name is reported before a missing avatar.
		String name = name_Edittext.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(getActivity(), "请输入完整信息");
			return;
		}
		if (TextUtils.isEmpty(headImageUrl.getNetworkPath())) {
			ToastUtil.showToast(getActivity(), "请上传头像");
			return;
		}
		// The body carries id, realName and logoUrl, and logoUrl is the server-relative path,
		// never the local file.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", new StringBuilder(String.valueOf(uid)).toString());
		params.put("realName", name);
		params.put("logoUrl", headImageUrl.getNetworkPath());
		GsonRequest<UserResult> request = new GsonRequest<UserResult>(
				"http://203.0.113.10:8080/app/mobile/updateLInfo.htm",
				UserResult.class, new Listener<UserResult>() {

					@Override
					public void onSuccess(final UserResult response,
							boolean iscache) {
						DismissLoadDialog();
						if (response != null) {
							if (response.getCode() == 0) {
								// Edit mode caches the whole response as JSON under "myself.json"
								// and returns the form to the locked view with tag "0". Register
								// mode instead says the profile awaits approval and backs out of
								// every fragment held by the login fragment manager's activity.
								if (!isregister) {
									ToastUtil.showToast(getActivity(), "保存成功");
									Gson gson = new Gson();
									ACache.get(
											getActivity()).put(
											"myself.json",
											gson.toJson(response));
									right_View.setTag("0");
									right_View.setText("编辑");
									UnableView();
								} else {
									ToastUtil.showToast(getActivity(),
											"提交成功，等待管理员审核");
									backAllFragment(LoginFragmentManager
											.getInstance()
											.getM_fragmentActivity());
								}
							} else {
								ToastUtil.showToast(getActivity(),
										response.getMsg());
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// Closes the dialog opened in onNetworking and shows a readable message
						// built from the error.
						DismissLoadDialog();
						ToastUtil
								.showToast(
										getActivity(),
										VolleyErrorHelper.getMessage(error,
												getActivity()));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						// The loading dialog appears only when the request actually goes to the
						// network; onSuccess and onError close it.
						ShowLoadDialog("正在保存，请稍后...");
						super.onNetworking(ishavecache);
					}

				}, params);
		// A zero expiry together with a forced update keeps the save from being answered out of
		// the request cache.
		request.setCacheExpireTime(TimeUnit.SECONDS, 0);
		request.setForceUpdate(true);
		// 设置tag
		VolleyManager.getInstance().addToRequestQueue(request, TAG);
	}

	@Override
	public void onDetach() {
		// Signals the end of this fragment under its TAG, with no result data, before the base
		// detach runs.
		callOnFinish(InfoFragment.TAG, null);
		super.onDetach();
	}

}
