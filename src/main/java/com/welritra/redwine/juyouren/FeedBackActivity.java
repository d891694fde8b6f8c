/*
 * A feedback fragment with a back button, a send button and a text box. Tapping send trims the
 * typed text and rejects empty input with a toast. Otherwise it queues a GsonRequest on the shared
 * VolleyManager queue, tagged with TAG, carrying the content and the current user's id. The
 * request listener shows a loading dialog in onNetworking and dismisses it in both onSuccess and
 * onError, and every outcome is reported by toast.
 */
package com.welritra.redwine.juyouren;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class FeedBackActivity extends BaseFragment implements View.OnClickListener {
	/**
	 * Returned by getMyTag and also used as the request-queue tag when the feedback request is
	 * queued in send.
	 */
	public static final String TAG = "FeedBackActivity";
	private EditText feedback_EditText;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.feedback_layout, container, false);
		initview(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) view.findViewById(R.id.right_btn);

		// Both the back button and this send text route to onClick of this fragment, which tells
		// them apart by view id.
		right_View.setOnClickListener(this);
		right_View.setText("发送");
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		titleText.setText("信息回馈");
		feedback_EditText = (EditText) view
				.findViewById(R.id.feedback_EditText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Both branches call close_key first, so the keyboard handling runs before either
			// leaving or sending.
			close_key();
			backFragment();
			break;
		case R.id.right_btn: {
			close_key();
			send();
			break;
		}

		default:
			break;
		}
	}

	private void send() {
		// Trimming means text made only of spaces or newlines counts as empty, so it gets the
		// prompt toast and no request is made.
		String content = feedback_EditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(getActivity(), "请输入评价内容");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("content", content);
			// Concatenating with an empty string turns the numeric id into the String value the
			// params map needs.
			params.put("userId", Utils.getUser().getId() + "");
			GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(
					"http://203.0.113.10:8080/Shengzhuli/mobile/feedback.htm", UserResult.class,
					new Listener<UserResult>() {
						@Override
						public void onSuccess(UserResult response,
								boolean iscache) {
							DismissLoadDialog();
							// A null response dismisses the dialog but shows no toast. Code 0
							// shows the success text, and any other code shows the server's msg.
							if (response != null) {
								if (response.getCode() == 0) {
									ToastUtil.showToast(getActivity(), "发送成功");
								} else {
									ToastUtil.showToast(getActivity(),
											response.getMsg());
								}
							}
						}

						@Override
						public void onError(BririvelError error, boolean iscache) {
							DismissLoadDialog();
							ToastUtil.showToast(getActivity(),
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
							// The dialog opened here is closed by DismissLoadDialog in onSuccess
							// and in onError.
							ShowLoadDialog("正在发送，请稍后...");
							super.onNetworking(ishavecache);
						}
					}, params);
			// Force update is set on every send. MyClientActivity sets it only for its refresh and
			// load-more requests.
			gsonRequest.setForceUpdate(true);
			VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
		}
	}

}
