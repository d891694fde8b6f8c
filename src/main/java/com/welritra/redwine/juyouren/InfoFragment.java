/*
 * Shows a profile form and lets the user edit it and send it to the server, either during
 * registration (the "isregister" argument) or for the user returned by Utils.getUser(). Outside
 * registration the fields start locked, and the title button's tag switches between "0" (locked)
 * and "1" (editing). SaveInfo checks the fields and posts them together with the server paths of
 * two pictures, a head picture and a card picture. A picked picture goes through a popup,
 * onActivityResult and mHandler to SubmitPhoto, and the shared isupload_head flag decides which of
 * the two UpLoadImage holders receives the result. Each holder keeps a local path, which is
 * preferred for display, and a network path, which is required for saving.
 */
package com.welritra.redwine.juyouren;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * One onClick handles the form's views and the photo popup's buttons, and the root layout reports
 * keyboard size changes here, where they are ignored.
 */
public class InfoFragment extends BaseFragment implements View.OnClickListener,
		InputMethodRelativeLayout.OnSizeChangedListenner {
	public static final String TAG = "InfoFragment";
	private InputMethodRelativeLayout root_layout;
	private TextView right_View;

	private ScrollView scrollView;
	private CircleImageView head_ImageView;
	private RelativeLayout photo_layout;

	private EditText name_Edittext;
	private EditText code_EditText;
	private EditText mobile_EditText;
	private TextView sex_layout;
	private EditText age_EditText;
	private EditText like_EditText;
	private EditText language_EditText;
	private EditText desc_EditText;
	private EditText old_team_EditText;

	private EditText like_team_EditText;
	private TextView upload_layout_name_textview;
	private TextView manager_code_name_textview;
	private LinearLayout manager_code_name_layout;
	private Button submit_Button;
	private Button delete_Button;
	private ImageView upload_ImageView;

	private LayoutInflater mInflater;
	private PopupWindow popupWindow_photo;

	/**
	 * Set only by EnableView and UnableView, and read by refreshImageViewDelete to decide whether
	 * the card's delete button may appear.
	 */
	private boolean isEdit;
	/**
	 * usertype and uid first come from the arguments, and initview overwrites them when a stored
	 * user exists. uid is sent with both uploads and with the save.
	 */
	private int usertype;
	private int uid;

	private String phone;

	/**
	 * Path of the most recently picked or cropped picture. Callbacks write it, and mHandler reads
	 * it when its message is handled, not when the message is sent.
	 */
	private String imagePath;
	/**
	 * Both holders start as empty objects rather than null, so SaveInfo can read their network
	 * paths without a null check. Delete swaps in a fresh empty holder.
	 */
	private UpLoadImage guideCardUrl = new UpLoadImage();
	private UpLoadImage headImageUrl = new UpLoadImage();

	private boolean isregister = false;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reading the arguments here sets isregister, phone, usertype and uid before onCreateView
		// builds the form.
		initdata();
		super.onCreate(savedInstanceState);
	}

	private void initdata() {
		// With no arguments the fields keep their defaults: isregister is false, phone is null and
		// both ids are 0.
		if (getArguments() != null) {
			isregister = getArguments().getBoolean("isregister");
			phone = getArguments().getString("phone", "");
			usertype = getArguments().getInt("usertype");
			uid = getArguments().getInt("uid");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// The inflater is kept so that showPopupWindow_photo can inflate the popup layout later.
		View view = inflater.inflate(R.layout.juyouren_info_layout, container, false);

		initview(view);

		return view;
	}

	private void initview(View view) {

		ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);

		right_View = (TextView) view.findViewById(R.id.right_btn);
		// Registration has no edit/save toggle, because the submit button is used instead.
		// Otherwise tag "0" marks the locked state that the first tap leaves.
		if (isregister) {
			right_View.setVisibility(View.GONE);
		} else {
			right_View.setText("编辑");
			right_View.setTag("0");
		}
		right_View.setOnClickListener(this);

		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText("资料填写");

		root_layout = (InputMethodRelativeLayout) view.findViewById(R.id.root);
		root_layout.setOnSizeChangedListenner(this);
		scrollView = (ScrollView) view.findViewById(R.id.login_scrollview);
		head_ImageView = (CircleImageView) view.findViewById(R.id.head_imageview);
		photo_layout = (RelativeLayout) view.findViewById(R.id.photo_layout);

		name_Edittext = (EditText) view.findViewById(R.id.name_Edittext);
		code_EditText = (EditText) view.findViewById(R.id.code_EditText);
		mobile_EditText = (EditText) view.findViewById(R.id.mobile_EditText);
		// The mobile field is never editable. It shows the stored user name, or the registration
		// phone set further down.
		mobile_EditText.setEnabled(false);
		sex_layout = (TextView) view.findViewById(R.id.sex_EditText);
		age_EditText = (EditText) view.findViewById(R.id.age_EditText);

		like_EditText = (EditText) view.findViewById(R.id.like_EditText);
		language_EditText = (EditText) view.findViewById(R.id.language_EditText);
		desc_EditText = (EditText) view.findViewById(R.id.desc_EditText);
		old_team_EditText = (EditText) view.findViewById(R.id.old_team_EditText);
		like_team_EditText = (EditText) view.findViewById(R.id.like_team_EditText);

		upload_layout_name_textview = (TextView) view.findViewById(R.id.upload_layout_name_textview);
		upload_ImageView = (ImageView) view.findViewById(R.id.upload_image);
		delete_Button = (Button) view.findViewById(R.id.delete_button);
		delete_Button.setOnClickListener(this);
		upload_ImageView.setOnClickListener(this);
		manager_code_name_textview = (TextView) view.findViewById(R.id.manager_code_name_textview);
		manager_code_name_layout = (LinearLayout) view.findViewById(R.id.manager_code_name_layout);
		submit_Button = (Button) view.findViewById(R.id.submit_button);

		sex_layout.setOnClickListener(this);
		submit_Button.setOnClickListener(this);
		photo_layout.setOnClickListener(this);

		// Any touch on the scroll view closes the keyboard. Returning false lets the scroll view
		// still handle the touch and scroll.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				close_key();
				return false;
			}
		});

		// A stored user replaces the argument uid and usertype and fills both picture holders with
		// network paths only.
		UserData userData = Utils.getUser();
		if (userData != null) {

			uid = userData.getId();
			usertype = userData.getTourUserType();
			guideCardUrl.setNetworkPath(userData.getGuideCardUrl());
			headImageUrl.setNetworkPath(userData.getLogoUrl());

			name_Edittext.setText(userData.getRealName());
			code_EditText.setText(userData.getGuideCardNumber());
			mobile_EditText.setText(userData.getUserName());
			sex_layout.setText(userData.getSex());
			age_EditText.setText(userData.getAge() + "");
			like_EditText.setText(userData.getHobby());
			language_EditText.setText(userData.getLanguageServices());
			desc_EditText.setText(userData.getSummary());
			old_team_EditText.setText(userData.getHisTourType());
			like_team_EditText.setText(userData.getWantTourCarType());
		}

		// usertype picks the card label and the manager-ID label. Values 5 and 3 also hide the
		// manager-ID row, and any value other than 2 to 5 leaves the layout as inflated.
		switch (usertype) {

		case 4:
		case 5:

			upload_layout_name_textview.setText("导游证");

			if (usertype == 5) {
				manager_code_name_layout.setVisibility(View.GONE);
			}
			manager_code_name_textview.setText("导游经理ID:");

			break;

		case 2:
		case 3:

			upload_layout_name_textview.setText("领队证");
			if (usertype == 3) {
				manager_code_name_layout.setVisibility(View.GONE);
			}
			manager_code_name_textview.setText("领队经理ID:");
			break;
		}

		// Registration unlocks the form at once and shows submit. An existing user starts locked,
		// with submit hidden, until the edit button is tapped.
		if (isregister) {
			EnableView();
			mobile_EditText.setText(phone);
			submit_Button.setVisibility(View.VISIBLE);

		} else {
			UnableView();
			submit_Button.setVisibility(View.GONE);
		}
		// Draws both pictures from the holders filled above, then applies the delete button rule.
		refreshHeadImageView();
		refreshImageView();
		refreshImageViewDelete();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.left_btn:
			backFragment();
			break;

		// Discarding the card picture clears both of its paths. refreshImageView then shows the
		// upload placeholder again, makes it clickable and hides this button.
		case R.id.delete_button:
			guideCardUrl = new UpLoadImage();
			refreshImageView();
			break;

		case R.id.submit_button:
			SaveInfo();
			break;

		case R.id.photo_layout:
			close_key();
			// The flag is set before the popup opens, so the finished upload fills the head
			// holder. The upload_image case below clears it for the card.
			isupload_head = true;
			showPopupWindow_photo();
			break;

		case R.id.right_btn:
			// The first tap unlocks the form and switches to saving. Later taps call SaveInfo.
			// Only a successful save in SaveInfo puts the tag back to "0".
			if (right_View.getTag().equals("0")) {
				right_View.setTag("1");
				right_View.setText("保存");
				EnableView();
				refreshImageViewDelete();
			} else if (right_View.getTag().equals("1")) {
				SaveInfo();
			}
			break;

		case R.id.dialog_root:
		case R.id.cancle_button:
			close_key();
			// The popup is dismissed and the field cleared, so the next showPopupWindow_photo
			// builds a new popup.
			if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
				popupWindow_photo.dismiss();
				popupWindow_photo = null;
			}
			break;
		// Each choice closes the popup and starts a picker through GetPhotoFromAlbum. Its request
		// code returns in onActivityResult: 12323 from this button and 12321 from the album
		// button.
		case R.id.take_photo_button:
			popupWindow_photo.dismiss();
			popupWindow_photo = null;
			GetPhotoFromAlbum.ChooseWay(this, 12323);

			break;
		case R.id.choose_album_button:

			GetPhotoFromAlbum.ChooseWay(this, 12321);
			popupWindow_photo.dismiss();
			popupWindow_photo = null;

			break;
		case R.id.sex_EditText:
			choiceSex();
			break;
		case R.id.upload_image:
			isupload_head = false;
			showPopupWindow_photo();
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Codes 12321 and 12323 store the returned path in imagePath and post message 12322 to
		// mHandler, which starts the upload. Only 12323 shows a toast on failure. Code 12322 asks
		// for a cropped bitmap on a new thread instead.
		switch (requestCode) {
		case 12321:
			GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode, data, false, new PhotoCallBack() {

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
		case 12322:

			// The crop work runs off the calling thread. The result reaches SubmitPhoto through
			// mHandler rather than being uploaded from this thread directly.
			new Thread() {
				@Override
				public void run() {
					GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode, data, true, new PhotoCallBack() {

						@Override
						public void Success(String path) {
						}

						@Override
						public void Failed(String errormsg) {
							ToastUtil.showToast(getActivity(), " 裁剪图片失败");
						}

						@Override
						public void Crop(Bitmap bitmap) {
							if (bitmap != null) {
								bitmap = ImageUtil.ImageCrop(bitmap);
								// imagePath is replaced with the saved cropped file, so the upload
								// sends the cropped picture and not the original. A null bitmap
								// sends nothing.
								imagePath = CameraUtil.saveMyBitmap(bitmap);
								Message msg = new Message();
								msg.obj = bitmap;
								msg.what = 12322;
								mHandler.sendMessage(msg);
							}

						}
					});
				};

			}.start();
			break;
		case 12323:
			GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode, data, false, new PhotoCallBack() {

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

		default:
			break;
		}

		// The superclass receives every result, including the codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every picked picture ends here. Message what 12322 triggers SubmitPhoto with the current
	 * imagePath, and other messages are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 12322) {
				SubmitPhoto(imagePath);
			}
		}
	};

	/**
	 * Unlocks every editable field, the sex picker and the photo row. The mobile field stays
	 * disabled.
	 */
	private void EnableView() {
		isEdit = true;
		photo_layout.setClickable(true);
		name_Edittext.setEnabled(true);
		code_EditText.setEnabled(true);
		sex_layout.setClickable(true);
		sex_layout.setEnabled(true);
		age_EditText.setEnabled(true);
		like_EditText.setEnabled(true);
		language_EditText.setEnabled(true);
		desc_EditText.setEnabled(true);
		old_team_EditText.setEnabled(true);
		like_team_EditText.setEnabled(true);
	}

	private void UnableView() {
		isEdit = false;
		photo_layout.setClickable(false);
		name_Edittext.setEnabled(false);
		code_EditText.setEnabled(false);
		sex_layout.setClickable(false);
		sex_layout.setEnabled(false);
		age_EditText.setEnabled(false);
		like_EditText.setEnabled(false);
		language_EditText.setEnabled(false);
		desc_EditText.setEnabled(false);
		old_team_EditText.setEnabled(false);
		like_team_EditText.setEnabled(false);
	}

	/**
	 * Hides delete whenever the form is neither being edited nor registering. Otherwise it shows
	 * delete only when the card holder has a local or network path, and hiding it for an empty
	 * card is left to refreshImageView.
	 */
	private void refreshImageViewDelete() {
		if (!isEdit && !isregister) {
			delete_Button.setVisibility(View.INVISIBLE);
		} else {
			if (!(TextUtils.isEmpty(guideCardUrl.getLocationPath()) && TextUtils.isEmpty(guideCardUrl
					.getNetworkPath()))) {
				delete_Button.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Prefers the local file, decoded at 100 by 100. Otherwise it loads the network path, relative
	 * to the server's base, through VolleyManager, and with neither path it shows the default head
	 * drawable.
	 */
	private void refreshHeadImageView() {

		if (headImageUrl != null) {
			if (!TextUtils.isEmpty(headImageUrl.getLocationPath())) {
				head_ImageView.setImageBitmap(CameraUtil.getCompressBitmap(headImageUrl.getLocationPath(), 100, 100));
			} else if (!TextUtils.isEmpty(headImageUrl.getNetworkPath())) {
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/" + headImageUrl.getNetworkPath(),
						head_ImageView, ImageLoaderManager.getInstance().getHeadOptions());
			} else {
				head_ImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon_head));
			}
		} else {
			head_ImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon_head));
		}

	}

	/**
	 * 刷新导游证
	 */
	private void refreshImageView() {
		if (guideCardUrl != null) {

			// The card image accepts taps only while empty, so an existing card must be deleted
			// before another one can be picked. A local file is decoded at 50 by 50.
			upload_ImageView.setOnClickListener(null);

			if (!TextUtils.isEmpty(guideCardUrl.getLocationPath())) {
				upload_ImageView.setImageBitmap(CameraUtil.getCompressBitmap(guideCardUrl.getLocationPath(), 50, 50));
			} else if (!TextUtils.isEmpty(guideCardUrl.getNetworkPath())) {
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/" + guideCardUrl.getNetworkPath(),
						upload_ImageView, ImageLoaderManager.getInstance().getNormalOptions());

			} else {
				upload_ImageView.setOnClickListener(this);
				upload_ImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.btn_upload_image_select));
				delete_Button.setVisibility(View.GONE);
			}
		} else {
			upload_ImageView.setOnClickListener(this);
			upload_ImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_upload_image_select));
			delete_Button.setVisibility(View.GONE);
		}

	}

	/**
	 * The popup is built on first use and shown again while the field still holds it. Dismissals
	 * that null the field force a rebuild. It is shown at the bottom of the first child of the
	 * activity's content view.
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
			// This listener replaces the one set on the root above, so taps on the popup
			// background go to onClick's dialog_root case, which also clears the field.
			root.setOnClickListener(this);
			change_button.setOnClickListener(this);
			delete_button.setOnClickListener(this);
			cancle_button.setOnClickListener(this);
			popupWindow_photo = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow_photo.setBackgroundDrawable(new BitmapDrawable());
			popupWindow_photo.setOutsideTouchable(true);
			popupWindow_photo.setFocusable(true);
			popupWindow_photo.showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content))
					.getChildAt(0), Gravity.BOTTOM, 0, 0);
		} else {
			popupWindow_photo.showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content))
					.getChildAt(0), Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * Posts userID and the file as a multipart upload and parses the JSON reply into
	 * UploadPicResult. The loading dialog opens on start and closes on both outcomes.
	 */
	private void SubmitPhoto(final String imagePath) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userID", uid + "");
		params.addBodyParameter("file", new File(imagePath));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/app/mobile/fileUpload.htm", params,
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
				UploadPicResult picResult = gson.fromJson(responseInfo.result, UploadPicResult.class);
				DismissLoadDialog();
				// Code 0 counts as success. The holder chosen by isupload_head gets both the local
				// file and the returned picture url, so it is drawn from the local file while the
				// url is kept for saving. Any other code redraws the previous state and shows the
				// server's message.
				if (picResult.getCode() == 0) {
					if (isupload_head) {
						headImageUrl.setLocationPath(imagePath);
						headImageUrl.setNetworkPath(picResult.getData().getPicUrl());
						refreshHeadImageView();
					} else {
						guideCardUrl.setLocationPath(imagePath);
						guideCardUrl.setNetworkPath(picResult.getData().getPicUrl());
						refreshImageView();
						refreshImageViewDelete();
					}
				} else {
					if (isupload_head) {
						refreshHeadImageView();
					} else {
						refreshImageView();
					}
					ToastUtil.showToast(getActivity(), picResult.getMsg());
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure leaves the holder unchanged and redraws it, so the previous
				// picture stays visible.
				DismissLoadDialog();
				if (isupload_head) {
					refreshHeadImageView();
				} else {
					refreshImageView();
				}
				ToastUtil.showToast(getActivity(), "上传失败");
			}
		});
	}

	/**
	 * Read when the upload finishes, not when it starts, so it must still describe the picture
	 * being uploaded.
	 */
	private boolean isupload_head = false;

	/**
	 * All nine trimmed fields must be non-empty. Then the head picture and the card picture must
	 * each have a network path, checked in that order. A picture that is only local, because its
	 * upload failed, blocks the save.
	 */
	private void SaveInfo() {
		String name = name_Edittext.getText().toString().trim();
		String code = code_EditText.getText().toString().trim();
		String sex = sex_layout.getText().toString().trim();
		String age = age_EditText.getText().toString().trim();
		String like = like_EditText.getText().toString().trim();
		String language = language_EditText.getText().toString().trim();
		String desc = desc_EditText.getText().toString().trim();
		String old_team = old_team_EditText.getText().toString().trim();
		String like_team = like_team_EditText.getText().toString().trim();

		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(sex)
				&& !TextUtils.isEmpty(age) && !TextUtils.isEmpty(like) && !TextUtils.isEmpty(language)
				&& !TextUtils.isEmpty(desc) && !TextUtils.isEmpty(old_team) && !TextUtils.isEmpty(like_team)) {

			if (TextUtils.isEmpty(headImageUrl.getNetworkPath())) {
				ToastUtil.showToast(getActivity(), "请上传头像");
			} else if (TextUtils.isEmpty(guideCardUrl.getNetworkPath())) {
				ToastUtil.showToast(getActivity(), "请上传导游证照片");
			} else {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", uid + "");
				params.put("realName", name);
				params.put("guideCardNumber", code);
				params.put("sex", sex);
				params.put("age", age);
				params.put("hobby", like);
				params.put("languageServices", language);
				params.put("summary", desc);
				params.put("hisTourType", old_team);
				params.put("wantTourCarType", like_team);
				params.put("logoUrl", headImageUrl.getNetworkPath());
				params.put("guideCardUrl", guideCardUrl.getNetworkPath());

				// The request carries the form values, the uid and both pictures' network paths.
				// onNetworking opens the loading dialog, and onSuccess and onError close it.
				GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(
						"http://203.0.113.10:8080/app/mobile/updateLInfo.htm", UserResult.class, new Listener<UserResult>() {

							@Override
							public void onSuccess(UserResult response, boolean iscache) {
								DismissLoadDialog();
								// A null response only closes the dialog. Code 0 outside
								// registration caches the response JSON under "myself.json" and
								// relocks the form. In registration it leaves through
								// backAllFragment on the login manager's activity.
								if (response != null) {
									if (response.getCode() == 0) {
										if (!isregister) {
											ToastUtil.showToast(getActivity(), "保存成功");
											Gson gson = new Gson();
											ACache.get(getActivity()).put("myself.json", gson.toJson(response));
											
											right_View.setTag("0");
											right_View.setText("编辑");
											UnableView();
											refreshImageViewDelete();
										} else {
											ToastUtil.showToast(getActivity(), "提交成功，等待管理员审核");

											backAllFragment(LoginFragmentManager.getInstance().getM_fragmentActivity());
										}

									} else {
										ToastUtil.showToast(getActivity(), response.getMsg());
									}

								}
							}

							@Override
							public void onError(BririvelError error, boolean iscache) {
								DismissLoadDialog();
								ToastUtil.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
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
							};

						}, params);
				gsonRequest.setCacheExpireTime(TimeUnit.SECONDS, 0);
				gsonRequest.setForceUpdate(true);
				VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
			}

		} else {
			ToastUtil.showToast(getActivity(), "请输入完整信息");
		}
	}

	/**
	 * The tapped index selects the matching entry of the two-item array, and the sex field shows
	 * it as text.
	 */
	private void choiceSex() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("选择您的性别");
		final String[] sex = { "男", "女" };
		builder.setItems(sex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sex_layout.setText(sex[which]);
			}
		});
		builder.show();
	}

	@Override
	public void onSizeChange(boolean isOpen, int w, int h) {
	}

	@Override
	public void onDetach() {
		// Reports this fragment's tag through callOnFinish before the superclass detaches it.
		callOnFinish(TAG, null);
		super.onDetach();
	}
}
