/*
 * Lets the user fill in a requirement form, attach pictures and post it to the server. Tapping the
 * grid's trailing add cell opens a bottom popup whose buttons start photo picking through
 * GetPhotoFromAlbum with a request code. onActivityResult receives the result, stores the chosen
 * file in imagePath and posts message 12322 to mHandler, which uploads the file through
 * SubmitPhoto. Each accepted upload appends an UpLoadImage with its local and returned remote path
 * to pictures_detail, the list the grid adapter renders. On submit, task checks the four text
 * fields and sends them with the comma-joined remote paths; a success result notifies the caller
 * through callOnFinish and leaves the fragment.
 */
package com.welritra.redwine.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.RequirementsReslult;
import com.welritra.redwine.dao.UpLoadImage;
import com.welritra.redwine.dao.UploadPicResult;
import com.welritra.redwine.photoalbum.CameraUtil;
import com.welritra.redwine.photoalbum.GetPhotoFromAlbum;
import com.welritra.redwine.photoalbum.ImageUtil;
import com.welritra.redwine.photoalbum.PhotoCallBack;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 发布需求
 * 
 */
public class RequirementsAddFragment extends BaseFragment implements OnClickListener {

    /**
     * Returned by getMyTag, used as the Volley tag when the submit request is queued, and passed
     * to callOnFinish when posting succeeds.
     */
    public static final String TAG = "RequirementsAddFragment";
    @Override
    public String getMyTag() {
        return TAG;
    }

    /**
     * Built lazily by showPopupWindow_photo and set back to null whenever onClick dismisses it, so
     * the next show rebuilds it.
     */
    private PopupWindow popupWindow_photo; // 从相册或拍照
    /**
     * Kept from onCreateView; the popup and every grid cell are inflated with it, so neither may
     * be built before the view is created.
     */
    private LayoutInflater mInflater;
    private GridView picture_detail_Gridview;
    private PictureDetailGridAdapter picturedetailAdapter;
    /**
     * Uploaded pictures in display order; an entry is added only after the server accepted the
     * file, and the adapter shows one cell per entry plus an add cell.
     */
    private ArrayList<UpLoadImage> pictures_detail = new ArrayList<UpLoadImage>();
    /**
     * Path of the most recently picked or cropped file; the photo callbacks set it and mHandler
     * reads it when it starts the upload.
     */
    private String imagePath;
    private EditText title_EditText;
    private EditText desc_EditText;
    private EditText mobile_EditText;
    private EditText name_EditText;
    private Button submit_Button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.requirements_add_layout, container, false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);

        TextView right_Button = (TextView) view.findViewById(R.id.right_btn);
        // The shared header's right button has no role on this screen, so it is hidden.
        right_Button.setVisibility(View.GONE);

        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText("发布需求");
        
        title_EditText = (EditText) view.findViewById(R.id.title_Edittext);
        desc_EditText = (EditText) view.findViewById(R.id.desc_Edittext);
        name_EditText = (EditText) view.findViewById(R.id.name_EditText);
        mobile_EditText = (EditText) view.findViewById(R.id.mobile_EditText);
        
        submit_Button = (Button) view.findViewById(R.id.submit_button);
        submit_Button.setOnClickListener(this);

        picture_detail_Gridview = (GridView) view.findViewById(R.id.picture_detail_grid);
        // The adapter reads pictures_detail directly, so later changes to that list only need
        // notifyDataSetChanged.
        picturedetailAdapter = new PictureDetailGridAdapter();
        picture_detail_Gridview.setAdapter(picturedetailAdapter);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the header back button, the submit button and the popup's root and
        // buttons, which showPopupWindow_photo registers with this fragment.
        switch (v.getId()) {
            case R.id.left_btn:
                backFragment();
                break;
            case R.id.submit_button:
                // Hides the keyboard before the form is read and posted.
                close_key();
                task();
                break;
            // Tapping the popup's root or its cancel button only closes it; clearing the field
            // makes the next showPopupWindow_photo build a fresh window.
            case R.id.dialog_root:
            case R.id.cancle_button:
                close_key();
                if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
                    popupWindow_photo.dismiss();
                    popupWindow_photo = null;
                }
                break;
            // Each photo button dismisses the popup and calls ChooseWay with a request code that
            // onActivityResult later matches: 12323 here and 12321 for the album button.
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
            default:
                break;
        }
    }

    /**
     * Shows the photo choice popup at the bottom of the activity's content root, building it on
     * first use or after onClick cleared it. The background drawable is set so that outside
     * touches, enabled by setOutsideTouchable, can dismiss the window, and focusable lets it take
     * key events.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    public void showPopupWindow_photo() {
        if (popupWindow_photo == null) {
            View pop_view = mInflater.inflate(R.layout.dialog_photo, null);
            RelativeLayout root = (RelativeLayout) pop_view.findViewById(R.id.dialog_root);
            root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow_photo.dismiss();
                }
            });
            Button change_button = (Button) pop_view.findViewById(R.id.take_photo_button);
            Button delete_button = (Button) pop_view.findViewById(R.id.choose_album_button);
            Button cancle_button = (Button) pop_view.findViewById(R.id.cancle_button);

            root.setOnClickListener(this);
            change_button.setOnClickListener(this);
            delete_button.setOnClickListener(this);
            cancle_button.setOnClickListener(this);

            popupWindow_photo = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            popupWindow_photo.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_photo.setOutsideTouchable(true);
            popupWindow_photo.setFocusable(true);
            // The anchor is the first child of android.R.id.content, the activity's root layout;
            // with showAtLocation it only supplies the window to attach to.
            popupWindow_photo.showAtLocation(((ViewGroup) getActivity().findViewById(
                    android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
        }
        else {
            // Reached when the popup still exists, for example after an outside touch closed it,
            // since that dismissal does not pass through onClick and leaves the field set.
            popupWindow_photo.showAtLocation(((ViewGroup) getActivity().findViewById(
                    android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Dispatches on the request code passed to ChooseWay; resultCode is not inspected here, and
     * GetPhotoFromAlbum.GetPhoto receives the raw request code and intent.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // 选择相册
            case 12321:
                // Album pick: on success the path is stored and message 12322 is posted, so the
                // upload is started from mHandler on its looper thread.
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
            // 裁剪照片
            case 12322:
                // Crop result: GetPhoto with crop set to true runs on a new thread, and the Crop
                // callback passes the bitmap through ImageUtil.ImageCrop, saves it with
                // CameraUtil.saveMyBitmap and then posts 12322 so the upload is started through
                // mHandler rather than from this worker thread.
                new Thread() {
                    @Override
                    public void run() {
                        GetPhotoFromAlbum.GetPhoto(getActivity(), requestCode, data, true,
                                new PhotoCallBack() {

                                    @Override
                                    public void Success(String path) {

                                    }

                                    @Override
                                    public void Failed(String errormsg) {
                                        ToastUtil.showToast(getActivity(), " 裁剪图片失败");
                                    }

                                    @Override
                                    public void Crop(Bitmap bitmap) {
                                        // A null bitmap ends the flow without a message, so
                                        // nothing is uploaded.
                                        if (bitmap != null) {
                                            Bitmap bitmap2 = ImageUtil.ImageCrop(bitmap);
                                            imagePath = CameraUtil.saveMyBitmap(bitmap2);
                                            Message msg = new Message();
                                            msg.what = 12322;
                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                });
                    }
                }.start();

                break;
            // 选择相机
            case 12323:
                // Camera result follows the album flow, except that a failure shows a toast.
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

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 取得图片后上传
    private Handler mHandler = new Handler() {

        // Only what 12322 is handled; it uploads whatever imagePath holds at the moment the
        // message is processed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 12322:
                    SubmitPhoto(imagePath);
                    break;
            }
        };
    };

    /**
     * Posts the picked file as multipart form data together with the current user's id through
     * xUtils HttpUtils. The body is parsed with Gson into UploadPicResult; code 0 means accepted,
     * and the returned picUrl becomes the networkPath that task later joins into imgPath. Any
     * other code shows the server's message and adds nothing.
     */
    private void SubmitPhoto(final String imagePath) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userID", String.valueOf(Utils.getUser().getId()));
        params.addBodyParameter("file", new File(imagePath));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/app/mobile/fileUpload.htm", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // The load dialog shown here is dismissed in both onSuccess and onFailure.
                        ShowLoadDialog("正在上传...", false);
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
                        if (picResult.getCode() == 0) {
                            UpLoadImage image = new UpLoadImage();
                            image.setLocationPath(imagePath);
                            image.setNetworkPath(picResult.getData().getPicUrl());
                            // Appending and notifying moves the add cell one position to the
                            // right.
                            pictures_detail.add(image);
                            picturedetailAdapter.notifyDataSetChanged();
                        }
                        else {
                            ToastUtil.showToast(getActivity(), picResult.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        DismissLoadDialog();
                        ToastUtil.showToast(getActivity(), "上传失败");
                    }
                });
    }

    /**
     * 发布提交任务
     */
    private void task() {
        // All four trimmed fields must be non-empty, otherwise only a toast is shown. reqStatus is
        // sent as 0, the value RequirementsDetailFragment displays as in progress.
        String title = title_EditText.getText().toString().trim();
        String desc = desc_EditText.getText().toString().trim();
        String name = name_EditText.getText().toString().trim();
        String mobile = mobile_EditText.getText().toString().trim();

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc) && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(mobile)) {
            String url = "http://203.0.113.10:8080/app/mobile/addRequirement.htm";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", title);
            params.put("descrition", desc);
            params.put("reqUserName", name);
            params.put("mobile", mobile);
            params.put("reqStatus", "0");
            params.put("userId", Utils.getUser().getId() + "");
            // imgPath is the comma-joined list of remote paths, for example a.jpg and b.jpg give
            // "a.jpg,b.jpg" once the trailing comma is cut; with no pictures it stays empty.
            // RequirementsDetailFragment splits this same field on commas.
            String path = "";
            if (pictures_detail.size() > 0) {
                for (int i = 0; i < pictures_detail.size(); i++) {
                    path += pictures_detail.get(i).getNetworkPath() + ",";
                }
                path = path.substring(0, path.length() - 1);
            }
            params.put("imgPath", path);

            // onNetworking shows the load dialog when the request goes out, and both onSuccess and
            // onError dismiss it.
            GsonRequest<RequirementsReslult> gsonRequest = new GsonRequest<RequirementsReslult>(
                    url, RequirementsReslult.class, new Listener<RequirementsReslult>() {

                        @Override
                        public void onSuccess(RequirementsReslult response, boolean iscache) {
                            DismissLoadDialog();
                            if (response != null) {
                                if (response.getCode() == 0) {
                                    ToastUtil.showToast(getActivity(), response.getMsg());
                                    // Reports the posting under this TAG to whoever listens
                                    // through callOnFinish, then leaves the fragment.
                                    RequirementsAddFragment.this.callOnFinish(TAG, null);
                                    RequirementsAddFragment.this.backFragment();
                                }
                                else {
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
                            ShowLoadDialog("正在注册，请稍后...");
                            super.onNetworking(ishavecache);
                        }
                    }, params);

            gsonRequest.setCacheExpireTime(TimeUnit.SECONDS, 0);
            gsonRequest.setForceUpdate(true);
            // Queued under TAG, the same identifier getMyTag returns.
            VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
        }
        else {
            ToastUtil.showToast(getActivity(), "请输入完整信息");
        }
    }

    /**
     * 需求图片，末项为添加按钮
     * 
     */
    protected class PictureDetailGridAdapter extends BaseAdapter {

        /**
         * One cell per uploaded picture plus the trailing add cell; with no pictures the grid
         * shows only the add cell.
         */
        @Override
        public int getCount() {
            return pictures_detail.size() + 1;
        }

        /**
         * getView reads pictures_detail by position, so getItem and getItemId play no part in it.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh cell for every position without reusing convertView. The position equal
         * to the list size is the add cell, for example position 2 when there are two pictures; it
         * hides the delete button and opens the photo popup.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (position == pictures_detail.size()) {
                view = mInflater.inflate(R.layout.upload_image_layout, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.upload_image);
                Button delete_Button = (Button) view.findViewById(R.id.delete_button);

                imageView.setBackgroundResource(R.drawable.btn_upload_image_select);
                delete_Button.setVisibility(View.GONE);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        close_key();
                        showPopupWindow_photo();
                    }
                });
            }
            else {
                view = mInflater.inflate(R.layout.upload_image_layout, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.upload_image);
                Button delete_Button = (Button) view.findViewById(R.id.delete_button);
                delete_Button.setVisibility(View.VISIBLE);

                // A local path is preferred and decoded as a compressed 50 by 50 bitmap; only when
                // it is empty is the remote path loaded, prefixed with the server's app base URL.
                if (!TextUtils.isEmpty(pictures_detail.get(position).getLocationPath())) {
                    imageView.setImageBitmap(CameraUtil.getCompressBitmap(pictures_detail
                            .get(position).getLocationPath(), 50, 50));
                }
                else if (!TextUtils.isEmpty(pictures_detail.get(position).getNetworkPath())) {
                    String path = pictures_detail.get(position).getNetworkPath();
                    VolleyManager.getInstance().displayImage(
                            "http://203.0.113.10:8080/app/" + path,
                            imageView,
                            ImageLoaderManager.getInstance()
                                    .getNormalOptions());
                }

                // Delete removes the entry from the local list only, so its path is left out of
                // the next submission; the captured position stays correct because
                // notifyDataSetChanged rebuilds every cell with current positions.
                delete_Button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pictures_detail.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

    }
}
