/*
 * Runs a VIP certification application form. It prefills the name and sex from the current user,
 * fills sex and birthday through a list dialog and a date picker, and on submit checks that every
 * field is non-empty before posting them as one request. The birthday picker and its listener
 * share the calendar field: choiceBirthday creates it and dateListener writes the chosen date into
 * it. A response with code 0 shows a confirmation, reports completion through callOnFinish under
 * TAG and leaves the fragment. Any other code shows the server's message and keeps the form open
 * so the user can try again.
 */
package com.welritra.redwine.shop.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class VipApplyFragment extends BaseFragment implements View.OnClickListener{
	public static final String TAG = "VipApplyFragment";
	
	private EditText name_Edittext;
	private TextView sex_EditText;
	private EditText code_EditText;
	private TextView birthday_EditText;
	private EditText school_EditText;
	private EditText company_EditText;
	private EditText post_EditText;
	private EditText address_EditText;
	private EditText have_EditText;
	private EditText need_EditText;
	private LinearLayout edit_layout;
	private Button submit_button;
	/**
	 * Replaced by a fresh instance each time choiceBirthday runs. dateListener only fires from the
	 * dialog opened after that assignment, so it is never null when written to.
	 */
	private Calendar calendar;
    @Override
	public String getMyTag() {
        return TAG;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vip_apply_layout, container, false);
		initview(view);
		return view;
	}

	/**
	 * Binds the form fields, routes the back, sex, birthday and submit clicks to this fragment's
	 * onClick, and prefills fields from Utils.getUser().
	 */
	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		TextView title_View = (TextView) view.findViewById(R.id.title_text);
		title_View.setText("申请vip认证");
		
		name_Edittext = (EditText) view.findViewById(R.id.name_Edittext);
		code_EditText = (EditText) view.findViewById(R.id.code_EditText);
		school_EditText = (EditText) view.findViewById(R.id.school_EditText);
		company_EditText = (EditText) view.findViewById(R.id.company_EditText);
		post_EditText = (EditText) view.findViewById(R.id.post_EditText);
		address_EditText = (EditText) view.findViewById(R.id.address_EditText);
		have_EditText = (EditText) view.findViewById(R.id.have_EditText);
		need_EditText = (EditText) view.findViewById(R.id.need_EditText);
		sex_EditText = (TextView) view.findViewById(R.id.sex_EditText);
		birthday_EditText = (TextView) view.findViewById(R.id.birthday_EditText);

		sex_EditText.setOnClickListener(this);
		birthday_EditText.setOnClickListener(this);

		UserData userData = Utils.getUser();
		// Users of type 6 get the name field filled from getChief, all others from getRealName. A
		// null or empty value leaves the field blank.
		if(userData.getTourUserType() == 6)
		{
			name_Edittext.setText(userData.getChief() == null || TextUtils.isEmpty(String.valueOf(userData.getChief())) ? "": String.valueOf(userData.getChief()));
        }else
        {
        	name_Edittext.setText(userData.getRealName() == null || TextUtils.isEmpty(String.valueOf(userData.getRealName())) ? "": String.valueOf(userData.getRealName()));
        }
		// Sex is prefilled only when the stored value is non-empty; otherwise the view keeps the
		// text it has from the layout.
		if(!TextUtils.isEmpty(userData.getSex())){
			sex_EditText.setText(String.valueOf(userData.getSex()));
		}

		submit_button = (Button) view.findViewById(R.id.submit_button);
		submit_button.setOnClickListener(this);
	}
	 @Override
    public void onClick(View v) {
        // One listener serves all four clickable views, so each case is chosen by the clicked
        // view's id.
        switch (v.getId()) {
            case R.id.left_btn:
                backFragment();
                break;
                
            case R.id.submit_button:
            	SaveInfo();
            	
            	break;
            case R.id.sex_EditText:
            	choiceSex();
            	break;
            case R.id.birthday_EditText:
            	choiceBirthday();
            	break;
        }
    }
    
    /**
     * Every value is trimmed first, so a field holding only spaces counts as empty and blocks the
     * request just like a blank one.
     */
    private void SaveInfo(){
    	String name = name_Edittext.getText().toString().trim();
    	String sex = sex_EditText.getText().toString().trim();
    	String code = code_EditText.getText().toString().trim();
    	String school = school_EditText.getText().toString().trim();
    	String company = company_EditText.getText().toString().trim();
    	String post = post_EditText.getText().toString().trim();
    	String address = address_EditText.getText().toString().trim();
    	String have = have_EditText.getText().toString().trim();
    	String need = need_EditText.getText().toString().trim();
    	String birthday = birthday_EditText.getText().toString().trim();
    	
    	if(TextUtils.isEmpty(name) || TextUtils.isEmpty(code)||TextUtils.isEmpty(sex)||TextUtils.isEmpty(birthday)
    			||TextUtils.isEmpty(school)||TextUtils.isEmpty(company)||TextUtils.isEmpty(post)||TextUtils.isEmpty(address)||TextUtils.isEmpty(have)||TextUtils.isEmpty(need)){
    		ToastUtil.showToast(getActivity(), "请输入完整信息");
    		return;
    	}
    	// Form fields map onto request keys by position: post is sent as duty, address as
    	// companyAddr, have as resouce and need as dockResouce. userStatus is always sent as INIT.
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("userId", String.valueOf(Utils.getUser().getId()));
    	params.put("userStatus", "INIT");
    	params.put("idCardNumber", code);
    	params.put("school", school);
    	params.put("company", company);
    	params.put("duty", post);
    	params.put("companyAddr", address);
    	params.put("resouce", have);
    	params.put("dockResouce", need);
    	params.put("sex", sex);
    	params.put("birthday", birthday);
    	params.put("realName", name);
    	GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(
				"http://203.0.113.1:8080/Shengzhuli/mobile/vipApply.htm", MyResult.class, new Listener<MyResult>() {
					@Override
					public void onSuccess(MyResult response, boolean iscache) {
						DismissLoadDialog();
						if (response != null) {
							if(response.getCode() == 0){
								ToastUtil.showToast(getActivity(), "提交成功，等待管理员审核");
								// callOnFinish runs before backFragment, so the completion notice
								// goes out while this fragment is still current.
								callOnFinish(VipApplyFragment.TAG, null);
								backFragment();
							}
							else{
								ToastUtil.showToast(getActivity(), response.getMsg());
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						DismissLoadDialog();
						ToastUtil.showToast(getActivity(),
								VolleyErrorHelper.getMessage(error, getActivity()));
						super.onError(error, iscache);
					}
					
					@Override
					public void onCancel() {
						super.onCancel();
					}
					@Override
					public void onNetworking(boolean ishavecache) {
						ShowLoadDialog("正在申请，请稍后...");
						super.onNetworking(ishavecache);
					}
				}, params);
		// The request is marked for forced update and queued under this fragment's TAG.
		gsonRequest.setForceUpdate(true);
       	VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }
    
    /**
     * The item index passed as which (0 or 1) selects the label from the sex array. That label
     * becomes the field text that SaveInfo later sends.
     */
    private void choiceSex(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("选择您的性别");
		final String[] sex = new String[]{"男","女"};
		builder.setItems(sex, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sex_EditText.setText(sex[which]);
			}
		});
		builder.show();
    }
    
    /**
     * The picker always opens on today's date, because the calendar is rebuilt here rather than
     * kept from an earlier choice.
     */
    private void choiceBirthday(){
    	 calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                dateListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
    
    /**
     * The picker's month is zero-based, like Calendar.MONTH, so it is stored unchanged. For
     * example, year 1990, month 4 and day 7 format as 1990-05-07.
     */
    DatePickerDialog.OnDateSetListener dateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String formatString = "yyyy-MM-dd";
                    SimpleDateFormat df = new SimpleDateFormat(formatString);
                    birthday_EditText.setText(df.format(calendar.getTime()));
                }
            };

}
