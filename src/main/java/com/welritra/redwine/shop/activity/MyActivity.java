package com.welritra.redwine.shop.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.base.fragment.control.BusinessFragmentManager;
import com.welritra.redwine.base.fragment.control.MySelfFragmentManager;
import com.welritra.redwine.base.fragment.control.ShopfragmentManager;
import com.welritra.redwine.dao.BillData;
import com.welritra.redwine.dao.MessageNumberResult;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.dao.UpLoadImage;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.juyouren.MyUploadingFragment;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.photoalbum.CameraUtil;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.PhoneUtil;
import com.welritra.redwine.utils.ShareUtils;
import com.welritra.redwine.utils.SystemPreferences;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.CircleImageView;
import com.welritra.redwine.widget.FragmentIndicator;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

@SuppressLint("ShowToast")
public class MyActivity extends BaseFragmentActivity implements View.OnClickListener,OnFinishListener{
    private LayoutInflater mInflater;
    public static final String TAG = "MyActivity";
    public static final int CHANGENAMEREQUEST = 101;
    public static final int CHANGENAMERESULT= 102;
    private TextView name_textview;//用户名
    private RelativeLayout btn_myfavourite, btn_myaccount, btn_message, btn_mobile, btn_myscore, btn_myvipscore,
     btn_calculator, btn_aboutme,btn_share, btn_need,btn_recent, btn_update ;
    private Button exit_button;//退出按钮
    private ImageButton editer_button;//修改昵称button
    
   
    private RelativeLayout all_order_button;//全部订单
   
    private TextView message_number_textview,btn_wait_pay_button,btn_wait_take_button,btn_wait_aready_button,btn_wait_return_button;
    private BillData billData;
    private String ImageUrl;
    private String imagePath;
    private  ImageButton myisStop_button;
    private TextView apply_vip_textview;
	private ImageView vip_icon_ImageView;//VIP标志
	private CircleImageView head_imageview;//用户头像	
	private UpLoadImage headImageUrl = new UpLoadImage();//头像ImageUrl
	private SetHandPortraitsListener setHandPortraitsListener = null;//获取头像图片ImageUrl
	@Override
	public String getMyTag() {
		return TAG;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_myself_layout);
		mInflater = LayoutInflater.from(this);	
		MySelfFragmentManager.getInstance().setFragmentActivity(this);
		ImageButton back_Button =  (ImageButton) findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		back_Button.setVisibility(View.GONE);
		
		TextView right_View =  (TextView) findViewById(R.id.right_btn);
		right_View. setVisibility(View.GONE);
		findViewById(R.id.btn_goods_reviews).setOnClickListener(this);
		ImageButton right_ImageButton =  (ImageButton) findViewById(R.id.right_imageview_btn);
		right_ImageButton.setVisibility(View.VISIBLE);
		right_ImageButton.setBackgroundResource(R.drawable.btn_shopcart_select);
		right_ImageButton.setOnClickListener(this);
		TextView myself_View =  (TextView) findViewById(R.id.title_text);
		myself_View.setText("我");
		myisStop_button= 
				(ImageButton) findViewById(R.id.myisStop_button);
		myisStop_button.setOnClickListener(this);

		//接受发布完成广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("my_uploading_succeed");
		setHandPortraitsListener = new SetHandPortraitsListener();
		this.registerReceiver(setHandPortraitsListener, intentFilter);
		
		name_textview = (TextView)findViewById(R.id.name_textview);
		head_imageview = (CircleImageView) findViewById(R.id.head_imageview);
		vip_icon_ImageView = (ImageView) findViewById(R.id.vip_icon);
		apply_vip_textview = (TextView) findViewById(R.id.apply_vip_textview);
		apply_vip_textview.setOnClickListener(this);
		
		all_order_button = (RelativeLayout) findViewById(R.id.all_order_button);
		all_order_button.setOnClickListener(this);
		
		btn_myfavourite = (RelativeLayout) this.findViewById(R.id.btn_myfavourite);
		btn_myfavourite.setOnClickListener(this);
		
		btn_myaccount = (RelativeLayout) findViewById(R.id.btn_myaccount);
		btn_myaccount.setOnClickListener(this);
		
		btn_message = (RelativeLayout) this.findViewById(R.id.btn_message);
		btn_message.setOnClickListener(this);
		
		 btn_recent = (RelativeLayout) this.findViewById(R.id.btn_recent);
		btn_recent.setOnClickListener(this);
		
		 btn_need = (RelativeLayout) this.findViewById(R.id.btn_need);
		btn_need.setOnClickListener(this);
		
		
		 btn_myscore = (RelativeLayout) this.findViewById(R.id.btn_myscore);
		btn_myscore.setOnClickListener(this);
		
		btn_myvipscore = (RelativeLayout) this.findViewById(R.id.btn_myvipscore);
		btn_myvipscore.setOnClickListener(this);
		
		btn_share = (RelativeLayout) this.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		
		btn_update = (RelativeLayout) this.findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		
		 btn_mobile = (RelativeLayout) this.findViewById(R.id.btn_mobile);
		 btn_mobile.setOnClickListener(this);
		 
		 btn_aboutme = (RelativeLayout) this.findViewById(R.id.btn_aboutme);
		 btn_aboutme.setOnClickListener(this);
		 
		 btn_calculator = (RelativeLayout) this.findViewById(R.id.btn_calculator);
		 btn_calculator.setOnClickListener(this);
		
		exit_button = (Button) findViewById(R.id.exit_button);
		exit_button.setOnClickListener(this);
		
		editer_button = (ImageButton) findViewById(R.id.editer_button);
		editer_button.setOnClickListener(this);
		
		message_number_textview = (TextView) findViewById(R.id.message_number_textview);
		
		btn_wait_pay_button = (TextView) findViewById(R.id.btn_wait_pay_button);
		btn_wait_take_button = (TextView) findViewById(R.id.btn_wait_take_button);
		btn_wait_aready_button = (TextView) findViewById(R.id.btn_wait_aready_button);
		btn_wait_return_button = (TextView) findViewById(R.id.btn_wait_return_button);
		
		head_imageview.setOnClickListener(this);
		btn_wait_pay_button.setOnClickListener(this);
		btn_wait_take_button.setOnClickListener(this);
		btn_wait_aready_button.setOnClickListener(this);
		btn_wait_return_button.setOnClickListener(this);
		
	}
	/**
     * 页面生命周期的useronresum
     */
    @Override
    protected void onResume() {
 
        String userTyep = SystemPreferences.getinstance().getString("usertype");
        System.out.println("用户类型："+userTyep);
        Log.d("home", "用户类型："+userTyep);
        int tourUserType = Utils.getUser().getTourUserType();
        if (userTyep.equals("6") || (tourUserType >= 2 && tourUserType <= 7)) {
        	myisStop_button.setVisibility(View.VISIBLE);
			
		}else{
			myisStop_button.setVisibility(View.GONE);
		}
        initdata();
        super.onResume();
		
		
    }
	/**
	 * 数据初始化
	 */
	private void initdata(){
		UserData data = Utils.getUser();
		headImageUrl.setNetworkPath(data.getLogoUrl());
		if (data.getRealName() == null ) {
			name_textview.setText("请修改昵称");
		} else {
			name_textview.setText(data.getRealName() + "");
		}
		if(data.getVip() == 0){
			vip_icon_ImageView.setVisibility(View.GONE);
			apply_vip_textview.setVisibility(View.INVISIBLE);
		}else{
			btn_myvipscore.setVisibility(View.VISIBLE);
			vip_icon_ImageView.setVisibility(View.VISIBLE);
			apply_vip_textview.setVisibility(View.GONE);
		}
		refreshHeadImageView();
		getMessageNumber();	
	}
	
	@Override
	public void onClick(View v) {
		click_return();
		switch (v.getId()) {
//上传发布信息	
		case R.id.head_imageview:
			Intent myuploading = new Intent(MyActivity.this, MyUploadingFragment.class);				
			startActivity(myuploading);
			
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_imageview_btn:
			
			Intent intent = new Intent(MyActivity.this,ShopCartActivity.class); 
			startActivityForResult(intent, 10);
			break;
	
		case R.id.apply_vip_textview:
			VipApplyFragment applyFragment = new VipApplyFragment();
			applyFragment.setOnFinishListener(this);
			addFragment(R.id.root_layout,applyFragment,TAG,"VipApplyFragment");
			break;
		case R.id.editer_button://进入修改昵称页面
			Intent nameIntent = new Intent(MyActivity.this, MyselfNickNameFragment.class);				
			startActivityForResult(nameIntent, CHANGENAMEREQUEST);
			break;
		case R.id.myisStop_button:
			int usertype = Utils.getUser().getTourUserType();
			if (usertype >= 2 && usertype <= 5) {
				startActivity(new Intent(MyActivity.this, com.welritra.redwine.juyouren.MainActivity.class));
			} else if (usertype == 7) {
				startActivity(new Intent(MyActivity.this, com.welritra.redwine.driver.MainActivity.class));
			} else {
				BusinessFragmentManager.getInstance().setIsentryBuess(true);
			    Intent intentMyisStop = new Intent(MyActivity.this,com.welritra.redwine.business.MainActivity.class);
			    startActivity(intentMyisStop);
			}
		    break;
		case R.id.all_order_button:
			Intent allIntent = new Intent(MyActivity.this,
					ShopOrderActivity.class); 
			allIntent.putExtra("leftbutton", true);
			allIntent.putExtra("type", 0);
			startActivityForResult(allIntent, 10);
			 break;
		case R.id.btn_wait_pay_button:
			Intent waitpayIntent = new Intent(MyActivity.this,
					ShopOrderActivity.class); 
			waitpayIntent.putExtra("leftbutton", true);
			waitpayIntent.putExtra("type", 1);
			startActivityForResult(waitpayIntent, 10);
			 break;
		case R.id.btn_wait_take_button:
			Intent waittakeIntent = new Intent(MyActivity.this,
					ShopOrderActivity.class); 
			waittakeIntent.putExtra("leftbutton", true);
			waittakeIntent.putExtra("type", 3);
			startActivityForResult(waittakeIntent, 10);
			 break;
			 case R.id.btn_wait_aready_button:
			Intent waitareadyIntent = new Intent(MyActivity.this,
					ShopOrderActivity.class); 
			waitareadyIntent.putExtra("leftbutton", true);
			waitareadyIntent.putExtra("type", 4);
			startActivityForResult(waitareadyIntent, 10);
			 break;
			 case R.id.btn_wait_return_button:
			    Intent waitreturnIntent = new Intent(MyActivity.this,
						ShopOrderActivity.class); 
			waitreturnIntent.putExtra("leftbutton", true);
			waitreturnIntent.putExtra("type", 7);
			startActivityForResult(waitreturnIntent, 10);
			 break;
		case R.id.btn_goods_reviews:
			Intent goods_reviewsIntent = new Intent(MyActivity.this, SearchActivity.class);				
			startActivity(goods_reviewsIntent);
			break;
		case R.id.btn_myaccount:	
			Intent Mintent = new Intent();
			Mintent.putExtra("ImageUrl", ImageUrl);	
			Mintent.setClass(MyActivity.this, MyAccountActivity.class);//设置下个点进去的页面
			startActivity(Mintent);	
			break;
		case R.id.btn_message://消息
			Intent getMessage = new Intent(MyActivity.this, MessageActivity.class);				
			startActivity(getMessage);
			break;
		case R.id.btn_myfavourite://我的关注
			Intent favourite_Intent = new Intent(MyActivity.this, ShopGoodsListActivity.class);	
			favourite_Intent.putExtra("id", -2);
			favourite_Intent.putExtra("name", "我的关注");
			startActivity(favourite_Intent);
			break;
		case R.id.btn_recent://最近浏览
			Intent recent = new Intent(MyActivity.this, ShopGoodsListActivity.class);	
			recent.putExtra("id", -3);
			recent.putExtra("name", "最近浏览");		
			startActivity(recent);
			break;
		case R.id.btn_myscore://我的绿叶-普通
			Intent myscoreIntent = new Intent(MyActivity.this, MyScoreListActivity.class);
			myscoreIntent.putExtra("type", 0);
			startActivity(myscoreIntent);
			break;
			
		case R.id.btn_myvipscore://我的绿叶-VIP
			Intent myvipscoreIntent = new Intent(MyActivity.this, MyScoreListActivity.class);
			myvipscoreIntent.putExtra("type", 1);
			startActivity(myvipscoreIntent);
			break;
			
		case R.id.btn_need://找酒
			Intent needIntent = new Intent(MyActivity.this, RequirementsActivity.class);
			needIntent.putExtra("ismyself", true);
			startActivity(needIntent);
			break;	
		case R.id.btn_calculator://汇率计算
			Intent calculator = new Intent(MyActivity.this,AboutMeActivity.class);
			calculator.putExtra("url", "http://finance.sina.com.cn/iframe/compute_forex.htm?qq-pf-to=pcqq.c2c");
			
			startActivity(calculator);
			
			break;		
			
		case R.id.btn_mobile://客服电话
			PhoneUtil.makeCall(MyActivity.this, getResources().getString(R.string.service_mobile));
			
			break;
			
		case R.id.btn_share:
			//设置分享平台
			ShareUtils.getInstance(MyActivity.this).getmController().getConfig().setPlatforms(
					SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
			
			ShareUtils.getInstance(MyActivity.this).setShareContent("");

			ShareUtils.getInstance(MyActivity.this).getmController().openShare(MyActivity.this, false);
			break;
			
		case R.id.btn_update:
			updata();
			break;	
			
		case R.id.btn_aboutme://关于我们
			RedWindInfo info= new RedWindInfo();
			info.setId(98);
			info.setTitle("关于我们");
			Intent aboutme = new Intent(MyActivity.this, com.welritra.redwine.shop.activity.WebViewActivity.class);
			aboutme.putExtra("title", "关于我们");
			Bundle bundle = new Bundle();
			//Bundle中有一条数据的名字item，值为info
			bundle.putSerializable("item", info);
			aboutme.putExtras(bundle);
			startActivity(aboutme);
			break;	
			
		case R.id.exit_button:
			
			dialog();	
			
			break;
			
		default:
			break;
		}
	}
	/**
	 * 获取消息数量
	 */
	private void getMessageNumber(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId",Utils.getUser().getId()+"");
		GsonRequest<MessageNumberResult> gsonRequest = new GsonRequest<MessageNumberResult>("http://203.0.113.10:8080/shop/mobile/getMsgCount.htm",
				MessageNumberResult.class, new Listener<MessageNumberResult>() {
			@Override
			public void onSuccess(MessageNumberResult response,boolean iscache) {
				if (response!=null) {
					if (response.getCode()==0) {
						if (response.getData().getPri_init()>0) {
							message_number_textview.setText(String.valueOf(response.getData().getPri_init()));
							message_number_textview.setVisibility(View.VISIBLE);
						}else{
							message_number_textview.setVisibility(View.GONE);
						}
					}else {
						message_number_textview.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onError(BririvelError error, boolean iscache) {
				message_number_textview.setVisibility(View.GONE);
				super.onError(error, iscache);
			}
			@Override
			public void onCancel() {
				super.onCancel();
			}
			@Override
			public void onNetworking(boolean ishavecache) {
				message_number_textview.setVisibility(View.GONE);
				super.onNetworking(ishavecache);
			}
		},params);
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}
	private void refreshHeadImageView() {
		if (!TextUtils.isEmpty(headImageUrl.getLocationPath())) {
			head_imageview.setImageBitmap(CameraUtil.getCompressBitmap(headImageUrl.getLocationPath(), 100, 100));
		}else if (!TextUtils.isEmpty(headImageUrl.getNetworkPath())) {
			VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/shop/"+headImageUrl.getNetworkPath(), head_imageview, ImageLoaderManager.getInstance().getHeadOptions());
			 ImageUrl = "http://203.0.113.10:8080/shop/" + headImageUrl.getNetworkPath();	
		}else {
			head_imageview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_icon_head));
		}
	}
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity.this);
		
		builder.setMessage("确认退出吗？");

		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ACache.get(MyActivity.this).put("myself.json", "");	//清空缓存
				ACache.get(MyActivity.this).put("cart", "");	//清空缓存
				Intent intent = new Intent(MyActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				try {
					ShopfragmentManager.getInstance().getM_fragmentActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();

	}

	//从申请Vip界面回调方法
	@Override
	public void onFinish(String flag, Bundle data) {
		if(flag.equals("VipApplyFragment")){
			new Handler().post(new Runnable() {
				public void run() {
				}
			});
		}
		if(flag.equals("MessageFragment")){
			new Handler().post(new Runnable() {
				public void run() {
					getMessageNumber();
				}
			});
		}
	}


	private void updata() {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MyActivity.this, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(MyActivity.this, "真是没有发现新版本~", Toast.LENGTH_SHORT)
					.show();
					break;
				case 3: // time out
					Toast.makeText(MyActivity.this, "获取更新超时", Toast.LENGTH_SHORT)
					.show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}
	@Override
    protected void onDestroy() {
		super.onDestroy();
		if(setHandPortraitsListener != null){
            this.unregisterReceiver(setHandPortraitsListener);
        }
    }

	//接受头像图片地址的广播
	protected class SetHandPortraitsListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context,
				Intent intent) {
			if(intent.getAction().equals("my_uploading_succeed")){			

				ImageUrl = "http://203.0.113.10:8080/shop/" + intent.getStringExtra("ImageUrl");
				VolleyManager.getInstance().displayImage(ImageUrl, head_imageview, ImageLoaderManager.getInstance().getHeadOptions());
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;   
		if (keyCode == KeyEvent.KEYCODE_BACK ) {   
			MainTabActivity.tabHost.setCurrentTabByTag("A_TAB");	
			FragmentIndicator.setIndicator(0);			
			result = true;   
		}else{   
			result = super.onKeyDown(keyCode, event);   
		}  

		return result;
	}
}
