/*
 * Shows the logged-in user's messages as a paged list, 30 rows per request, fetched with
 * User.myMsg and appended to a list the adapter shares. onResume and the pull-down both reset to
 * page 1 and clear the rows before asking again, while reaching the list's end requests the next
 * page. onHttpSucceed appends each page of results and saves the response's id as "msgid" in the
 * user info. Tapping a row opens MineMsgCaseAty with that row's id, and the back icon opens
 * MainAty.
 */
package com.fenrinix.autorescue.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.page.BaseFragment;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.android.widget.SwipeRequestLayout;
import com.fenrinix.autorescue.MainAty;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.adapter.MainMsgListAdapter;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineMsgFgt extends BaseFragment
        implements SwipeRequestLayout.OnSwipeRefreshListener, SwipeRequestLayout.OnSwipeLoadListener, AdapterView.OnItemClickListener {

    /**
     * The adapter is given this same list object, so rows added or cleared here are what the
     * ListView shows once notifyDataSetChanged is called.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    @ViewInject(R.id.swipeRefreshView)
    private SwipeRefreshLayout swipeRefreshView;

    @ViewInject(R.id.lv_msg)
    private ListView lv_msg;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    private MainMsgListAdapter mainMsgListAdapter;

    private User user;

    private String uid;

    /**
     * Page numbers start at 1 and are sent as strings with the limit, so page 2 asks for rows 31
     * to 60.
     */
    private int page = 1;
    private int limit = 30;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_msg;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        /**
         * 状态栏设置
         */
        StatusBarUtil.setRootViewFitsSystemWindows(getActivity(), true);
        // 设置状态栏透明
        StatusBarUtil.setTranslucentStatus(getActivity());
        if (!StatusBarUtil.setStatusBarDarkTheme(getActivity(), true)) {
            // 如果为深色模式设置失败，则改为使用半透明效果
            StatusBarUtil.setStatusBarColor(getActivity(), 0x55000000);
        }
        // These last three calls run after the translucent setup, so they set the final state:
        // fitsSystemWindows off, the orange color and false passed to the dark-theme setter.
        StatusBarUtil.setRootViewFitsSystemWindows(getActivity(), false);
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(getActivity(), false);

        mainMsgListAdapter = new MainMsgListAdapter(getContext(), list);
        lv_msg.setAdapter(mainMsgListAdapter);
        lv_msg.setOnItemClickListener(this);

        // The pull-down reloads from page 1 (onSwipeRefresh); reaching the list's end loads the next page.
        ((SwipeRequestLayout) swipeRefreshView).setOnSwipeRefreshListener(this);
        ((SwipeRequestLayout) swipeRefreshView).setOnSwipeLoadListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before the request keeps rows from being duplicated each time the fragment
        // comes back into view; it reloads from the first page.
        page = 1;
        list.clear();
        user = new User();
        // The swipe handlers reuse this uid and User instance, so they depend on onResume having
        // run first.
        uid = getUserInfo().get("uid");
        user.myMsg(uid, "1", String.valueOf(page), String.valueOf(limit), MineMsgFgt.this);
    }

    @OnClick({R.id.iv_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                startActivity(MainAty.class, null);
                break;
        }
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        // The refresh spinner is stopped for every successful response, even one without data.
        swipeRefreshView.setRefreshing(false);
        Log.i("result", "我的消息------" + response.body());
        Map<String, String> msgInfo = JsonParser.parseJSONObject(response.body());

        Map<String, String> userInfo = getUserInfo();
        String msgList = msgInfo.get("data");
        // The response's id is written into the stored user info as "msgid", replacing any earlier
        // value; if the key is absent, null is stored.
        String msgid = msgInfo.get("id");
        userInfo.put("msgid",msgid);
        setUserInfo(userInfo);

        // Without "data" the rows stay as they were. With data, the new rows are appended, so
        // after loading pages 1 and 2 at 30 rows each the list holds up to 60.
        if(msgList != null){
            list.addAll(JsonParser.parseJSONArray(msgList));
            mainMsgListAdapter.notifyDataSetChanged(list);
        }


    }

    @Override
    public void onSwipeLoad() {
        // The page is raised before the request, so the first load at the bottom asks for page 2.
        page ++;
        user.myMsg(uid, "1", String.valueOf(page), String.valueOf(limit), MineMsgFgt.this);
    }

    @Override
    public void onSwipeRefresh() {
        page = 1;
        list.clear();
        user.myMsg(uid, "1", String.valueOf(page), String.valueOf(limit), MineMsgFgt.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the shared list directly because that list backs the adapter, and
        // the row's "id" is passed on as "msgId".
        Map<String, String> item = list.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("msgId", item.get("id"));
        startActivity(MineMsgCaseAty.class, bundle);
    }
}
