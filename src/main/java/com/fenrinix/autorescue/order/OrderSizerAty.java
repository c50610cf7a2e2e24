/*
 * Hosts an order list with one tab per status, each tab an OrderTypeFgt that loads its own orders,
 * plus an optional date-range search. The intent supplies the starting tab ("order_type"), the
 * title, an optional sub-account id ("sonId") and three counts ("o1" to "o3"). The starting tab
 * decides whether the search panel and counts are shown, and tv_menu toggles the panel later. A
 * search sends a status_list request for the chosen dates, and the result is handed to the
 * fragment on the page showing at that moment.
 */
package com.fenrinix.autorescue.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.dialog.SelectorDialog;
import com.android.app.page.BaseFragment;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.google.android.material.tabs.TabLayout;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.adapter.FragmentAdapter;
import com.fenrinix.autorescue.api.Order;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.base.ProActivity;
import com.fenrinix.autorescue.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderSizerAty extends ProActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.vp_menu_tab_layout)
    private TabLayout tabLayout;

    @ViewInject(R.id.vp)
    private ViewPager vp;

    @ViewInject(R.id.tv_menu)
    private TextView tv_menu;

    @ViewInject(R.id.ll_search)
    private LinearLayout ll_search;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    private FragmentAdapter adapter;

    @ViewInject(R.id.iv_backs)
    private ImageView iv_backs;

    @ViewInject(R.id.et_start)
    private TextView et_start;

    @ViewInject(R.id.tv_search)
    private TextView tv_search;

    @ViewInject(R.id.et_end)
    private TextView et_end;

    @ViewInject(R.id.order1)
    private TextView order1;

    @ViewInject(R.id.order2)
    private TextView order2;

    @ViewInject(R.id.order3)
    private TextView order3;

    @ViewInject(R.id.ll_order_count)
    private LinearLayout ll_order_count;

    @ViewInject(R.id.ll_seek)
    private LinearLayout ll_seek;

    /**
     * The array index ties the parts together: it is the tab position, the orderType each fragment
     * receives and the page that "order_type" selects. Index 0, "全部", covers all statuses.
     */
    private String[] menuNames = {"全部", "未派单", "已派单", "已接单", "开始救援", "完成救援", "已付现", "已挂账", "已完成"};
    private List<String> menuList = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();

    private Order order;

    private int orderType;

    private String sonId;

    private String titleName;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_order_vp;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        App.add(this);

        /**
         * 状态栏设置
         */
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        // 设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            // 如果为深色模式设置失败，则改为使用半透明效果
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(this, false);

        order = new Order();

        final Intent intent = getIntent();
        // When the extra is absent this defaults to 0, which opens the first tab and shows the
        // search panel and counts.
        orderType = intent.getIntExtra("order_type", 0);
        titleName = intent.getStringExtra("titleName");
        sonId = intent.getStringExtra("sonId");
        tv_title.setText(titleName);

        // With 0, both the search panel and the count row are visible; with any other value, both
        // are hidden.
        showSearchOrderView(orderType);

        for (int i = 0; i < menuNames.length; i++) {
            menuList.add(menuNames[i]);
        }

        //给Fragment传值
        for (int i = 0; i < menuNames.length; i++) {

            OrderTypeFgt stateFgt = new OrderTypeFgt();

            //为Fragment传值
            Bundle bundle = new Bundle();
            // The loop index becomes the fragment's status filter, so the fourth tab, "已接单", gets
            // 3.
            bundle.putInt("orderType", i);
            // When the intent carries no sonId this is null, and the fragment then falls back to
            // the logged-in uid.
            bundle.putString("sonId", sonId);

            stateFgt.setArguments(bundle);
            fragments.add(stateFgt);
        }

        for (String menuName : menuNames) {
            tabLayout.addTab(tabLayout.newTab().setText(menuName));
        }

        // Selecting a tab moves the pager to the page at the same index.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.notifyDataSetChanged(menuList, fragments);

        vp.setAdapter(adapter);
        tabLayout.setupWithViewPager(vp);
        // The page-change callbacks below are empty, so paging only changes which fragment is
        // visible.
        vp.addOnPageChangeListener(this);

        numberOrder();
        // Called after the adapter is attached, so the pager has pages to move to.
        setPagePosition(orderType);

        // For tab 1 the menu label becomes "查询", so the first tap on tv_menu opens the panel.
        if(orderType == 1){
            ll_search.setVisibility(View.GONE);
            tv_menu.setText("查询");
        }

    }

    @OnClick({R.id.et_end, R.id.et_start, R.id.iv_back, R.id.iv_backs, R.id.tv_search, R.id.tv_menu})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_backs:
                finish();
                break;

            case R.id.et_end:
                // The selector's callback writes the chosen date into the field, and the search
                // below reads it back as text.
                SelectorDialog.showDateTimeSelector(OrderSizerAty.this, 1, date -> et_end.setText(date));
                break;

            case R.id.et_start:
                SelectorDialog.showDateTimeSelector(OrderSizerAty.this, 1, date -> et_start.setText(date));
                break;

            case R.id.tv_search:
                String startDate = et_start.getText().toString();
                String endDate = et_end.getText().toString();
                // The start date is checked first, so when both are empty only the start-date
                // prompt appears.
                if(TextUtils.isEmpty(startDate)){
                    showToast("请选择开始日期");
                    return;
                }else if(TextUtils.isEmpty(endDate)){
                    showToast("请选择结束日期");
                    return;
                }

                // Like OrderTypeFgt: a non-empty sonId searches that account, else the logged-in uid.
                String uid = sonId != null && !sonId.equals("") ? sonId : getUserInfo().get("uid");
                // The status argument is null, so the search is bounded by the date range rather
                // than by the tab's status.
                order.status_list(uid, "1", null, startDate, endDate, this);
                // The dialog opened here is closed at the start of onHttpSucceed.
                showLoadDialog();

                break;

            case R.id.tv_menu:
                // The label flips with the panel: tapping "查询" shows the panel and changes the
                // label to "收起", and any other label hides the panel and changes it back to "查询".
                if(tv_menu.getText().toString().equals("查询")){
                    switchSearchOrderView(true);
                }else {
                    switchSearchOrderView(false);
                }
                break;
        }
    }

    private void showSearchOrderView(int position) {
        ll_search.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        ll_order_count.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    private void switchSearchOrderView(boolean isShow) {
        ll_search.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tv_menu.setText(isShow ? "收起" : "查询");
    }

    private void setPagePosition(int position) {
        vp.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void numberOrder(){
        Intent intent = getIntent();
        // The three counts come straight from the intent; the first two are shown as given, even
        // when absent.
        String oder1 = intent.getStringExtra("o1");
        String oder2 = intent.getStringExtra("o2");
        String oder3 = intent.getStringExtra("o3");

        order1.setText(oder1);
        order2.setText(oder2);
        // An absent count, or the literal text "null", is shown as "0".
        if(oder3 == null || oder3.equals("null")){
            order3.setText("0");
        }else {
            order3.setText(oder3);
        }
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        dissDialog();
        Map<String, String> results = JsonParser.parseJSONObject(response.body());
        String code = results.get("code");
        String msg = results.get("msg");
        if (code.equals("200")) {
            // Only status_list responses are handled here. The rows go to the fragment on the
            // current page, so a search made on tab 2 fills the "已派单" list.
            if (response.url().contains("status_list")) {
                String data = results.get("data");
                List<Map<String, String>> searchOrderList = JsonParser.parseJSONArray(data);
                int currentItem = vp.getCurrentItem();
                // The cast holds because every entry added to fragments is an OrderTypeFgt.
                OrderTypeFgt currentFgt = (OrderTypeFgt) fragments.get(currentItem);
                currentFgt.showData(searchOrderList);
            }

        } else {
            // For any code other than "200", the server's msg is shown instead.
            showToast(msg);
        }
    }
}
