/*
 * Lets the user pick one of six registration options, then opens RegisterFirstStepFragment with a
 * user type derived from that pick. Each option tap goes through restView, which moves the check
 * mark and records a selection code from 2 to 7 in current_check. Submit refuses to continue until
 * a pick exists, then converts the code to a user type through getUserType. The fragment is itself
 * the click listener for the back button, the submit button and the six options.
 */
package com.welritra.redwine.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.utils.ToastUtil;

public class RegisterChoiceFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "RegisterChoiceFragment";
    /**
     * Options and check marks pair up by suffix: tapping option 0N shows check mark 0N.
     */
    private TextView register_button_01,register_button_02,register_button_03,register_button_04,register_button_05,register_button_06;
    private ImageView register_check_01,register_check_02,register_check_03,register_check_04,register_check_05,register_check_06;
    private Button sumbit_Button;
    
    /**
     * Holds the code of the tapped option, 2 to 7 for options 01 to 06, or -1 before any tap. Only
     * restView assigns it, always with a value from 2 to 7, so it never returns to -1.
     */
    private int current_check = -1;
    

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates against the container without attaching, so the root's layout parameters come
        // from the container type.
        View view = inflater.inflate(R.layout.register_choice_layout, container,false);
        initview(view);
        return view;
    }
    
    private void initview(View view){
        
        ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        
        TextView right_View = (TextView) view.findViewById(R.id.right_btn);
        // This screen has no right-hand title-bar action.
        right_View.setVisibility(View.GONE);
        
        TextView title_View = (TextView) view.findViewById(R.id.title_text);
        title_View.setText("聚游人");
        
        register_button_01 = (TextView)view.findViewById(R.id.register_button_01);
        register_button_02 = (TextView)view.findViewById(R.id.register_button_02);
        register_button_03 = (TextView)view.findViewById(R.id.register_button_03);
        register_button_04 = (TextView)view.findViewById(R.id.register_button_04);
        register_button_05 = (TextView)view.findViewById(R.id.register_button_05);
        register_button_06 = (TextView)view.findViewById(R.id.register_button_06);
        
        register_check_01 = (ImageView)view.findViewById(R.id.register_check_01);
        register_check_02 = (ImageView)view.findViewById(R.id.register_check_02);
        register_check_03 = (ImageView)view.findViewById(R.id.register_check_03);
        register_check_04 = (ImageView)view.findViewById(R.id.register_check_04);
        register_check_05 = (ImageView)view.findViewById(R.id.register_check_05);
        register_check_06= (ImageView)view.findViewById(R.id.register_check_06);
        
        sumbit_Button = (Button)view.findViewById(R.id.submit_button);
        sumbit_Button.setOnClickListener(this);
        
        register_button_01.setOnClickListener(this);
        register_button_02.setOnClickListener(this);
        register_button_03.setOnClickListener(this);
        register_button_04.setOnClickListener(this);
        register_button_05.setOnClickListener(this);
        register_button_06.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            backFragment();
            break;
        case R.id.submit_button:
            // Submit is blocked with a toast until an option has been tapped, so getUserType never
            // falls to its default of 0 from here.
            if(current_check != -1){
                RegisterFirstStepFragment registerFirstStepFragment = new RegisterFirstStepFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("usertype", getUserType());
                // This screen only starts registration, so the recovery flag is always false.
                bundle.putBoolean("isforget_password", false);
                registerFirstStepFragment.setArguments(bundle);
                addFragment(R.id.root_layout,registerFirstStepFragment,TAG,"RegisterFirstStepFragment");
            }else{
                ToastUtil.showToast(getActivity(), "请选择要注册的身份");
            }
            break;
        // Option 0N passes selection code N plus one. For example, option 03 passes 4, which
        // getUserType later turns into user type 2.
        case R.id.register_button_01:
            restView(2);
            break;
        case R.id.register_button_02:
            restView(3);
            break;
        case R.id.register_button_03:
            restView(4);
            break;
        case R.id.register_button_04:
            restView(5);
            break;
        case R.id.register_button_05:
            restView(6);
            break;
        case R.id.register_button_06:
            restView(7);
            break;
        default:
            break;
        }
    }
    
    /**
     * The first switch reads the old current_check, so it must run before the assignment at the
     * end. With -1 nothing is hidden. Tapping the option that is already selected hides and then
     * reshows the same mark.
     */
    private void restView(int select){
        switch (current_check) {
        case 2:
            register_check_01.setVisibility(View.GONE);
            break;
        case 3:
            register_check_02.setVisibility(View.GONE);
            break;
        case 4:
            register_check_03.setVisibility(View.GONE);
            break;
        case 5:
            register_check_04.setVisibility(View.GONE);
            break;
        case 6:
            register_check_05.setVisibility(View.GONE);
            break;
        case 7:
            register_check_06.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        
        switch (select) {
        case 2:
            register_check_01.setVisibility(View.VISIBLE);
            break;
        case 3:
            register_check_02.setVisibility(View.VISIBLE);
            break;
        case 4:
            register_check_03.setVisibility(View.VISIBLE);
            break;
        case 5:
            register_check_04.setVisibility(View.VISIBLE);
            break;
        case 6:
            register_check_05.setVisibility(View.VISIBLE);
            break;
        case 7:
            register_check_06.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        
        current_check = select;
    }
    
    /**
     * Converts the selection code into the user type sent to the next step. Codes 2 and 3 become 4
     * and 5, codes 4 and 5 become 2 and 3, and 6 and 7 pass through unchanged. Any other value,
     * such as -1, yields 0.
     */
    private int getUserType(){
        int usertype = 0;
        switch (current_check) {
        case 2:
            usertype = 4;
            break;
        case 3:
            usertype = 5;
            break;
        case 4:
            usertype = 2;
            break;
        case 5:
            usertype = 3;
            break;
        case 6:
            usertype = 6;
            break;
        case 7:
            usertype = 7;
            break;

        default:
            break;
        }
        return usertype;
    }
}
