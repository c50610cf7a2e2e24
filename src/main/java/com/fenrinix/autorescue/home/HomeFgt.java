/*
 * Home page fragment that, on each resume, sends two requests for the signed-in uid and turns
 * their JSON maps into the screen. The status_list answer fills caseList, which showData filters
 * into the vertical list adapter. The serve_index answer fills data, the user header and the
 * horizontal head strip, then orderMumber fills the order counters. Both adapters are created once
 * in onActivityCreated, which comes before onResume, and later answers push new lists through
 * their notifyDataSetChanged overloads. Taps on the counter images open OrderSizerAty with an
 * order_type, the statistics tap reuses the last data map, and a tap on a head entry opens
 * HomeSubordinateAty.
 */
package com.fenrinix.autorescue.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.android.net.OnHttpListener;
import com.android.view.MeasureListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.adapter.HorizontalHeadAdapter;
import com.fenrinix.autorescue.adapter.MainListAdapter;
import com.fenrinix.autorescue.api.Order;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.base.ProFragment;
import com.fenrinix.autorescue.listener.OnHomeHeadClickListener;
import com.fenrinix.autorescue.mine.MineAmendAty;
import com.fenrinix.autorescue.order.OrderSizerAty;
import com.fenrinix.autorescue.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnHomeHeadClickListener so the horizontal head adapter can report taps back to
 * onHomeHeadClick.
 */
public class HomeFgt extends ProFragment implements OnHomeHeadClickListener {

    /**
     * Built once in onActivityCreated and fed the subordinate entries from each serve_index
     * answer.
     */
    private HorizontalHeadAdapter horizontalHeadAdapter;
    /**
     * Built once in onActivityCreated and fed by showData with the filtered status_list entries.
     */
    private MainListAdapter listViewAdapter;
    @ViewInject(R.id.lv)
    private MeasureListView lv;
    @ViewInject(R.id.sl)
    private ScrollView sl;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.iv_accept)
    private ImageView iv_accept;
    @ViewInject(R.id.iv_Ordering)
    private ImageView iv_Ordering;
    @ViewInject(R.id.iv_sendOrder)
    private ImageView iv_sendOrder;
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
    @ViewInject(R.id.tv_ordersizer)
    private ImageView tv_ordersizer;
    @ViewInject(R.id.tv_set)
    private ImageView tv_set;
    /**
     * Inner data object of the last serve_index answer with code "200". It is null until then, and
     * orderMumber and the statistics tap in onClick both read it.
     */
    private Map<String, String> data;

    /**
     * Entries of the last status_list answer with code "200". showData expects each one to carry a
     * type key.
     */
    private List<Map<String, String>> caseList;
    private List<Map<String, String>> caseImgList;
    private Map<String, String> caseSjList;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.text_xiashu)
    private TextView text_xiashu;
    @ViewInject(R.id.tv_nameType)
    private TextView tv_nameType;
    @ViewInject(R.id.rv)
    private RecyclerView rv;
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
    private OrderSizerAty orderSizerAty;
    private User user;
    private Order order;
    /**
     * Entries from the user key of serve_index. onResume resets this to an empty list before the
     * answer comes.
     */
    private List<Map<String, String>> headList;
    /**
     * Entries from the list key of serve_index, also reset to empty on each resume.
     */
    private List<Map<String, String>> list;

    @Override
    protected void onPrepare() {
        super.onPrepare();

    }

    /**
     * Maps each tapped view to an order_type for OrderSizerAty, all under the same title:
     * iv_sendOrder is 1, iv_Ordering is 2, iv_accept is 3, and rescue1 to rescue5 are 4 to 8. A
     * tap on rescue3 therefore sends order_type 6. The statistics entry sends 0, and tv_set opens
     * MineAmendAty with no extras.
     */
    @OnClick({R.id.iv_sendOrder, R.id.rescue1, R.id.rescue2, R.id.rescue3, R.id.rescue4,
            R.id.rescue5, R.id.iv_Ordering, R.id.iv_accept, R.id.tv_ordersizer, R.id.tv_set})
    private void onClick(View view) {

        // Each branch builds a new Bundle, so extras from an earlier tap never carry over.
        Bundle bundle;
        switch (view.getId()) {
            case R.id.iv_sendOrder:
                bundle = new Bundle();
                bundle.putString("titleName", "全部订单");
                bundle.putInt("order_type", 1);
                startActivity(OrderSizerAty.class, bundle);
                break;
            case R.id.rescue1:
                bundle = new Bundle();
                bundle.putString("titleName", "全部订单");
                bundle.putInt("order_type", 4);
                startActivity(OrderSizerAty.class, bundle);
                break;
            case R.id.rescue2:
                bundle = new Bundle();
                bundle.putString("titleName", "全部订单");
                bundle.putInt("order_type", 5);
                startActivity(OrderSizerAty.class, bundle);
                break;
            case R.id.rescue3:
                bundle = new Bundle();
                bundle.putString("titleName", "全部订单");
                bundle.putInt("order_type", 6);
                startActivity(OrderSizerAty.class, bundle);
                break;
            case R.id.rescue4:
                bundle = new Bundle();
                bundle.putString("titleName", "全部订单");
                bundle.putInt("order_type", 7);
                startActivity(OrderSizerAty.class, bundle);
                break;
            case R.id.rescue5:
                bundle = new Bundle();
                bundle.putString("titleName", "全部订单");
                bundle.putInt("order_type", 8);
                startActivity(OrderSizerAty.class, bundle);
                break;
            case R.id.iv_Ordering:
                bundle = new Bundle();
                bundle.putString("titleName", "全部订单");
                bundle.putInt("order_type", 2);
                startActivity(OrderSizerAty.class, bundle);
                break;
            case R.id.iv_accept://接单
                bundle = new Bundle();
                bundle.putString("titleName", "全部订单");
                bundle.putInt("order_type", 3);
                startActivity(OrderSizerAty.class, bundle);
                break;
            case R.id.tv_ordersizer://订单统计
                bundle = new Bundle();
                bundle.putString("titleName", "订单统计筛选");
                // Passes the three summary values from the last serve_index response as o1 to o3,
                // with order_type 0. Until a response with code "200" has come, the tap does
                // nothing.
                if (data == null) {
                    break;
                }
                String o1 = data.get("number");
                String o2 = data.get("achieve");
                String o3 = data.get("price");
                bundle.putString("o1", o1);
                bundle.putString("o2", o2);
                bundle.putString("o3", o3);
                bundle.putInt("order_type", 0);
                startActivity(OrderSizerAty.class, bundle);
                break;
            case R.id.tv_set:
                startActivity(MineAmendAty.class, null);
                break;

        }
    }

    /**
     * Adds nothing to the base behaviour, because both requests are sent from onResume.
     */
    @Override
    public void onHttpRequest() {
        super.onHttpRequest();
    }

    /**
     * Runs before the first onResume, so headList and list are handed over as they stand then.
     * Later answers change what is shown through notifyDataSetChanged, not through new adapters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation makes rv a sideways strip of head entries.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalHeadAdapter = new HorizontalHeadAdapter(getContext(), headList, this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(horizontalHeadAdapter);

        listViewAdapter = new MainListAdapter(list, getActivity());
        lv.setAdapter(listViewAdapter);


    }

    /**
     * Copies caseList into a new list, dropping every entry whose type is "10", and hands the copy
     * to listViewAdapter. For entries typed "3", "10" and "5", the list shows the first and the
     * third.
     */
    private void showData() {
        List<Map<String, String>> newList = new ArrayList<>();
        for (Map<String, String> listImg : caseList) {
            String type = listImg.get("type");
            if (!(type.equals("10"))) {
                newList.add(listImg);
            }
        }
        listViewAdapter.notifyDataSetChanged(newList);

    }

    /**
     * Writes the counters from data onto order1 to order11. The number and achieve values go to
     * order1 and order2 unchanged. Price goes to order3 with a "¥ " prefix, and a missing price or
     * the text "null" leaves order3 as it was.
     */
    private void orderMumber() {
        String uid = data.get("id");
        String number = data.get("number");
        order1.setText(number);
        String achieve = data.get("achieve");
        order2.setText(achieve);
        String price = data.get("price");

        if (price != null) {
            if (!price.equals("null")) {
                order3.setText("¥ " + price);
            }
        }
        String not = data.get("not");
        // Each of the eight remaining keys follows the same rule: not for order4, already for
        // order5, receiving for order6, start for order7, accomplish for order8, pay for order9,
        // bboc for order10 and accomplishs for order11. A value of exactly "0" hides the badge and
        // any other value shows it, so not "0" hides order4 while not "3" shows "3".
        if (not.equals("0")) {
            order4.setVisibility(View.GONE);
        } else {
            order4.setVisibility(View.VISIBLE);
            order4.setText(not);

        }
        String already = data.get("already");
        if (already.equals("0")) {
            order5.setVisibility(View.GONE);
        } else {
            order5.setVisibility(View.VISIBLE);
            order5.setText(already);
        }
        String receiving = data.get("receiving");
        if (receiving.equals("0")) {
            order6.setVisibility(View.GONE);
        } else {
            order6.setVisibility(View.VISIBLE);
            order6.setText(receiving);
        }
        String start = data.get("start");
        if (start.equals("0")) {
            order7.setVisibility(View.GONE);
        } else {
            order7.setVisibility(View.VISIBLE);
            order7.setText(start);
        }
        String accomplish = data.get("accomplish");
        if (accomplish.equals("0")) {
            order8.setVisibility(View.GONE);
        } else {
            order8.setVisibility(View.VISIBLE);
            order8.setText(accomplish);
        }
        String pay = data.get("pay");
        if (pay.equals("0")) {
            order9.setVisibility(View.GONE);
        } else {
            order9.setVisibility(View.VISIBLE);
            order9.setText(pay);
        }
        String bboc = data.get("bboc");
        if (bboc.equals("0")) {
            order10.setVisibility(View.GONE);
        } else {
            order10.setVisibility(View.VISIBLE);
            order10.setText(bboc);
        }
        String accomplishs = data.get("accomplishs");
        if (accomplishs.equals("0")) {
            order11.setVisibility(View.GONE);
        } else {
            order11.setVisibility(View.VISIBLE);
            order11.setText(accomplishs);
        }

    }

    /**
     * Takes the tapped entry from the adapter's list at position and opens HomeSubordinateAty. The
     * entry's icon goes in as img, its id as id and its username as headName.
     */
    @Override
    public void onHomeHeadClick(List<Map<String, String>> list, int position) {
        Map<String, String> stringStringMap = list.get(position);
        String id = stringStringMap.get("id");
        String icon = stringStringMap.get("icon");
        String username = stringStringMap.get("username");
        Bundle bundle = new Bundle();
        bundle.putString("img", icon);
        bundle.putString("id", id);
        bundle.putString("headName", username);
        startActivity(HomeSubordinateAty.class, bundle);
    }

    /**
     * Everything here runs on each resume, so both requests repeat and the page refreshes whenever
     * it comes back into view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // New User and Order instances are made on each resume, and the callbacks below use these
        // and the uid read here.
        user = new User();
        order = new Order();
        String uid = getUserInfo().get("uid");

        // Only a code of "200" replaces caseList, and a failure leaves the list as it was. The
        // success handler also calls dissDialog, so this answer can close the dialog opened
        // further down.
        order.status_list(uid, "1", null, null, null, new OnHttpListener() {
            @Override
            public void onHttpSucceed(HttpResponse response) {
                dissDialog();
                String body = response.body();
                Map<String, String> map = JsonParser.parseJSONObject(body);
                String code = map.get("code");
                String msg = map.get("msg");
                Log.i("result", "数据返回--------" + response.url()+ "---" + body);
                if (code.equals("200")) {
                    caseList = JsonParser.parseJSONArray(map.get("data"));
                    showData();
                }
            }

            @Override
            public void onHttpFailure(HttpResponse response) {

            }
        });

        // These lists are reset before serve_index answers. If the answer lacks user or carries
        // "null" there, headList stays empty and a "200" answer hides rv.
        headList = new ArrayList<>();
        list = new ArrayList<>();
        //setRootViewFitsSystemWindows 如果设置为true 会占用状态栏的位置
        StatusBarUtil.setRootViewFitsSystemWindows(getActivity(), true);
        //状态栏设置为透明并且顶上
        StatusBarUtil.setTranslucentStatus(getActivity());
        //设置状态栏字体为深色 如果不支持则会设置状态栏为半透明黑色
        if (!StatusBarUtil.setStatusBarDarkTheme(getActivity(), true)) {
            //如果不支持设置深色风格 为了兼容需要设置 半透明黑色
            StatusBarUtil.setStatusBarColor(getActivity(), 0x55000000);
        }
        // These last three calls set the final look and replace what the lines above set: content
        // not fitted to the system window, an orange bar, and the dark status bar theme turned
        // off.
        StatusBarUtil.setRootViewFitsSystemWindows(getActivity(), false);
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(getActivity(), false);
        // Scrolls to the top only on the first resume. isFirst then stays false, so later returns
        // keep the scroll position.
        if (isFirst) {
            sl.smoothScrollTo(0, 0);
            isFirst = false;
        }
        // A missing dutyid is sent as an empty string rather than null.
        String dutyid = getUserInfo().get("dutyid");
        if (dutyid == null) {
            dutyid = "";
        }
        // The serve_index callbacks close this dialog on both success and failure.
        showLoadDialog();
        user.serve_index(uid, "1", dutyid, new OnHttpListener() {
            @Override
            public void onHttpSucceed(HttpResponse response) {
                dissDialog();
                // A fragment that left its page meanwhile has nothing left to fill.
                if (!isAdded()) {
                    return;
                }
                String body = response.body();
                String url = response.url();
                Map<String, String> map = JsonParser.parseJSONObject(body);
                String code = map.get("code");
                // Any other code leaves data, the header and the counters from the previous answer
                // in place.
                if (code.equals("200")) {
                    Log.i("result", "数据返回--------" + url + "---" + body);

                    data = JsonParser.parseJSONObject(map.get("data"));
                    String user_data = data.get("user_data");
                    Log.i("result", "用户信息--" + user_data);
                    // user_data is itself a JSON object string. If it is absent or empty, the
                    // name, role label and avatar stay as they were.
                    if (user_data != null && !user_data.equals("")) {
                        Map<String, String> user = JsonParser.parseJSONObject(user_data);
                        String userdutyid = user.get("dutyid");

                        if (userdutyid != null) {
                            // A dutyid of "2" gives the first label and shows text_xiashu, and any
                            // other value gives the second label and hides it. No dutyid at all
                            // blanks the label.
                            if ("2".equals(userdutyid)) {
                                tv_nameType.setText("客户经理");
                                text_xiashu.setVisibility(View.VISIBLE);
                            } else {
                                tv_nameType.setText("用户服务");
                                text_xiashu.setVisibility(View.GONE);
                            }
                        } else {

                            tv_nameType.setText("");
                            text_xiashu.setVisibility(View.GONE);
                        }

                        String username = user.get("username");
                        // An absent username and the text "null" both give an empty name.
                        if (username != null) {
                            if (!username.equals("null")) {
                                tv_name.setText(username);
                            } else {
                                tv_name.setText("");
                            }
                        } else {
                            tv_name.setText("");
                        }
                        String icon = user.get("icon");
                        RequestOptions options = RequestOptions.circleCropTransform();
                        // The icon value is appended to a fixed host and loaded with a circle crop
                        // into iv_head.
                        Glide.with(HomeFgt.this).load("http://rescue-img.example" + icon).apply(options).into(iv_head);
                    }


                    String user1 = data.get("user");
                    Log.i("result", "result---user-----" + user1);
                    if (user1 != null) {
                        if (!user1.equals("null")) {
                            headList = JsonParser.parseJSONArray(user1);
                        }
                    }
                    String list1 = data.get("list");
                    if (list1 != null) {
                        if (!list1.equals("null")) {
                            list = JsonParser.parseJSONArray(list1);
                        }
                    }

                    // This check sets text_xiashu last and overrides the dutyid branch above. With
                    // dutyid "2" but an empty user array, text_xiashu ends hidden, and any
                    // non-empty array shows rv and text_xiashu together.
                    if (headList != null) {
                        if (headList.size() != 0) {
                            rv.setVisibility(View.VISIBLE);
                            horizontalHeadAdapter.notifyDataSetChanged(headList);
                            text_xiashu.setVisibility(View.VISIBLE);
                        } else {
                            rv.setVisibility(View.GONE);
                            text_xiashu.setVisibility(View.GONE);
                        }
                    } else {
                        rv.setVisibility(View.GONE);
                        text_xiashu.setVisibility(View.GONE);
                    }
                    // Runs after data has been replaced, so the counters come from this answer.
                    orderMumber();

                }
            }

            // Only the dialog is closed, and the screen keeps the content of the previous answer.
            @Override
            public void onHttpFailure(HttpResponse response) {
                dissDialog();
            }
        });
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_homepage;

    }
    /**
     * Starts true and is set to false at the first resume. In this class only onResume reads it.
     */
    boolean isFirst = true;
}
