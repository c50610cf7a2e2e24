/*
 * Shows a dashboard for one subordinate account: the launching intent supplies its id, avatar path
 * and display name, and onPrepare sends a serve_index request for that id. The reply is handled in
 * onHttpSucceed, which keeps its "data" object in the data field, fills the list through
 * MainListAdapter and calls headOrderMumber to write the totals and per-status counters. Each
 * order tile opens OrderSizerAty with an order_type from 1 to 8 and the same sonId. The statistics
 * filter tile sends order_type 0 and also forwards number, achieve and price from data, so it only
 * acts after a successful reply.
 */
package com.fenrinix.autorescue.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.page.BaseActivity;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.android.view.MeasureListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.adapter.MainListAdapter;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.mine.MineAmendAty;
import com.fenrinix.autorescue.order.OrderSizerAty;
import com.fenrinix.autorescue.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The annotated view fields are used in onPrepare without any findViewById call, so they depend on
 * the ViewInject binding done by the base page.
 */
public class HomeSubordinateAty extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.lv)
    private MeasureListView lv;
    /**
     * order1 to order3 receive the number, achieve and price totals in headOrderMumber. order4 to
     * order11 receive the not, already, receiving, start, accomplish, pay, bboc and accomplishs
     * counts and are hidden whenever a count is "0".
     */
    @ViewInject(R.id.order1)
    private TextView order1;
    @ViewInject(R.id.order2)
    private TextView order2;
    @ViewInject(R.id.order3)
    private TextView order3;
    @ViewInject(R.id.order4)
    private TextView order4;
    @ViewInject(R.id.order5)
    private TextView order5;
    @ViewInject(R.id.order6)
    private TextView order6;
    @ViewInject(R.id.order7)
    private TextView order7;
    @ViewInject(R.id.order8)
    private TextView order8;
    @ViewInject(R.id.order9)
    private TextView order9;
    @ViewInject(R.id.order10)
    private TextView order10;
    @ViewInject(R.id.order11)
    private TextView order11;
    /**
     * rescue1 to rescue5, together with iv_sendOrder, iv_Ordering and iv_accept, are only tap
     * targets. onClick maps them to order_type values: iv_sendOrder 1, iv_Ordering 2, iv_accept 3,
     * and rescue1 to rescue5 give 4 to 8.
     */
    @ViewInject(R.id.rescue1)
    private ImageView rescue1;
    @ViewInject(R.id.rescue2)
    private ImageView rescue2;
    @ViewInject(R.id.rescue3)
    private ImageView rescue3;
    @ViewInject(R.id.rescue4)
    private ImageView rescue4;
    @ViewInject(R.id.rescue5)
    private ImageView rescue5;
    @ViewInject(R.id.iv_accept)
    private ImageView iv_accept;
    @ViewInject(R.id.iv_Ordering)
    private ImageView iv_Ordering;
    @ViewInject(R.id.iv_sendOrder)
    private ImageView iv_sendOrder;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_nameType)
    private TextView tv_nameType;
    @ViewInject(R.id.tv_set)
    private ImageView tv_set;


    /**
     * A new adapter is built for every successful reply whose list is not "null", and it replaces
     * the one already on lv.
     */
    private MainListAdapter listViewAdapter;
    /**
     * Each row is a string-keyed map parsed from the "list" entry of the reply's data object.
     */
    private List<Map<String, String>> headOrderList = new ArrayList<>();
    /**
     * The parsed "data" object of the latest reply with code "200". It stays null until then and
     * is read by both onClick and headOrderMumber.
     */
    private Map<String, String> data;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_home_head;
    }

    @ViewInject(R.id.imageBack)
    private ImageView imageBack;
    @ViewInject(R.id.tv_ordersizer)
    private ImageView tv_ordersizer;
    /**
     * Taken from the "id" extra. It is sent with the serve_index request and forwarded as "sonId"
     * in every OrderSizerAty bundle.
     */
    String sonId;


    @Override
    protected void onPrepare() {
        super.onPrepare();
        App.add(this);
        Intent intent = getIntent();
        // The status bar is first made translucent with the dark theme, falling back to a
        // translucent black fill when that call returns false. The next three calls override this
        // with no system-window fitting, an orange bar and the dark theme off, and that is the
        // state that remains.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        sonId = intent.getStringExtra("id");
        String head = intent.getStringExtra("img");
        String name = intent.getStringExtra("headName");
        tv_name.setText(name);
        tv_nameType.setText("用户服务");
        RequestOptions requestOptions = RequestOptions.circleCropTransform();
        // The avatar is circle-cropped and loaded from the server base joined with the relative
        // "img" path.
        Glide.with(this).load("http://server.example" + head).apply(requestOptions).into(iv_head);


        imageBack.setOnClickListener((v) -> {finish();});
        User user = new User();
        // The reply is processed in onHttpSucceed, so counters and list stay empty until a
        // response arrives.
        user.serve_index(sonId, "1", null, this);
        lv.setOnItemClickListener(this);
    }

    /**
     * Only these ids reach this handler; imageBack has its own listener set in onPrepare.
     */
    @OnClick({R.id.rescue2, R.id.iv_sendOrder, R.id.rescue3, R.id.iv_accept, R.id.iv_Ordering, R.id.rescue4, R.id.rescue5, R.id.rescue1, R.id.tv_set, R.id.tv_ordersizer})
    private void onClick(View view) {
        switch (view.getId()) {

            //设置
            case R.id.tv_set:
                startActivity(MineAmendAty.class, null);
                break;
            //全部订单
            case R.id.iv_sendOrder:
                // Every order tile builds the same kind of bundle and only order_type differs. For
                // example, iv_Ordering sends 2 and rescue5 sends 8.
                Bundle bundle1 = new Bundle();
                bundle1.putString("titleName", "全部订单");
                bundle1.putInt("order_type", 1);
                bundle1.putString("sonId", sonId);

                startActivity(OrderSizerAty.class, bundle1);
                break;
            case R.id.iv_Ordering:
                Bundle bundle2 = new Bundle();
                bundle2.putString("titleName", "全部订单");
                bundle2.putInt("order_type", 2);
                bundle2.putString("sonId", sonId);

                startActivity(OrderSizerAty.class, bundle2);
                break;
            case R.id.iv_accept:
                Bundle bundle3 = new Bundle();
                bundle3.putString("titleName", "全部订单");
                bundle3.putInt("order_type", 3);
                bundle3.putString("sonId", sonId);

                startActivity(OrderSizerAty.class, bundle3);
                break;
            case R.id.rescue1:
                Bundle bundle4 = new Bundle();
                bundle4.putString("titleName", "全部订单");
                bundle4.putInt("order_type", 4);
                bundle4.putString("sonId", sonId);

                startActivity(OrderSizerAty.class, bundle4);
                break;
            case R.id.rescue2:
                Bundle bundle5 = new Bundle();
                bundle5.putString("titleName", "全部订单");
                bundle5.putInt("order_type", 5);
                bundle5.putString("sonId", sonId);

                startActivity(OrderSizerAty.class, bundle5);
                break;
            case R.id.rescue3:
                Bundle bundle6 = new Bundle();
                bundle6.putString("titleName", "全部订单");
                bundle6.putInt("order_type", 6);
                bundle6.putString("sonId", sonId);

                startActivity(OrderSizerAty.class, bundle6);
                break;
            case R.id.rescue4:
                Bundle bundle7 = new Bundle();
                bundle7.putString("titleName", "全部订单");
                bundle7.putInt("order_type", 7);
                bundle7.putString("sonId", sonId);

                startActivity(OrderSizerAty.class, bundle7);
                break;
            case R.id.rescue5:
                Bundle bundle8 = new Bundle();
                bundle8.putString("titleName", "全部订单");
                bundle8.putInt("order_type", 8);
                bundle8.putString("sonId", sonId);
                startActivity(OrderSizerAty.class, bundle8);
                break;
            //订单统计筛选
            case R.id.tv_ordersizer:
                Bundle bundle9 = new Bundle();
                bundle9.putString("titleName", "订单统计筛选");
                // data is assigned only after a reply with code "200"; until then the tap does
                // nothing.
                if (data == null) {
                    break;
                }
                // These three values are the same ones headOrderMumber shows in order1 to order3,
                // passed on as o1 to o3.
                String o1 = data.get("number");
                String o2 = data.get("achieve");
                String o3 = data.get("price");
                bundle9.putString("o1", o1);
                bundle9.putString("o2", o2);
                bundle9.putString("o3", o3);
                bundle9.putString("sonId", sonId);
                bundle9.putInt("order_type", 0);
                startActivity(OrderSizerAty.class, bundle9);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        Log.i("result", "body---------" + response.body());
        // The parser returns every field as a string, so nested objects such as "data" and "list"
        // come back as JSON text and are parsed again below.
        Map<String, String> hashMap = JsonParser.parseJSONObject(response.body());
        String code = hashMap.get("code");
        String msg = hashMap.get("msg");

        // Any code other than "200" only shows msg in a toast, so data, the list and the counters
        // keep their previous values.
        if (code.equals("200")) {
            data = JsonParser.parseJSONObject(hashMap.get("data"));

            // The list is compared with the text "null" because the parser yields strings. In that
            // case the existing adapter stays, but the counters are still refreshed.
            if(!data.get("list").equals("null")){
                headOrderList.clear();
                headOrderList = JsonParser.parseJSONArray(data.get("list"));

                listViewAdapter = new MainListAdapter(headOrderList, HomeSubordinateAty.this);
                lv.setAdapter(listViewAdapter);
            }
            headOrderMumber();
        } else {
            showToast(msg);
        }

    }

    /**
     * Copies the totals and counters from data into the header views, so it needs data to be set.
     * The "price" guard means a missing or "null" price leaves order3 with its earlier text.
     */
    private void headOrderMumber() {
        String id = data.get("id");


        String number = data.get("number");
        order1.setText(number);

        String achieve = data.get("achieve");

        order2.setText(achieve);

        String price = data.get("price");

        if (price != null && !price.equals("null")) {
            // For example, price "12.5" is shown as "¥ 12.5".
            order3.setText("¥ " + price);
        }

        String not = data.get("not");

        // Each counter works the same way. For example, not = "3" shows "3" in order4 and makes it
        // visible, while not = "0" sets it to GONE.
        if (not.equals("0")) {
            order4.setVisibility(View.GONE);
        } else {
            order4.setText(not);
            order4.setVisibility(View.VISIBLE);
        }

        String already = data.get("already");
        if (already.equals("0")) {
            order5.setVisibility(View.GONE);
        } else {
            order5.setText(already);
            order5.setVisibility(View.VISIBLE);

        }
        String receiving = data.get("receiving");
        if (receiving.equals("0")) {
            order6.setVisibility(View.GONE);
        } else {
            order6.setText(receiving);
            order6.setVisibility(View.VISIBLE);

        }
        String start = data.get("start");
        if (start.equals("0")) {
            order7.setVisibility(View.GONE);
        } else {
            order7.setText(start);
            order7.setVisibility(View.VISIBLE);

        }
        String accomplish = data.get("accomplish");
        if (accomplish.equals("0")) {
            order8.setVisibility(View.GONE);
        } else {
            order8.setText(accomplish);
            order8.setVisibility(View.VISIBLE);

        }
        String pay = data.get("pay");
        if (pay.equals("0")) {
            order9.setVisibility(View.GONE);
        } else {
            order9.setText(pay);
            order9.setVisibility(View.VISIBLE);

        }
        String bboc = data.get("bboc");
        if (bboc.equals("0")) {
            order10.setVisibility(View.GONE);
        } else {
            order10.setText(bboc);
            order10.setVisibility(View.VISIBLE);

        }
        String accomplishs = data.get("accomplishs");
        if (accomplishs.equals("0")) {
            order11.setVisibility(View.GONE);
        } else {

            order11.setText(accomplishs);
            order11.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Row taps are received here but trigger no action.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
