/*
 * Shows the orders for one status tab inside OrderSizerAty. The arguments set by that activity fix
 * the status index and optional sub-account id, onHttpRequest sends the matching status_list
 * request, and onHttpSucceed replaces the rows in the adapter. The activity also pushes search
 * results in directly through showData.
 */
package com.fenrinix.autorescue.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.annotation.ViewInject;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.adapter.HomeListAdapter;
import com.fenrinix.autorescue.api.Order;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.base.ProFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderTypeFgt extends ProFragment implements AdapterView.OnItemClickListener {

    /**
     * Replaced with a newly parsed list on each successful load, not appended to.
     */
    private List<Map<String, String>> list;

    @ViewInject(R.id.lv)
    private ListView lv;
    private HomeListAdapter listViewAdapter;

    private int orderType;

    private User user;
    private Order order;

    String sonId;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_add_indent;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        user = new User();
        order = new Order();

        lv.setOnItemClickListener(this);

        list = new ArrayList<>();
        listViewAdapter = new HomeListAdapter(list, getActivity());
        lv.setAdapter(listViewAdapter);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        orderType = args.getInt("orderType");
        sonId = args.getString("sonId");

    }

    @Override
    public void onHttpRequest() {
        super.onHttpRequest();
        showLoadDialog();
        // A non-empty sonId queries that account; otherwise the uid from the stored user info is
        // used.
        if(sonId != null && !sonId.equals("")){
            // Index 0 sends an empty status so all orders come back; any other index is sent as
            // text, so 3 becomes "3".
            if (orderType == 0){
                order.status_list(sonId, "1", "", null, null, this);
            }else {
                order.status_list(sonId, "1", String.valueOf(orderType), null, null, this);
            }
        }else {
            String uid = getUserInfo().get("uid");
            if (orderType == 0){
                order.status_list(uid, "1", "", null, null, this);
            }else {
                order.status_list(uid, "1", String.valueOf(orderType), null, null, this);
            }
        }

    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        Map<String, String> results = JsonParser.parseJSONObject(response.body());
        Log.i("result", "onHttpSucceed:-------" + response.body());
        String code = results.get("code");
        String msg = results.get("msg");
        if (code.equals("200")) {
            if (response.url().contains("status_list")) {
                String data = results.get("data");
                // A missing or empty "data" leaves the previous rows on screen.
                if(data != null &&!data.equals("")){
                    list = JsonParser.parseJSONArray(data);
                    listViewAdapter.notifyDataSetChanged(list);
                }

            }

        } else {
            // Only a page the user can see shows the error, so pages the pager has created but is
            // not showing stay silent.
            if (getUserVisibleHint()) {
                showToast(msg);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void showData(List<Map<String, String>> searchOrderList) {
        // The adapter is null until onPrepare runs, and search rows go only to the adapter, not
        // into the list field.
        if (listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged(searchOrderList);
        }
    }

}
