/*
 * Runs a merchant profile form in one of three modes, chosen from fragment arguments:
 * registration, applying to join ("sqjm"), or viewing with an edit toggle. initview finds the
 * widgets and centres an AMap map, then initdata fills the fields from the cached user and sets
 * which controls are editable. A chosen or taken picture comes back through onActivityResult and
 * mHandler and is uploaded by SubmitPhoto. The isupload_head and isimageview flags decide whether
 * the returned server path goes to the head image or to one of four document slots. SaveInfo
 * checks the fields and uploaded paths, then posts them with the lot/lat coordinates, which come
 * from the first location fix or from map taps.
 */
package com.welritra.redwine.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.VisibleRegion;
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
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.photoalbum.CameraUtil;
import com.welritra.redwine.photoalbum.GetPhotoFromAlbum;
import com.welritra.redwine.photoalbum.ImageUtil;
import com.welritra.redwine.photoalbum.PhotoCallBack;
import com.welritra.redwine.shop.activity.NotFindActivity;
import com.welritra.redwine.shop.activity.ScreenManager;
import com.welritra.redwine.shop.activity.ToJoinActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.MSystem;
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

import bririvel.Listener;
import bririvel.BririvelError;

/** 商家资料填写界面 **/
public class InfoFragment extends BaseFragment implements View.OnClickListener,InputMethodRelativeLayout.OnSizeChangedListenner,AMap.OnMapClickListener, AMap.OnMapLongClickListener, AMap.OnCameraChangeListener,LocationSource, AMapLocationListener{
	/**
	 * Used as the fragment tag, as the request-queue tag in SaveInfo, and in callOnFinish on
	 * detach.
	 */
	public static final String TAG = "InfoFragment";
	private LayoutInflater mInflater;
	private RelativeLayout photo_layout; // 头像布局
	private CircleImageView head_ImageView; // 头像
	private TextView right_View; // 右上角

	private InputMethodRelativeLayout root_layout; // 键盘上滑
	private ScrollView scrollView; // scrollview

	private EditText name_Edittext, mobile_EditText, remark_EditText,type_EditText; // 名称,手机,简介,品类
	private TextView manager_EditText;  // 法人
	private EditText address_EditText; // 地址

	private LinearLayout upload_Layout; // 上传图片布局
	private RelativeLayout upload_image_layout_01,upload_image_layout_02,upload_image_layout_03,upload_image_layout_04; //上传图片布局
	private ImageView upload_ImageView01, upload_ImageView02,
			upload_ImageView03, upload_ImageView04; // 上传图片
	private Button delete_Button01, delete_Button02, delete_Button03, delete_Button04; // 删除图片

	private Button submit_Button; // 保存按钮
	private PopupWindow popupWindow_photo; // 图片选择窗口
	private MapView mapView;// 高德地图
	/**
	 * Holds the highlighted marker from the latest map tap; addMarkersToMap replaces it each time.
	 */
	private Marker marker2;// 所在位置marker对象
	private AMap aMap;
	private MarkerOptions markerOption;

	/**
	 * Comes from the arguments and is only written into the mobile field in registration mode.
	 */
	private String phone; // 手机
	// 是否首次填入定位地址
	private Boolean lock = true;
	/**
	 * When true, the top-right button is hidden, the bottom submit button is shown, and delete
	 * buttons stay available as in edit mode.
	 */
	private boolean isregister = false; // 是否注册返回
	/**
	 * Set only by EnableView and UnableView; refreshImageViewDelete reads it to decide whether
	 * delete buttons may appear.
	 */
	private boolean isEdit; // 是否是可编辑状态
	/**
	 * After setstateUpLoad, at most one of these four flags is true; it picks the slot that
	 * SubmitPhoto fills on success. The flags are not reset after an upload.
	 */
	private boolean isimageview01click = false;
	private boolean isimageview02click = false;
	private boolean isimageview03click = false;
	private boolean isimageview04click = false;
	/**
	 * Checked before the four photo flags in SubmitPhoto, so a head upload wins even if a photo
	 * flag is still set from an earlier pick.
	 */
	private boolean isupload_head = false;

	/**
	 * Set by activate and cleared by deactivate; onLocationChanged drops every fix while this is
	 * null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	// 用户信息 
	private int uid; // 用户id
	/**
	 * Only the value "sqjm" matters: it makes the form editable and shows the top-right save
	 * button.
	 */
	private String infotype;
	/**
	 * Defaults to 6 only when arguments exist but lack the key; with no arguments at all it stays
	 * 0. SaveInfo uses it when no cached user exists and to choose what happens after
	 * registration.
	 */
	private int usertype;

	/**
	 * Each slot keeps a local file path for previews and a network path from the server. Only the
	 * network path is validated and submitted. Deleting replaces the whole object with a fresh
	 * empty one.
	 */
	private UpLoadImage headImageUrl=new UpLoadImage(); // 用户头像
	private UpLoadImage image_path01=new UpLoadImage(); // 照片01
	private UpLoadImage image_path02=new UpLoadImage(); // 照片02
	private UpLoadImage image_path03=new UpLoadImage(); // 照片03
	private UpLoadImage image_path04=new UpLoadImage(); // 照片04

	 
	boolean isFirstLoc = true;// 是否首次定位
	private String address;
	/**
	 * Stored as strings because they go straight into the save parameters. They start from MSystem
	 * in initview and are overwritten by the first usable location fix and by every map tap.
	 */
	private String lot = "",lat = ""; //经度、纬度

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the mode flags before any view is built, so initview and initdata can branch on
		// them.
		init(); // 初始化数据
		super.onCreate(savedInstanceState);
	}

	/**
	 * With no arguments every field keeps its default: isregister false, uid 0, usertype 0 and
	 * infotype null. That combination ends up in read-only view mode.
	 */
	private void init() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			infotype = bundle.getString("type");
		}
		if (getArguments() != null) {
			isregister = getArguments().getBoolean("isregister");
			// An empty string instead of null when the key is absent, so setText in registration
			// mode never gets null.
			phone = getArguments().getString("phone", "");
			uid = getArguments().getInt("uid");
			usertype = getArguments().getInt("usertype", 6);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.business_info_layout, container,
				false);
		mapView = (MapView)view.findViewById(R.id.map);
		// The MapView needs each host lifecycle call passed on; onResume, onPause and
		// onDestroyView below pass on the rest.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// aMap is nulled in onDestroyView, so a recreated view fetches the map again and reapplies
		// setUpMap.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

		initview(view);// 初始化组件
		return view;
	}
	
	/**设置一些amap的属性*/
	private void setUpMap() {
		// 定位样式
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)); // 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		// Alpha 100 of 255 gives a semi-transparent blue fill for the accuracy circle.
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this fragment as the LocationSource means that enabling the my-location
		// layer below makes the map call activate, which starts the location client.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器
		aMap.setOnMapLongClickListener(this);// 对amap添加长按地图事件监听器
		aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器
	}

	/**
	 * Must run after aMap is set up, because it moves the camera, and it ends with initdata, which
	 * writes into the views found here.
	 */
	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);

		right_View = (TextView) view.findViewById(R.id.right_btn);
		// The tag drives the top-right button in onClick: "1" means the next tap saves, "0" means
		// it switches to editing. A successful save sets it back to "0".
		if (isregister) { // 在注册时，右上角按钮不显示
			right_View.setVisibility(View.GONE);
		} else {
			if ("sqjm".equals(infotype)) {   //是从申请联盟上过来的，右上角显示保存按钮
				right_View.setVisibility(View.VISIBLE);
				right_View.setTag("1");
				right_View.setText("保存");
				right_View.setTag("1");
			} else {
				right_View.setVisibility(View.GONE);
			}
		}
		right_View.setOnClickListener(this);

		((TextView) view.findViewById(R.id.title_text)).setText("资料填写");
		
		// Concatenating with an empty string turns the stored doubles into text, so SaveInfo has
		// coordinates to send even without a location fix or a tap.
		lat = MSystem.USERLAT+"";
		lot = MSystem.USERLON+"";

		root_layout = (InputMethodRelativeLayout) view.findViewById(R.id.root);
		root_layout.setOnSizeChangedListenner(this);

		scrollView = (ScrollView) view.findViewById(R.id.login_scrollview);

		head_ImageView = (CircleImageView) view.findViewById(R.id.head_imageview); // 头像
		photo_layout = (RelativeLayout) view.findViewById(R.id.photo_layout); // 头像布局
		name_Edittext = (EditText) view.findViewById(R.id.name_Edittext); // 名称
		address_EditText = (EditText) view.findViewById(R.id.address_EditText); // 地址
		mobile_EditText = (EditText) view.findViewById(R.id.mobile_EditText); // 手机
		// EnableView never touches this field, so the phone number is shown but can never be
		// edited.
		mobile_EditText.setEnabled(false);
		manager_EditText = (TextView) view.findViewById(R.id.manager_EditText); // 法人
		type_EditText = (EditText) view.findViewById(R.id.type_EditText); // 主要品类
		// Hidden, yet SaveInfo still requires it to be non-empty. Its only value is the fixed text
		// initdata writes when a cached user exists.
		type_EditText.setVisibility(View.GONE);
		remark_EditText = (EditText) view.findViewById(R.id.remark_EditText); // 简介

		upload_Layout = (LinearLayout) view.findViewById(R.id.upload_layout); // 上传布局
		
		upload_image_layout_01 = (RelativeLayout) view.findViewById(R.id.upload_image_layout_01);
		upload_image_layout_02 = (RelativeLayout) view.findViewById(R.id.upload_image_layout_02);
		upload_image_layout_03 = (RelativeLayout) view.findViewById(R.id.upload_image_layout_03);
		upload_image_layout_04 = (RelativeLayout) view.findViewById(R.id.upload_image_layout_04);
		upload_ImageView01 = (ImageView) view.findViewById(R.id.upload_image_01); // 图片
		upload_ImageView02 = (ImageView) view.findViewById(R.id.upload_image_02); // 图片
		upload_ImageView03 = (ImageView) view.findViewById(R.id.upload_image_03); // 图片
		upload_ImageView04 = (ImageView) view.findViewById(R.id.upload_image_04); // 图片
		delete_Button01 = (Button) view.findViewById(R.id.delete_button01); // 删除按钮
		delete_Button02 = (Button) view.findViewById(R.id.delete_button02); // 删除按钮
		delete_Button03 = (Button) view.findViewById(R.id.delete_button03); // 删除按钮
		delete_Button04 = (Button) view.findViewById(R.id.delete_button04); // 删除按钮
		
		// Every listener routes to onClick. refreshImageView later takes the listener away from
		// any image slot that holds a picture, so a filled slot can only be cleared with its
		// delete button.
		photo_layout.setOnClickListener(this);
		upload_ImageView01.setOnClickListener(this);
		upload_ImageView02.setOnClickListener(this);
		upload_ImageView03.setOnClickListener(this);
		upload_ImageView04.setOnClickListener(this);
		delete_Button01.setOnClickListener(this);
		delete_Button02.setOnClickListener(this);
		delete_Button03.setOnClickListener(this);
		delete_Button04.setOnClickListener(this);
		submit_Button = (Button) view.findViewById(R.id.submit_button); // 保存信息
		submit_Button.setOnClickListener(this);
		mapView.setOnClickListener(this);

		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(MSystem.USERLAT,MSystem.USERLON)));

		// Returning false leaves each touch unconsumed, so the map still gets its pan and zoom
		// gestures.
		final View mapView_child = mapView.getChildAt(0);
		mapView_child.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return false;
			}
		});
		// Any touch on the scroll area hides the keyboard; returning false lets the scroll itself
		// carry on.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				close_key();
				return false;
			}
		});
		
		mapView.getChildAt(0);
		mapView_child.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return false;
			}
		});
		
		initdata(); // 初始化数据
	}

	/**
	 * Fills the form from Utils.getUser(). A cached user's id replaces the uid argument, so
	 * uploads and saves use the cached id.
	 */
	private void initdata() {
		UserData userData = Utils.getUser();
		if (userData != null) {
			uid = userData.getId(); // 用户id

			// The head path is copied even if empty, while the four document paths are only copied
			// when non-empty, so empty slots keep their blank UpLoadImage.
			headImageUrl.setNetworkPath(userData.getLogoUrl()); // 头像
			name_Edittext.setText(userData.getRealName()); // 名称
			if (!TextUtils.isEmpty(userData.getBusLicenseUrl())) {
				image_path01.setNetworkPath(userData.getBusLicenseUrl()); // 营业执照
			}
			if (!TextUtils.isEmpty(userData.getRegistCertificateUrl())) {
				image_path02.setNetworkPath(userData.getRegistCertificateUrl()); // 税务登记表
			}
			if (!TextUtils.isEmpty(userData.getBusinessPlaceUrl())) {
				image_path03.setNetworkPath(userData.getBusinessPlaceUrl()); // 应用场所
			}
			if (!TextUtils.isEmpty(userData.getCommitAgreeUrl())) {
				image_path04.setNetworkPath(userData.getCommitAgreeUrl()); // 诚信承诺协议
			}
			// This first refresh draws the images before editability is known; the refresh calls
			// at the end run again once isEdit is settled.
			refreshImageView(); // 刷新图片

			name_Edittext.setText(userData.getRealName());  // 名称
			address_EditText.setText(userData.getShopAddress());  // 地址
			mobile_EditText.setText(userData.getUserName());		  // 电话
			manager_EditText.setText(userData.getChief());    // 法人
			type_EditText.setText("普通红酒");   // 主要 品类
			remark_EditText.setText(userData.getRemark());    // 简介
			// Tour user types 2 and 3 only need the fourth document. The other three slots are
			// hidden, and slot 4 gets wrap_content with weight 0 so it no longer stretches to
			// share the row.
			if(userData.getTourUserType()==2||userData.getTourUserType()==3) // 只需上传诚信承诺协议
			{
				upload_image_layout_01.setVisibility(View.GONE);
				upload_image_layout_02.setVisibility(View.GONE);
				upload_image_layout_03.setVisibility(View.GONE);
				LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0);
				upload_image_layout_04.setLayoutParams(parmas);
			}
		}
		// Registration and "sqjm" both make the form editable, but only registration shows the
		// bottom submit button. "sqjm" saves through the top-right button instead; any other mode
		// is read-only.
		if (isregister) { // 注册
			EnableView(); // 控件可编辑
			mobile_EditText.setText(phone); // 电话号码
			submit_Button.setVisibility(View.VISIBLE); // 保存按钮
		} else {
			if ("sqjm".equals(infotype)) { // 申请联盟
				EnableView(); // 控件可编辑
			} else { // 查看信息
				UnableView(); // 控件不可编辑
			}
			submit_Button.setVisibility(View.GONE); // 保存按钮
		}
		// These calls come after EnableView or UnableView because refreshImageViewDelete depends
		// on isEdit.
		refreshHeadImageView(); // 刷新头像布局
		refreshImageView(); // 刷新图片布局
		refreshImageViewDelete(); // 刷新删除按钮布局
	}

	@Override
	public void onClick(View v) {
		click_return();
		switch (v.getId()) {
		case R.id.left_btn: // 返回按钮
			backFragment();// 关闭当前界面
			break;
		case R.id.submit_button: // 提交数据
			SaveInfo(); // 保存用户信息
			break;
		case R.id.photo_layout: // 头像布局
			close_key(); // 关闭键盘，
			// Only the head flag is set here; the photo flags are left as they are, and
			// SubmitPhoto checks the head flag first.
			isupload_head = true;
			showPopupWindow_photo(); // 显示图片窗口
			break;
		case R.id.upload_image_01: // 上传照片1
			isupload_head = false;
			// The slot flag must be set before the popup opens, because the upload result is
			// routed by whichever flag is true when it returns.
			setstateUpLoad(1);
			showPopupWindow_photo(); // 显示图片窗口
			break;
		case R.id.delete_button01: // 删除照片1
			// Only the local state is cleared. The server keeps the old URL until SaveInfo sends
			// an empty busLicenseUrl. refreshImageView then shows the placeholder, restores the
			// click listener and hides the delete button.
			image_path01 = new UpLoadImage(); // 删除照片1
			refreshImageView(); // 刷新图片
			break;
		case R.id.upload_image_02: // 上传照片2
			isupload_head = false;
			setstateUpLoad(2);
			showPopupWindow_photo(); // 显示图片窗口
			break;
		case R.id.delete_button02: // 删除照片2
			image_path02 = new UpLoadImage(); // 删除照片2
			refreshImageView(); // 刷新图片
			break;
		case R.id.upload_image_03: // 上传照片3
			isupload_head = false;
			setstateUpLoad(3);
			showPopupWindow_photo(); // 显示图片窗口
			break;
		case R.id.delete_button03: // 删除照片3
			image_path03 = new UpLoadImage(); // 删除照片3
			refreshImageView(); // 刷新图片
			break;
		case R.id.upload_image_04: // 上传照片4
			isupload_head = false;
			setstateUpLoad(4);
			showPopupWindow_photo(); // 显示图片窗口
			break;
		case R.id.delete_button04: // 删除照片4
			image_path04 = new UpLoadImage(); // 删除照片4
			refreshImageView(); // 刷新图片
			break;
		case R.id.right_btn: // 编辑按钮
			// In view mode the first tap only makes the form editable and shows the delete
			// buttons; a second tap with tag "1" saves.
			if (right_View.getTag().equals("0")) {
				right_View.setTag("1");
				right_View.setText("保存");
				EnableView(); // 控件可编辑
				refreshImageViewDelete(); // 刷新删除按钮显示
			} else if (right_View.getTag().equals("1")) {
				SaveInfo(); // 保存信息
			}
			break;
		// The backdrop and the cancel button both close the popup. Setting the field to null makes
		// showPopupWindow_photo inflate a fresh window next time.
		case R.id.dialog_root:
		case R.id.cancle_button:
			close_key(); // 关闭键盘
			if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
				popupWindow_photo.dismiss();
				popupWindow_photo = null;
			}
			break;
		case R.id.take_photo_button: // 拍照按钮
			// Request code 12323 comes back to onActivityResult as a camera result.
			popupWindow_photo.dismiss();
			popupWindow_photo = null;
			GetPhotoFromAlbum.ChooseWay(this, 12323);
			break;
		case R.id.choose_album_button: // 选择相册
			// Request code 12321 comes back to onActivityResult as an album result.
			GetPhotoFromAlbum.ChooseWay(this, 12321);
			popupWindow_photo.dismiss();
			popupWindow_photo = null;
			break;
		default:
			break;
		}
	}

	@Override
	/**返回图片*/
	public void onActivityResult(final int requestCode, int resultCode,final Intent data) {
		// Album (12321) and camera (12323) results store the picked path in imagePath and send
		// message 12322 to mHandler, which starts the upload. The crop branch (12322) does the
		// same after cropping on a worker thread. resultCode is not checked before the data is
		// handed on.
		switch (requestCode) {
		case 12321:// 相册选择图片
			GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode, data,false, new PhotoCallBack() {
				@Override
				public void Success(String picPath) {
					// imagePath is written before the message is sent, so the handler reads this
					// path rather than an older one.
					imagePath = picPath;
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
		case 12322:// 裁剪
			// GetPhoto with the crop flag runs on a new thread. The cropped bitmap is saved to a
			// file there, and the upload is handed back to mHandler.
			new Thread() {
				@SuppressWarnings("static-access")
				@Override
				public void run() {
					GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode,data, true, new PhotoCallBack() {
								@Override
								public void Success(String picpath) {

								}

								@Override
								public void Failed(String errormsg) {
									ToastUtil.showToast(getActivity(), " 裁剪图片失败");
								}

								@Override
								public void Crop(Bitmap bitmap) {
									if (bitmap != null) {
										// 按照弹窗比例裁剪
										bitmap = ImageUtil.ImageCrop(bitmap);
										imagePath = CameraUtil.saveMyBitmap(bitmap); // 保存裁剪完后的图片路径
										Message msg = new Message();
										msg.obj = bitmap;
										msg.what = 12322;
										mHandler.sendMessage(msg);
									}
								}
							});
				}
			}.start();
			break;
		case 12323:// 拍照选择图片
			GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode, data,
					false, new PhotoCallBack() {
						@Override
						public void Success(String picpath) {
							imagePath = picpath;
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
		// The parent class is called after the request code has been handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared between the photo callbacks, which may run on the crop thread, and mHandler, which
	 * reads it when message 12322 arrives.
	 */
	private String imagePath;

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the fragment.
	 * SubmitPhoto and the view updates in its callbacks therefore start from there even when the
	 * crop thread sent the message. Only what == 12322 is handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 12322) {
				setUploadPath(imagePath);
			}
		}
	};

	/** 控件可编辑 */
	private void EnableView() {
		// Delete-button visibility is not changed here; callers that need it call
		// refreshImageViewDelete afterwards.
		isEdit = true;
		photo_layout.setClickable(true); // 头像布局
		name_Edittext.setEnabled(true); // 名称
		address_EditText.setEnabled(true); // 地址
		manager_EditText.setEnabled(true); // 法人
		type_EditText.setEnabled(true); // 品类
		remark_EditText.setEnabled(true); // 简介
		upload_ImageView01.setClickable(true); // 上传照片1
		upload_ImageView02.setClickable(true); // 上传照片2
		upload_ImageView03.setClickable(true); // 上传照片3
		upload_ImageView04.setClickable(true); // 上传照片4
	}

	/** 控件不可编辑 */
	private void UnableView() {
		// The delete buttons stay as they are until refreshImageViewDelete runs, as it does after
		// a successful save.
		isEdit = false;
		photo_layout.setClickable(false); // 头像布局
		name_Edittext.setEnabled(false); // 名称
		address_EditText.setEnabled(false); // 地址
		manager_EditText.setEnabled(false); // 法人
		type_EditText.setEnabled(false); // 品类
		remark_EditText.setEnabled(false); // 简介
		upload_ImageView01.setClickable(false); // 上传照片1
		upload_ImageView02.setClickable(false); // 上传照片2
		upload_ImageView03.setClickable(false); // 上传照片3
		upload_ImageView04.setClickable(false); // 上传照片4
	}

	/**设置删除按钮是否可见*/
	private void refreshImageViewDelete() {
		// In edit or registration mode this only turns buttons on for filled slots and never hides
		// one; refreshImageView hides the button of an empty slot. Outside edit mode all four
		// become INVISIBLE, which keeps their layout space, unlike GONE.
		if (isEdit || isregister) { // 可编辑状态,
			// 判断是否显示删除按钮1
			if (!TextUtils.isEmpty(image_path01.getLocationPath()) || !TextUtils.isEmpty(image_path01.getNetworkPath())) {
				delete_Button01.setVisibility(View.VISIBLE);
			}
			// 判断是否显示删除按钮2
			if (!TextUtils.isEmpty(image_path02.getLocationPath()) || !TextUtils.isEmpty(image_path02.getNetworkPath())) {
				delete_Button02.setVisibility(View.VISIBLE);
			}
			// 判断是否显示删除按钮3
			if (!TextUtils.isEmpty(image_path03.getLocationPath()) ||!TextUtils.isEmpty(image_path03.getNetworkPath())) {
				delete_Button03.setVisibility(View.VISIBLE);
			}
			// 判断是否显示删除按钮4
			if (!TextUtils.isEmpty(image_path04.getLocationPath()) ||!TextUtils.isEmpty(image_path04.getNetworkPath())) {
				delete_Button04.setVisibility(View.VISIBLE);
			}
		} else {
			delete_Button01.setVisibility(View.INVISIBLE);
			delete_Button02.setVisibility(View.INVISIBLE);
			delete_Button03.setVisibility(View.INVISIBLE);
			delete_Button04.setVisibility(View.INVISIBLE);
		}
	}

	/** 刷新头像布局 */
	private void refreshHeadImageView() {
		// A local file wins over a network path, and the default icon is the fallback. Right after
		// an upload both paths are set, so the local file is shown.
		if (headImageUrl != null) {																														// 本地路径显示
			if (!TextUtils.isEmpty(headImageUrl.getLocationPath())) {
				head_ImageView.setImageBitmap(CameraUtil.getCompressBitmap(headImageUrl.getLocationPath(), 100, 100));
			} else if (!TextUtils.isEmpty(headImageUrl.getNetworkPath())) { // 网络图片头像显示
				// Server paths are stored relative, so the server base is prefixed before loading
				// through VolleyManager.
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/"+headImageUrl.getNetworkPath(),head_ImageView,ImageLoaderManager.getInstance()
								.getHeadOptions());
			} else { // 默认头像显示
				head_ImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon_head));
			}
		} else { // 默认头像显示
			head_ImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon_head));
		}
	}

	/** 刷新图片布局 */
	private void refreshImageView() {
		// 上传图片1显示
		if (image_path01 != null) {
			// The slot's click listener is taken away first and only put back in the empty branch,
			// so tapping a filled image does nothing.
			upload_ImageView01.setOnClickListener(null);
			if (!TextUtils.isEmpty(image_path01.getLocationPath())) {
				// Local previews are decoded small through CameraUtil, 50 by 50 here against 100
				// by 100 for the head image.
				upload_ImageView01.setImageBitmap(CameraUtil.getCompressBitmap(image_path01.getLocationPath(), 50, 50));
			} else if (!TextUtils.isEmpty(image_path01.getNetworkPath())) {
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/"+image_path01.getNetworkPath(), upload_ImageView01,ImageLoaderManager.getInstance().getNormalOptions());
			} else {
				upload_ImageView01.setOnClickListener(this);
				upload_ImageView01.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.btn_upload_image_select));
				delete_Button01.setVisibility(View.GONE);
			}
		} else {
			upload_ImageView01.setOnClickListener(this);
			upload_ImageView01.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.btn_upload_image_select));
			delete_Button01.setVisibility(View.GONE);
		}
		// 上传图片2显示
		if (image_path02 != null) {
			upload_ImageView02.setOnClickListener(null);
			if (!TextUtils.isEmpty(image_path02.getLocationPath())) {
				upload_ImageView02.setImageBitmap(CameraUtil.getCompressBitmap(image_path02.getLocationPath(), 50, 50));
			} else if (!TextUtils.isEmpty(image_path02.getNetworkPath())) {
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/"+image_path02.getNetworkPath(), upload_ImageView02,ImageLoaderManager.getInstance().getNormalOptions());
			} else {
				upload_ImageView02.setOnClickListener(this);
				upload_ImageView02.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_upload_image_select));
				delete_Button02.setVisibility(View.GONE);
			}
		} else {
			upload_ImageView02.setOnClickListener(this);
			upload_ImageView02.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_upload_image_select));
			delete_Button02.setVisibility(View.GONE);
		}
		// 上传图片3显示
		if (image_path03 != null) {
			upload_ImageView03.setOnClickListener(null);
			if (!TextUtils.isEmpty(image_path03.getLocationPath())) {
				upload_ImageView03.setImageBitmap(CameraUtil.getCompressBitmap(image_path03.getLocationPath(), 50, 50));
			} else if (!TextUtils.isEmpty(image_path03.getNetworkPath())) {
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/"+image_path03.getNetworkPath(), upload_ImageView03,ImageLoaderManager.getInstance().getNormalOptions());
			} else {
				upload_ImageView03.setOnClickListener(this);
				upload_ImageView03.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.btn_upload_image_select));
				delete_Button03.setVisibility(View.GONE);
			}
		} else {
			upload_ImageView03.setOnClickListener(this);
			upload_ImageView03.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.btn_upload_image_select));
			delete_Button03.setVisibility(View.GONE);
		}
		// 上传图片4显示
		if (image_path04 != null) {
			upload_ImageView04.setOnClickListener(null);
			if (!TextUtils.isEmpty(image_path04.getLocationPath())) {
				upload_ImageView04.setImageBitmap(CameraUtil.getCompressBitmap(image_path04.getLocationPath(),50, 50));
			} else if (!TextUtils.isEmpty(image_path04.getNetworkPath())) {
				VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/"+image_path04.getNetworkPath(), upload_ImageView04,ImageLoaderManager.getInstance().getNormalOptions());
			} else {
				upload_ImageView04.setOnClickListener(this);
				upload_ImageView04.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.btn_upload_image_select));
				delete_Button04.setVisibility(View.GONE);
			}
		} else {
			upload_ImageView04.setOnClickListener(this);
			upload_ImageView04.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.btn_upload_image_select));
			delete_Button04.setVisibility(View.GONE);
		}

	}

	/** 设置上传的状态标记 */
	private void setstateUpLoad(int i) {
		// All four flags are cleared first so only one slot is marked. An argument outside 1 to 4
		// leaves all of them false, and a successful photo upload is then stored nowhere.
		isimageview01click = false;
		isimageview02click = false;
		isimageview03click = false;
		isimageview04click = false;
		switch (i) {
		case 1:
			isimageview01click = true;
			break;
		case 2:
			isimageview02click = true;
			break;
		case 3:
			isimageview03click = true;
			break;
		case 4:
			isimageview04click = true;
			break;
		}
	}

	/** 设置上传路径 */
	private void setUploadPath(String imageString) {
		SubmitPhoto(imageString); // 上传图片
	}

	/**
	 * 显示图片选择窗口
	 */
	public void showPopupWindow_photo() {
		// The popup is created on first use and reused until a cancel, backdrop or choice button
		// sets the field to null.
		if (popupWindow_photo == null) {
			View pop_view = mInflater.inflate(R.layout.dialog_photo, null);
			RelativeLayout root=(RelativeLayout)pop_view.findViewById(R.id.dialog_root);
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow_photo.dismiss();
				}
			});
			Button change_button = (Button) pop_view.findViewById(R.id.take_photo_button);
			Button delete_button = (Button) pop_view.findViewById(R.id.choose_album_button);
			Button cancle_button = (Button) pop_view.findViewById(R.id.cancle_button);
			// This replaces the anonymous backdrop listener set just above, so backdrop taps go
			// through onClick, which dismisses the popup and nulls the field.
			root.setOnClickListener(this);
			change_button.setOnClickListener(this);
			delete_button.setOnClickListener(this);
			cancle_button.setOnClickListener(this);

			popupWindow_photo = new PopupWindow(pop_view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set because outside touches only dismiss a PopupWindow when
			// it has a background.
			popupWindow_photo.setBackgroundDrawable(new BitmapDrawable());
			popupWindow_photo.setOutsideTouchable(true);
            //设置点击popupwindow外让其消失
            popupWindow_photo.setFocusable(true);
			// Anchored to the first child of the activity content view and pinned to the bottom
			// edge at full width.
			popupWindow_photo .showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0),Gravity.BOTTOM, 0, 0);
		} else {
			popupWindow_photo .showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0),Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**回传图片到服务器*/
	private void SubmitPhoto(final String imagePath) {
		// Sends a multipart POST through xUtils HttpUtils with the user id and the image file. The
		// loading dialog opens in onStart and closes in both outcome callbacks.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userID", new StringBuilder(String.valueOf(uid)).toString()); // 用户id
		params.addBodyParameter("file", new File(imagePath));  // 文件
		HttpUtils http = new HttpUtils();
		// 执行请求
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/app/mobile/fileUpload.htm", params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				ShowLoadDialog("正在上传...");
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson=new Gson();
                UploadPicResult picResult=gson.fromJson(responseInfo.result, UploadPicResult.class);
                DismissLoadDialog();
                // Code 0 means success. The slot keeps the local path for previews and the
                // returned picUrl for submitting. picResult is used without a null check, so a
                // body that Gson cannot map ends in an exception here.
                if(picResult.getCode()==0)
                {
    				if (isupload_head) // 更新头像
    				{
    					headImageUrl.setLocationPath(imagePath); // 路径
    					headImageUrl.setNetworkPath(picResult.getData().getPicUrl()); // 服务器返回的路径
    					refreshHeadImageView(); // 刷新头像
    				} else { // 上传图片
    					// These are independent ifs, but setstateUpLoad leaves at most one flag
    					// true, so at most one slot changes.
    					if (isimageview01click) { // 图片1
    						image_path01.setLocationPath(imagePath); // 路径
    						image_path01.setNetworkPath(picResult.getData().getPicUrl());
    					}
    					if (isimageview02click) { // 图片2
    						image_path02.setLocationPath(imagePath); // 路径
    						image_path02.setNetworkPath(picResult.getData().getPicUrl());
    					}
    					if (isimageview03click) { // 图片3
    						image_path03.setLocationPath(imagePath); // 路径
    						image_path03.setNetworkPath(picResult.getData().getPicUrl());
    					}
    					if (isimageview04click) { // 图片4
    						image_path04.setLocationPath(imagePath); // 路径
    						image_path04.setNetworkPath(picResult.getData().getPicUrl());
    					}
    					refreshImageView(); // 刷新图片
    					refreshImageViewDelete(); // 刷新删除按钮
    				}
                }
                else
                {
	                // On a non-zero code the slot's old data is left untouched. The refresh only
	                // redraws what was there before, and the toast shows the server's message.
	                if (isupload_head) // 更新头像
	    				refreshHeadImageView(); // 保留原头像
	    			else if (isimageview01click) // 图片1
	    				refreshImageView(); // 保留原图片1
	    			else if (isimageview02click) // 图片2
	    				refreshImageView(); // 保留原图片2
	    			else if (isimageview03click) // 图片3
	    				refreshImageView(); // 保留原图片3
	    			else if (isimageview04click) // 图片4
	    				refreshImageView(); // 保留原图片4
	    			ToastUtil.showToast(getActivity(), picResult.getMsg());
                }
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure is handled like a rejected upload, except that the toast
				// text is fixed.
				DismissLoadDialog();
				if (isupload_head) // 更新头像
    				refreshHeadImageView(); // 保留原头像
    			else if (isimageview01click) // 图片1
    				refreshImageView(); // 保留原图片1
    			else if (isimageview02click) // 图片2
    				refreshImageView(); // 保留原图片2
    			else if (isimageview03click) // 图片3
    				refreshImageView(); // 保留原图片3
    			else if (isimageview04click) // 图片4
    				refreshImageView(); // 保留原图片4
    			ToastUtil.showToast(getActivity(), "上传失败");
			}
		});
	}
	
	/** 保存用户信息 */
	private void SaveInfo() {
		// Checks run in order and the first failure shows a toast and stops: text fields, the head
		// image, the three documents (unless the type is 2 or 3), then the agreement. Example: a
		// type 2 user with a head image and an agreement, but slots 1 to 3 empty, passes every
		// check and sends "" for those three URLs.
		String name, address, mobile,manager,type,remark; // 名称,地址,手机号,法人,品类,简介
		name = name_Edittext.getText().toString().trim();
		address = address_EditText.getText().toString().trim();
		mobile = mobile_EditText.getText().toString().trim();
		manager = manager_EditText.getText().toString().trim();
		type = type_EditText.getText().toString().trim();
		remark = remark_EditText.getText().toString().trim();

		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address) ||  TextUtils.isEmpty(manager) || TextUtils.isEmpty(type) || TextUtils.isEmpty(remark))
			ToastUtil.showToast(getActivity(), "请输入完整信息");
		else {
			if (TextUtils.isEmpty(headImageUrl.getNetworkPath())) { // 是否上传头像
				ToastUtil.showToast(getActivity(), "请上传头像");
			} else {
				// The cached user's tour type takes priority; the usertype argument is only used
				// when no user is cached.
				int muserType = 0;
				UserData userData = Utils.getUser();
				if (userData != null) {
					muserType = userData.getTourUserType();
				} else {
					muserType = usertype;
				}
				// Only the network path counts. A slot that has a local preview but whose upload
				// failed still fails this check.
				if(muserType!=2&&muserType!=3) // 类型2、3无需上传前三张图片
				{
					if (TextUtils.isEmpty(image_path01.getNetworkPath())) { // 是否上传营业执照
						ToastUtil.showToast(getActivity(), "请上传营业执照");
						return;
					}
					if (TextUtils.isEmpty(image_path02.getNetworkPath())) { // 是否上传税务登记表
						ToastUtil.showToast(getActivity(), "请上传税务登记表");
						return;
					}
					if (TextUtils.isEmpty(image_path03.getNetworkPath())) { // 是否上传应用场所
						ToastUtil.showToast(getActivity(), "请上传应用场所");
						return;
					}
				}

				if (TextUtils.isEmpty(image_path04.getNetworkPath())) { // 是否上传店铺诚信承诺
					ToastUtil.showToast(getActivity(), "请上传店铺诚信承诺协议");
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", new StringBuilder(String.valueOf(uid)).toString());
					params.put("realName", name);
					params.put("shopAddress", address);
					params.put("chief", manager);
					params.put("shopType", type);
					params.put("remark", remark);
					params.put("longitude", lot);
					params.put("latitude", lat);
					// Sent as a fixed value on every save, whatever the mode.
					params.put("apply", "apply");
					
					params.put("logoUrl", headImageUrl.getNetworkPath());
					
					params.put("mobile", mobile);
					// TextUtils.isEmpty also treats null as empty, so every URL parameter is a
					// string and never null.
					params.put("busLicenseUrl", TextUtils .isEmpty(image_path01.getNetworkPath()) ? "" : image_path01.getNetworkPath());
					params.put("registCertificateUrl", TextUtils .isEmpty(image_path02.getNetworkPath()) ? "" : image_path02.getNetworkPath());
					params.put("businessPlaceUrl", TextUtils .isEmpty(image_path03.getNetworkPath()) ? "" : image_path03.getNetworkPath());
					params.put("commitAgreeUrl", TextUtils .isEmpty(image_path04.getNetworkPath()) ? "" : image_path04.getNetworkPath());
					// A GsonRequest posts the map to the update endpoint and parses the reply into
					// UserResult; the callbacks below close the loading dialog and branch on the
					// mode.
					GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>("http://203.0.113.10:8080/app/mobile/updateCInfo.htm",
							UserResult.class, new Listener<UserResult>() {
								@Override
								public void onSuccess(UserResult response,boolean iscache) {
									DismissLoadDialog();
									if (response != null) {
										if (response.getCode() == 0) {
											// When not registering, the reply is cached as
											// "myself.json" and the form switches back to
											// read-only, with the button tag set to "0".
											if (!isregister) {
												ToastUtil.showToast(getActivity(), "保存成功");
												
												Gson gson = new Gson();
												// 缓存用户数据
												ACache.get(getActivity()).put(
														"myself.json",
														gson.toJson(response));
												
												right_View.setTag("0");
												right_View.setText("编辑");
												UnableView(); // 控件不可编辑
												refreshImageViewDelete(); // 图片不可删除
											} else {
												// After registering with usertype 6 every fragment
												// under the login manager is closed. Any other type
												// caches the reply, opens MainActivity and pops only
												// this fragment.
												if(usertype==6){
													ToastUtil.showToast(getActivity(), "提交成功，等待管理员审核");
													backAllFragment(LoginFragmentManager.getInstance().getM_fragmentActivity());
												}
												else
												{
													Gson gson = new Gson();
													// 缓存用户数据
													ACache.get(getActivity()).put(
															"myself.json",
															gson.toJson(response));
													
													ToastUtil.showToast(getActivity(), "提交成功，等待管理员审核");
													Intent intent=new Intent(getActivity(),MainActivity.class);
													startActivity(intent);
													backFragment();
												}
											}
											
											// After a save that came from "sqjm", the top-right
											// button is hidden and every activity except the three
											// listed is popped.
											if ("sqjm".equals(infotype)) { //是从申请联盟上过来的，隐藏掉右上角的按钮
												right_View.setVisibility(View.GONE);
												ScreenManager
														.getScreenManager()
														.popAllActivityExceptOne(
																																LoginActivity.class,
																																ToJoinActivity.class,
																																NotFindActivity.class);
											}
										}
										else ToastUtil.showToast(getActivity(),response.getMsg());
									}
								}

								@Override
								public void onError(BririvelError error,boolean iscache) {
									// VolleyErrorHelper turns the error into a readable message
									// before the parent handler runs.
									DismissLoadDialog();
									ToastUtil.showToast(getActivity(),VolleyErrorHelper.getMessage(error,getActivity()));
									super.onError(error, iscache);
								}

								@Override
								public void onCancel() {
									super.onCancel();
								}

								@Override
								public void onNetworking(boolean ishavecache) {
									// The loading dialog opens here, when the request goes to the
									// network, and closes in onSuccess or onError.
									ShowLoadDialog("正在保存，请稍后...");
									super.onNetworking(ishavecache);
								}
							}, params);
					gsonRequest.setForceUpdate(true);
					// The request is queued under TAG.
					VolleyManager.getInstance().addToRequestQueue(gsonRequest,
							TAG);
				}
			}
		}
	}
	@Override
	public void onDetach() {
		callOnFinish(TAG,null);
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// deactivate runs first so the location client stops before the map is destroyed. Nulling
		// aMap makes onCreateView rebuild the map setup.
		deactivate();
		mapView.onDestroy();
		aMap = null;
		super.onDestroyView();
	}
	@Override
	public void onSizeChange(boolean paramBoolean, int w, int h) 
	{
			
	}

	@Override
	public void onMapClick(LatLng latlng) { // 地图单击
		addMarkersToMap(latlng); // 在单击的地图上添加Marker标记
		lot = latlng.longitude + ""; // 经度
		lat = latlng.latitude + ""; // 纬度
	}

	@Override
	public void onMapLongClick(LatLng latlng) { // 地图长按
		addMarkersToMap(latlng); // 在长按的地图上添加Marker标记
		lot = latlng.longitude + ""; // 经度
		lat = latlng.latitude + ""; // 纬度
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
	}

	/**
	 * 添加Marker标记
	 * 
	 * @param latLng
	 */
	private void addMarkersToMap(LatLng latLng) {
		// clear removes every marker and overlay, so only the markers from the latest tap remain.
		// Two are added at the same point: this highlighted one, rotated 90 degrees, and the azure
		// one from drawMarkers.
		aMap.clear();
		markerOption = new MarkerOptions();
		markerOption.position(latLng); // 标记位置
		markerOption.title("所在位置").snippet("所在位置");// 标记
		markerOption.draggable(true);// 标记是否可拖动
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_other_highlight));
		marker2 = aMap.addMarker(markerOption);
		marker2.showInfoWindow();// 设置默认显示一个marker信息窗口

		marker2.setRotateAngle(90);
		drawMarkers(latLng); // 绘制marker
	}

	// 绘制店铺位置Marker
	public void drawMarkers(LatLng latLng) {
		// Adds a marker without clearing first, so calling it on its own stacks markers on the
		// map.
		Marker mMarker = aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.title("店铺位置")// 标记
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).draggable(true));
		mMarker.showInfoWindow();// 设置默认显示一个marker信息窗口
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Fixes that arrive before activate or after deactivate are dropped because mListener is
		// null.
		if (mListener != null && aMapLocation != null) {
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
				address=aMapLocation.getAddress();
				// 设置默认显示的位置
				if (lock && TextUtils.isEmpty(address_EditText.getText())) {
					lock = false;
					address_EditText.setText(address);
					lot = aMapLocation.getLongitude() + ""; // 经度
					lat = aMapLocation.getLatitude() + ""; // 纬度
	
				}
				// Passing the fix to the map's listener moves the my-location dot, even when the
				// form is not updated.
				mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

			} else {

				// Failures are only logged with the library's error code and text; the form keeps
				// its previous coordinates.
				String errText = "定位失败," + aMapLocation.getErrorCode() + ": "
						+ aMapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/** 激活定位 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map calls this when the my-location layer is enabled. The client is created and
		// started only once; a repeat call just swaps the listener.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getActivity());
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 高精度定位模式
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/** 停止定位 */
	@Override
	public void deactivate() {
		// Stops and destroys the client, then nulls it, so a later activate builds a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
}
