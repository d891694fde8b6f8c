/*
 * Form for creating a product, or editing one passed in the arguments. Both categories are fetched
 * from the server and picked in a dialog. The city comes back from the CityList activity. Each
 * picture is picked through a popup, handed from onActivityResult to mHandler, uploaded at once,
 * and appended to one of two lists depending on which grid's add cell was tapped. Saving checks
 * the form and posts every field, with the uploaded pictures joined by commas. The same request
 * serves add and edit, told apart by an optional goodsId. On success the caller is notified and
 * the fragment is closed.
 */
package com.welritra.redwine.business;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welritra.redwine.city.list.main.CityList;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodsCatesData;
import com.welritra.redwine.dao.GoodsCatesResult;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.dao.UpLoadImage;
import com.welritra.redwine.dao.UploadPicResult;
import com.welritra.redwine.photoalbum.CameraUtil;
import com.welritra.redwine.photoalbum.GetPhotoFromAlbum;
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
import java.util.List;

import bririvel.BririvelError;
import bririvel.Listener;

/**
 * 添加/编辑商品。参数 "data"（GoodData）存在时为编辑
 */
public class AddGoodsFragment extends BaseFragment implements OnClickListener {

    public static final String TAG = "AddGoodsFragment";

    @Override
    public String getMyTag() {
        return TAG;
    }

    private LayoutInflater mInflater;
    private GoodData goodData;// 编辑的商品，新增时为 null
    private PopupWindow popupWindow_photo; // 从相册或拍照
    /**
     * Path of the last picked image. The photo callback sets it and mHandler reads it to start the
     * upload.
     */
    private String imagePath;
    /** true：正在添加详情图片；false：正在添加商品图片 */
    private boolean isDetailPicture;

    /**
     * An id of 0 means no category is chosen yet. The second-category button and task() both check
     * for this.
     */
    private int firstCateId;
    private String firstCateName = "";
    private int secondCateId;
    private String secondCateName = "";
    /**
     * Names and city start as empty strings rather than null, so they can go into the request
     * parameters and TextUtils checks directly.
     */
    private String city = "";

    private TextView first_type_TextView;
    private TextView second_type_TextView;
    private TextView city_type_TextView;
    private EditText name_EditText;
    private EditText desc_EditText;
    private EditText old_price_EditText;
    private EditText now_price_EditText;
    private EditText parame_EditText;
    private CheckBox check_integral;
    private LinearLayout integral_layout;
    private EditText integral_EditText;

    /**
     * Both grid adapters hold these same list objects. Adding or deleting through either side
     * changes what task() later submits.
     */
    private ArrayList<UpLoadImage> pictures = new ArrayList<UpLoadImage>();
    private ArrayList<UpLoadImage> pictures_detail = new ArrayList<UpLoadImage>();
    private PictureGridAdapter pictureAdapter;
    private PictureGridAdapter pictureDetailAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is read once here, before the view exists. Its presence switches the title
        // to edit mode, makes showGoods prefill the form, and adds goodsId to the save request.
        if (getArguments() != null && getArguments().containsKey("data")) {
            goodData = (GoodData) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.business_manager_add_layout, container, false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title_text)).setText(goodData == null ? "添加商品" : "编辑商品");

        RelativeLayout btn_first_type = (RelativeLayout) view.findViewById(R.id.btn_first_type);
        RelativeLayout btn_second_type = (RelativeLayout) view.findViewById(R.id.btn_second_type);
        RelativeLayout btn_city_type = (RelativeLayout) view.findViewById(R.id.btn_city_type);
        btn_first_type.setOnClickListener(this);
        btn_second_type.setOnClickListener(this);
        btn_city_type.setOnClickListener(this);
        first_type_TextView = (TextView) view.findViewById(R.id.first_type_textview);
        second_type_TextView = (TextView) view.findViewById(R.id.second_type_textview);
        city_type_TextView = (TextView) view.findViewById(R.id.city_type_textview);

        name_EditText = (EditText) view.findViewById(R.id.name_Edittext);
        desc_EditText = (EditText) view.findViewById(R.id.name_second_Edittext);
        old_price_EditText = (EditText) view.findViewById(R.id.old_price_EditText);
        now_price_EditText = (EditText) view.findViewById(R.id.now_price_EditText);
        parame_EditText = (EditText) view.findViewById(R.id.parame_EditText);

        integral_layout = (LinearLayout) view.findViewById(R.id.integral_layout);
        integral_EditText = (EditText) view.findViewById(R.id.integral_EditText);
        check_integral = (CheckBox) view.findViewById(R.id.check_integral);
        // Showing and hiding the points field follows the checkbox. This includes the setChecked
        // call in showGoods, which fires this listener.
        check_integral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                integral_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // The points field starts hidden and only appears once the box is checked.
        integral_layout.setVisibility(View.GONE);

        GridView picture_Gridview = (GridView) view.findViewById(R.id.picture_grid);
        // The false and true flags tell each adapter which grid it is. Tapping its add cell copies
        // the flag into isDetailPicture.
        pictureAdapter = new PictureGridAdapter(pictures, false);
        picture_Gridview.setAdapter(pictureAdapter);
        GridView picture_detail_Gridview = (GridView) view.findViewById(R.id.picture_detail_grid);
        pictureDetailAdapter = new PictureGridAdapter(pictures_detail, true);
        picture_detail_Gridview.setAdapter(pictureDetailAdapter);

        Button submit_Button = (Button) view.findViewById(R.id.submit_button);
        submit_Button.setOnClickListener(this);

        // Prefilling runs last because showGoods writes into the text views and notifies both
        // adapters built above.
        if (goodData != null) {
            showGoods();
        }
    }

    /**
     * 编辑时填入原商品资料
     */
    private void showGoods() {
        firstCateId = goodData.getFirstCateId();
        // Null names or city from the server become empty, so a missing city blocks saving until
        // one is chosen.
        firstCateName = goodData.getFirstCateName() == null ? "" : goodData.getFirstCateName();
        secondCateId = goodData.getSecondCateId();
        secondCateName = goodData.getSecondCateName() == null ? "" : goodData.getSecondCateName();
        city = goodData.getCity() == null ? "" : goodData.getCity();
        first_type_TextView.setText(firstCateName);
        second_type_TextView.setText(secondCateName);
        city_type_TextView.setText(city);
        name_EditText.setText(goodData.getGoodsName());
        desc_EditText.setText(goodData.getDesInfo());
        // Prices and points are objects that may be missing. Only present values are written, so a
        // missing price leaves its field empty and task() asks for it.
        if (goodData.getPrePrice() != null) {
            old_price_EditText.setText(String.valueOf(goodData.getPrePrice().getValue()));
        }
        if (goodData.getPrice() != null) {
            now_price_EditText.setText(String.valueOf(goodData.getPrice().getValue()));
        }
        parame_EditText.setText(goodData.getGoodsParams());
        // The points box is checked only for a positive value. A value of 0 leaves it unchecked
        // and the field hidden.
        if (goodData.getScoreUpper() != null && goodData.getScoreUpper().getValue() > 0) {
            check_integral.setChecked(true);
            integral_EditText.setText(String.valueOf(goodData.getScoreUpper().getValue()));
        }
        // Server pictures carry only a network path, so the grid loads them from the server rather
        // than from local files.
        for (String path : goodData.getGoodsPicArray()) {
            UpLoadImage image = new UpLoadImage();
            image.setNetworkPath(path);
            pictures.add(image);
        }
        // 商品列表点击时把封面图（thumbnail）追加到了详情图片之后，封面已在商品图片中，这里不再重复
        for (String path : goodData.getGoodsDetailsArray()) {
            // A null entry, or one equal to the thumbnail, is dropped from the detail list.
            if (path == null || path.equals(goodData.getThumbnail())) {
                continue;
            }
            UpLoadImage image = new UpLoadImage();
            image.setNetworkPath(path);
            pictures_detail.add(image);
        }
        pictureAdapter.notifyDataSetChanged();
        pictureDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            close_key();
            backFragment();
            break;
        case R.id.btn_first_type:
            getTypes(0, true);
            break;
        case R.id.btn_second_type:
            // Second-level categories are looked up under the chosen first-level id, so one must
            // be picked first.
            if (firstCateId == 0) {
                ToastUtil.showToast(getActivity(), "请先选择一级分类");
            } else {
                getTypes(firstCateId, false);
            }
            break;
        case R.id.btn_city_type:
            // Request 102 is matched in onActivityResult, which accepts a city only with result
            // code 103.
            startActivityForResult(new Intent(getActivity(), CityList.class), 102);
            break;
        case R.id.submit_button:
            close_key();
            task();
            break;
        case R.id.cancle_button:
            // The popup is built lazily, so cancel checks for null before dismissing.
            if (popupWindow_photo != null && popupWindow_photo.isShowing()) {
                popupWindow_photo.dismiss();
            }
            break;
        case R.id.take_photo_button:
            // The camera button passes 12323 and the album button passes 12321. onActivityResult
            // treats both codes the same.
            popupWindow_photo.dismiss();
            GetPhotoFromAlbum.ChooseWay(this, 12323);
            break;
        case R.id.choose_album_button:
            popupWindow_photo.dismiss();
            GetPhotoFromAlbum.ChooseWay(this, 12321);
            break;
        default:
            break;
        }
    }

    /**
     * 取商品分类：pCateId 为 0 时取一级分类，否则取其下的二级分类
     */
    private void getTypes(final int pCateId, final boolean isFirst) {
        // A pCateId of 0 asks for first-level categories, and any other id asks for that
        // category's children. isFirst decides which field the picked item fills.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pCateId", String.valueOf(pCateId));
        GsonRequest<GoodsCatesResult> gsonRequest = new GsonRequest<GoodsCatesResult>(
                "http://203.0.113.10:8080/Shengzhuli/mobile/goodsCates.htm", GoodsCatesResult.class,
                new Listener<GoodsCatesResult>() {

                    @Override
                    public void onNetworking(boolean ishavecache) {
                        ShowLoadDialog("正在加载，请稍后...");
                        super.onNetworking(ishavecache);
                    }

                    @Override
                    public void onSuccess(GoodsCatesResult response, boolean iscache) {
                        DismissLoadDialog();
                        // Code 0 means success. A missing data or goodsEntity gives an empty list,
                        // which showTypes reports as having no data.
                        if (response.getCode() == 0) {
                            List<GoodsCatesData> types = new ArrayList<GoodsCatesData>();
                            if (response.data != null && response.data.goodsEntity != null) {
                                types.addAll(response.data.goodsEntity);
                            }
                            showTypes(types, isFirst);
                        } else {
                            ToastUtil.showToast(getActivity(), response.getMsg());
                        }
                    }

                    @Override
                    public void onError(BririvelError error, boolean iscache) {
                        DismissLoadDialog();
                        ToastUtil.showToast(getActivity(),
                                VolleyErrorHelper.getMessage(error, getActivity()));
                        super.onError(error, iscache);
                    }
                }, params);
        gsonRequest.setForceUpdate(true);
        // Requests are queued under this fragment's TAG.
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    private void showTypes(final List<GoodsCatesData> types, final boolean isFirst) {
        if (types.size() == 0) {
            ToastUtil.showToast(getActivity(), "暂时没有数据，请稍后再试");
            return;
        }
        // The names array runs parallel to types, so the dialog's which index picks the same entry
        // in both.
        String[] names = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            names[i] = types.get(i).getName();
        }
        new AlertDialog.Builder(getActivity()).setTitle(isFirst ? "一级分类" : "二级分类")
                .setItems(names, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoodsCatesData type = types.get(which);
                        if (isFirst) {
                            // Picking another first category clears the second. With first 3 and
                            // second 7, choosing first 5 resets second to 0, so task() refuses to
                            // save until a new second category is chosen. Picking the same first
                            // category again keeps the second.
                            if (firstCateId != type.getId()) {
                                // 一级分类改变后重新选择二级分类
                                secondCateId = 0;
                                secondCateName = "";
                                second_type_TextView.setText("");
                            }
                            firstCateId = type.getId();
                            firstCateName = type.getName();
                            first_type_TextView.setText(firstCateName);
                        } else {
                            secondCateId = type.getId();
                            secondCateName = type.getName();
                            second_type_TextView.setText(secondCateName);
                        }
                    }
                }).show();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    public void showPopupWindow_photo() {
        // The popup is built once and reused. Its three buttons route to this fragment's onClick,
        // and a tap on the root area dismisses it.
        if (popupWindow_photo == null) {
            View pop_view = mInflater.inflate(R.layout.dialog_photo, null);
            RelativeLayout root = (RelativeLayout) pop_view.findViewById(R.id.dialog_root);
            root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow_photo.dismiss();
                }
            });
            Button take_button = (Button) pop_view.findViewById(R.id.take_photo_button);
            Button album_button = (Button) pop_view.findViewById(R.id.choose_album_button);
            Button cancle_button = (Button) pop_view.findViewById(R.id.cancle_button);
            take_button.setOnClickListener(this);
            album_button.setOnClickListener(this);
            cancle_button.setOnClickListener(this);

            popupWindow_photo = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable and focusable lets touches
            // outside the popup and the back key dismiss it.
            popupWindow_photo.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_photo.setOutsideTouchable(true);
            popupWindow_photo.setFocusable(true);
        }
        // It is anchored to the first child of the activity's content view and shown at the bottom
        // of the screen.
        popupWindow_photo.showAtLocation(((ViewGroup) getActivity().findViewById(
                android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
        // 选择城市
        case 102:
            if (resultCode == 103 && data != null) {
                city = data.getStringExtra("city");
                city_type_TextView.setText(city);
            }
            break;
        // 选择相册、相机
        case 12321:
        case 12323:
            // Both photo codes go through GetPhoto. On success the path is stored and message
            // 12322 is posted to mHandler, which does the upload. On failure only a toast is
            // shown.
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
        // The superclass gets every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 取得图片后上传
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 12322 does anything. It reads imagePath and isDetailPicture at handling
            // time, so the grid chosen when the add cell was tapped decides where the picture
            // goes.
            switch (msg.what) {
            case 12322:
                SubmitPhoto(imagePath, isDetailPicture);
                break;
            }
        };
    };

    /**
     * Multipart POST of the user id and the file. Nothing is added to a grid until the server
     * answers with code 0. A non-zero code shows the server's message, and a transport failure
     * shows a fixed toast.
     */
    private void SubmitPhoto(final String imagePath, final boolean detail) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userID", String.valueOf(Utils.getUser().getId()));
        params.addBodyParameter("file", new File(imagePath));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/Shengzhuli/mobile/fileUpload.htm",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        ShowLoadDialog("正在上传...", false);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        // The reply body is parsed as JSON before the dialog is dismissed. Its
                        // code decides between adding the picture and showing the message.
                        UploadPicResult picResult = gson.fromJson(responseInfo.result,
                                UploadPicResult.class);
                        DismissLoadDialog();
                        if (picResult.getCode() == 0) {
                            // The picture keeps both paths. The local one lets the grid show a
                            // thumbnail without downloading, and the network one is what joinPaths
                            // submits.
                            UpLoadImage image = new UpLoadImage();
                            image.setLocationPath(imagePath);
                            image.setNetworkPath(picResult.getData().getPicUrl());
                            if (detail) {
                                pictures_detail.add(image);
                                pictureDetailAdapter.notifyDataSetChanged();
                            } else {
                                pictures.add(image);
                                pictureAdapter.notifyDataSetChanged();
                            }
                        } else {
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
     * 图片路径以逗号连接
     */
    private String joinPaths(List<UpLoadImage> images) {
        // Only network paths are joined. For paths "a.jpg" and "b.jpg" the result is
        // "a.jpg,b.jpg", and an empty list gives "".
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            if (i > 0) {
                path.append(",");
            }
            path.append(images.get(i).getNetworkPath());
        }
        return path.toString();
    }

    /**
     * 保存商品
     */
    private void task() {
        // Every field is trimmed, so input made only of spaces counts as empty in the checks
        // below.
        String name = name_EditText.getText().toString().trim();
        String desc = desc_EditText.getText().toString().trim();
        String oldPrice = old_price_EditText.getText().toString().trim();
        String nowPrice = now_price_EditText.getText().toString().trim();
        String parame = parame_EditText.getText().toString().trim();
        String integral = integral_EditText.getText().toString().trim();

        // Both categories, city, name, description and both prices are required, and points only
        // when the box is checked. The parameters field may stay empty.
        if (firstCateId == 0 || secondCateId == 0 || TextUtils.isEmpty(city)
                || TextUtils.isEmpty(name) || TextUtils.isEmpty(desc)
                || TextUtils.isEmpty(oldPrice) || TextUtils.isEmpty(nowPrice)
                || (check_integral.isChecked() && TextUtils.isEmpty(integral))) {
            ToastUtil.showToast(getActivity(), "请输入完整信息");
            return;
        }
        // At least one product picture is required. Detail pictures are optional and may join to
        // "".
        if (pictures.size() == 0) {
            ToastUtil.showToast(getActivity(), "请上传商品图片");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(Utils.getUser().getId()));
        // goodsId is sent only when editing. The same address handles both adding and editing.
        if (goodData != null) {
            params.put("goodsId", String.valueOf(goodData.getId()));
        }
        params.put("firstCateId", String.valueOf(firstCateId));
        params.put("firstCateName", firstCateName);
        params.put("secondCateId", String.valueOf(secondCateId));
        params.put("secondCateName", secondCateName);
        params.put("city", city);
        params.put("goodsName", name);
        params.put("desInfo", desc);
        params.put("prePrice", oldPrice);
        params.put("price", nowPrice);
        params.put("goodsPics", joinPaths(pictures));
        params.put("goodsDetails", joinPaths(pictures_detail));
        params.put("goodsParams", parame);
        // With the box unchecked, "0" is sent even if the hidden field still holds text.
        params.put("scoreUpper", check_integral.isChecked() ? integral : "0");

        GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(
                "http://203.0.113.10:8080/Shengzhuli/mobile/addGoods.htm", MyResult.class,
                new Listener<MyResult>() {

                    @Override
                    public void onNetworking(boolean ishavecache) {
                        ShowLoadDialog("正在保存，请稍后...");
                        super.onNetworking(ishavecache);
                    }

                    @Override
                    public void onSuccess(MyResult response, boolean iscache) {
                        DismissLoadDialog();
                        if (response.getCode() == 0) {
                            ToastUtil.showToast(getActivity(), "保存成功");
                            // The caller is notified under TAG with an empty bundle before this
                            // fragment is closed.
                            callOnFinish(TAG, new Bundle());
                            backFragment();
                        } else {
                            ToastUtil.showToast(getActivity(), response.getMsg());
                        }
                    }

                    @Override
                    public void onError(BririvelError error, boolean iscache) {
                        DismissLoadDialog();
                        ToastUtil.showToast(getActivity(),
                                VolleyErrorHelper.getMessage(error, getActivity()));
                        super.onError(error, iscache);
                    }
                }, params);
        gsonRequest.setForceUpdate(true);
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    /**
     * 图片表格，末项为添加按钮
     */
    protected class PictureGridAdapter extends BaseAdapter {

        /**
         * This is the same list object as pictures or pictures_detail, not a copy.
         */
        private final List<UpLoadImage> images;
        private final boolean detail;

        PictureGridAdapter(List<UpLoadImage> images, boolean detail) {
            this.images = images;
            this.detail = detail;
        }

        @Override
        public int getCount() {
            // One extra cell is the add button. An empty list shows only that button, at position
            // 0.
            return images.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.upload_image_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.upload_image);
            Button delete_Button = (Button) view.findViewById(R.id.delete_button);
            // With two images, positions 0 and 1 show pictures and position 2 is the add cell. The
            // add cell hides its delete button.
            if (position == images.size()) {
                imageView.setBackgroundResource(R.drawable.btn_upload_image_select);
                delete_Button.setVisibility(View.GONE);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        close_key();
                        // The grid is recorded before the popup opens, because the upload later
                        // reads it to pick the target list.
                        isDetailPicture = detail;
                        showPopupWindow_photo();
                    }
                });
            } else {
                delete_Button.setVisibility(View.VISIBLE);
                UpLoadImage image = images.get(position);
                // A local path, present only for pictures uploaded here, is decoded small from
                // disk. Otherwise a network path, as for pictures loaded in edit mode, is fetched
                // from the server.
                if (!TextUtils.isEmpty(image.getLocationPath())) {
                    imageView.setImageBitmap(CameraUtil.getCompressBitmap(image.getLocationPath(), 50, 50));
                } else if (!TextUtils.isEmpty(image.getNetworkPath())) {
                    VolleyManager.getInstance().displayImage(
                            "http://203.0.113.10:8080/Shengzhuli/" + image.getNetworkPath(),
                            imageView, ImageLoaderManager.getInstance().getNormalOptions());
                }
                delete_Button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing from the shared list also drops the picture from what task()
                        // submits. The notify call redraws the grid so positions match again.
                        images.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }
}
