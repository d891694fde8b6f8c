/*
 * Shows a confirm-order screen for the orders passed in through the launching Intent and, on
 * submit, turns them into one payment request. onCreate reads the "goodsType" string and the
 * serialized "data" list. initview then builds a list that cannot be refreshed: its adapter
 * renders one row per order, with each order's goods inflated inside that row, and a footer holds
 * the submit button. onClick adds up prices, freight and scores, copies identifiers from the first
 * order, and starts BuyChoiceWayFragment with request code 10. When a "type" extra is present, the
 * "price" extra string replaces the computed totals both on screen and in the request.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.CreateOrderData;
import com.welritra.redwine.dao.OrderData;
import com.welritra.redwine.dao.OrderGoodsData;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.util.ArrayList;

/***
 * 提交订单界面
 *
 */
public class BuySureOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = "BuySureOrderActivity";
    @Override
    public String getMyTag() {
        return TAG;
    }
    private LayoutInflater mInflater;
    private MyAdapter adapter ;
    /**
     * Replaced in onCreate by the Intent's "data" list. The adapter, row binding and submit all
     * read it, so the launching Intent must carry a non-null list.
     */
    private ArrayList<OrderData> data = new ArrayList<OrderData>();
    /**
     * Passed on unchanged to the next screen as its "goodsType" extra.
     */
    private String goodsType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview_layout);
        mInflater = LayoutInflater.from(this);
        goodsType = getIntent().getStringExtra("goodsType");
        data = (ArrayList<OrderData>) getIntent().getSerializableExtra("data");
        // Must run after data is assigned, because it attaches the adapter that reads data.
        initview();
    }

    private RefreshListViewLayout refreshListViewLayout;

    private void initview() {
        ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
        back_Button.setVisibility(View.VISIBLE);
        back_Button.setOnClickListener(this);

        TextView right_View = (TextView) findViewById(R.id.right_btn);
        right_View.setVisibility(View.GONE);

        TextView title_View = (TextView) findViewById(R.id.title_text);
        title_View.setText("确认订单");

        refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
        refreshListViewLayout.setpopviewLayoutVisible(View.GONE);// 调用本方法设置popviewLayout的可见性
        PullToRefreshListView mPullRefreshListView = refreshListViewLayout.getListView();
        // Pull gestures are turned off, so the list only shows the orders it already received.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ListView listview = mPullRefreshListView.getRefreshableView();
        adapter = new MyAdapter() ;
        listview.setAdapter(adapter);

        // Inflated without a parent and added as a footer, so the submit button scrolls below the
        // last order row.
        View footer = mInflater.inflate(R.layout.buy_sure_order_footer_layout, null);
        Button submit_button = (Button) footer.findViewById(R.id.submit_button);
        submit_button.setOnClickListener(this);
        listview.addFooterView(footer);
    }


    @Override
    public void onClick(View v) {
        this.click_return();
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.submit_button:
                // The grand total is each order's total price plus its freight, summed over all
                // orders. For example, an order of 100 with freight 10 and an order of 50 with
                // freight 0 give 160.
                double goodsTotalPrice = 0 ;
                // Sums getScoreUpper for every goods line of every order, so each order's
                // sub-order list must be non-null.
                double goodsTotalScore = 0;
                for(int i = 0 ;i < data.size();i ++){
                    goodsTotalPrice = goodsTotalPrice + data.get(i).getTotalPrice().getValue()+data.get(i).getFreight().getValue();
                    ArrayList<OrderGoodsData> sub = data.get(i).getSubOrderDetails();
                    for(int j = 0 ; j< sub.size() ; j++){
                        goodsTotalScore = goodsTotalScore +sub.get(j).getScoreUpper().getValue();
                    }
                }
                CreateOrderData createOrderData = new CreateOrderData();
                // Order number and tour order id come only from the first order, so submit needs
                // at least one order; get(0) throws on an empty list.
                createOrderData.setOrderNumber(data.get(0).getOrderNumber());
                createOrderData.setTourOrderId(data.get(0).getTourOrderId());
                createOrderData.setId(0);

                // With a "type" extra, the "price" string must parse as a double, such as "88.5",
                // or parseDouble throws. That value replaces the computed price total, while the
                // score total above is still used.
                if(getIntent().hasExtra("type")){
                    double price = Double.parseDouble(getIntent().getStringExtra("price"));
                    createOrderData.setGoodsTotalPrice(price);
                }else {
                    createOrderData.setGoodsTotalPrice(goodsTotalPrice);
                }
                createOrderData.setTotalscore(goodsTotalScore);

                // The request code is not checked on return; onActivityResult reacts only to the
                // result code.
                Intent intent = new Intent(this,BuyChoiceWayFragment.class);
                intent.putExtra("data", createOrderData);
                intent.putExtra("goodsType", goodsType);
                startActivityForResult(intent, 10);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 10 is handed back to this screen's caller and closes this
        // screen, so the whole flow unwinds. Result code 10 leaves this screen open.
        if(resultCode !=10){
            setResult(resultCode);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds one row per entry in data. getItem returns null and getItemId returns 0 for every
     * position, so items cannot be looked up through the adapter.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return data.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.order_list_item_layout, null);
                holder.order_code_TextView = (TextView) convertView.findViewById(R.id.order_code);
                holder.state_textview = (TextView) convertView.findViewById(R.id.state_textview);

                holder.freight_layout = (LinearLayout) convertView.findViewById(R.id.freight_layout);
                holder.way_layout = (LinearLayout) convertView.findViewById(R.id.way_layout);
                holder.freight_textview = (TextView) convertView.findViewById(R.id.freight_textview);
                holder.time_textview = (TextView) convertView.findViewById(R.id.time_textview);
                holder.way_textview = (TextView) convertView.findViewById(R.id.way_textview);

                /**物流相关**/
                holder.location_way_layout = (LinearLayout) convertView.findViewById(R.id.location_way_layout);
                holder.location_mobile_textview = (TextView) convertView.findViewById(R.id.location_mobile_textview);
                holder.express_way_layout = (LinearLayout) convertView.findViewById(R.id.express_way_layout);
                holder.way_companyname_textview = (TextView) convertView.findViewById(R.id.way_companyname_textview);
                holder.way_price_textview = (TextView) convertView.findViewById(R.id.way_price_textview);
                holder.way_code_textview = (TextView) convertView.findViewById(R.id.way_code_textview);

                holder.total_price_TextView = (TextView) convertView.findViewById(R.id.total_price);

                holder.btn_layout = (RelativeLayout) convertView.findViewById(R.id.btn_layout);
                holder.submit_button_appraise = (TextView) convertView.findViewById(R.id.submit_button_appraise);
                holder.submit_button_pay = (TextView) convertView.findViewById(R.id.submit_button_pay);
                holder.submit_button_Receiving = (TextView) convertView.findViewById(R.id.submit_button_Receiving);

                holder.order_layout = (LinearLayout) convertView.findViewById(R.id.order_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.btn_layout.setVisibility(View.GONE);
            holder.way_layout.setVisibility(View.GONE);
            holder.submit_button_pay.setVisibility(View.GONE);
            holder.submit_button_appraise.setVisibility(View.GONE);
            holder.submit_button_Receiving.setVisibility(View.GONE);
            holder.freight_layout.setVisibility(View.VISIBLE);
            holder.freight_textview.setText(String.valueOf(data.get(position).getFreight().getValue()));

            holder.order_code_TextView.setText(data.get(position).getSubOrderNumber());
            // The "type" extra switches the row total to the raw "price" extra string; otherwise
            // the row shows the order's own total price.
            if(getIntent().hasExtra("type")){
                holder.total_price_TextView.setText("￥" + getIntent().getStringExtra("price"));
            }else {
                holder.total_price_TextView.setText("￥" + data.get(position).getTotalPrice().getValue());
            }

            // Clears goods views left from an earlier binding of a recycled row before inflating
            // one child per goods line, so goods do not pile up.
            holder.order_layout.removeAllViews();
            ArrayList<OrderGoodsData> subOrderDetails = data.get(position).getSubOrderDetails();
            for (int i = 0; i < subOrderDetails.size(); i++) {
                OrderGoodsData goodsData = subOrderDetails.get(i);
                View view = mInflater.inflate(R.layout.order_goods_list_item2_layout, null);
                holder.order_layout.addView(view);

                LinearLayout note_layout = (LinearLayout) view.findViewById(R.id.note_layout);
                TextView note_textview = (TextView) view.findViewById(R.id.note_textview);

                LinearLayout refund_layout = (LinearLayout) view.findViewById(R.id.refund_layout);
                TextView refund_company_textview = (TextView) view.findViewById(R.id.refund_company_textview);
                TextView submit_button_returning = (TextView) view.findViewById(R.id.submit_button_returning);

                ImageView preview_imageview = (ImageView) view.findViewById(R.id.preview_imageview);
                TextView title_textview = (TextView) view.findViewById(R.id.title_textview);


                // 只显示现价，隐藏原价
                TextView now_price = (TextView) view.findViewById(R.id.now_price);
                TextView old_price = (TextView) view.findViewById(R.id.old_price);
                old_price.setVisibility(View.GONE);

                TextView number_textview = (TextView) view.findViewById(R.id.number_textview);
                if (goodsData.getGoodsImg().size() > 0) {
                    // Only the first image path is used, appended to a fixed server prefix and
                    // loaded asynchronously by VolleyManager.
                    VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/"+goodsData.getGoodsImg().get(0), preview_imageview, ImageLoaderManager.getInstance().getNormalOptions());
                } else {
                    //默认图片
                    preview_imageview.setBackgroundResource(R.drawable.default_icon_160159);
                }
                title_textview.setText(goodsData.getGoodsName());
                // A goods line with no price keeps the text that comes with the inflated layout.
                if (goodsData.getPrice() != null) {
                    now_price.setText("￥" + goodsData.getPrice().getValue());
                }
                number_textview.setText(goodsData.getGoodsCount() + "");

                note_layout.setVisibility(View.GONE);
                refund_layout.setVisibility(View.GONE);
                submit_button_returning.setVisibility(View.GONE);

                // With the "type" extra, every goods line shows the same "price" extra, overriding
                // the per-item price set above.
                if(getIntent().hasExtra("type")){

                    now_price.setText("￥" + getIntent().getStringExtra("price"));
                }


            }

            return convertView;
        }
        /**
         * Caches a row's child views so that findViewById runs only when the row is first
         * inflated.
         */
        public class ViewHolder {
            /*
             * 顶部
             */
            private TextView order_code_TextView;// 订单编号
            private TextView state_textview;// 订单状态

            /**物流相关**/
            private LinearLayout freight_layout ;
            private LinearLayout way_layout ;
            private TextView freight_textview;
            private TextView time_textview;
            private TextView way_textview;
            private LinearLayout location_way_layout; // 定位物流
            private TextView location_mobile_textview;
            private LinearLayout express_way_layout;// 快递
            private TextView way_companyname_textview; // 物流公司
            private TextView way_price_textview; // 配送费用
            private TextView way_code_textview; // 运单号
            /*
             * 产品布局
             */
            LinearLayout order_layout;

            /*
             * 底部
             */
            private TextView total_price_TextView;// 钱数
            public TextView submit_button_appraise;
            public TextView submit_button_pay;
            public TextView submit_button_Receiving;
            private RelativeLayout btn_layout;
        }
    }
}
