/*
 * Sends rescue-order requests to the remote API: a picture upload, order creation from an
 * OrderInfo, and a filtered order list. Each method builds a new RequestParams and a new OkHttp,
 * then posts to a path under BASE_URL. None of them returns a value, so any result reaches the
 * caller only through the listener passed in. The class holds no state besides the shared base
 * address.
 */
package com.fenrinix.autorescue.api;

import com.android.net.OkHttp;
import com.android.net.OnHttpListener;
import com.android.net.RequestParams;
import com.fenrinix.autorescue.info.OrderInfo;

import java.io.File;

public class Order {

    private static final String BASE_URL = "https://api.rescue.example/";

    public void uploads(File file, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("pic", file);
        OkHttp http = new OkHttp();
        http.post(BASE_URL + "App/Public/uploads", params, listener);
    }

    public void addOrder(OrderInfo info, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("uid", info.getUid());
        params.add("site", info.getSite());
        params.add("typeid", info.getTypeid());
        params.add("jyid", (info.getJyid()));
        params.add("license", info.getLicense());
        params.add("username", info.getUsername());
        params.add("mobile", info.getMobile());
        params.add("dis", info.getDis());
        // hot and type become strings by concatenating an empty string, so a value of 1 is sent as
        // "1".
        params.add("hot", info.getHot() + "");
        params.add("crane_price", info.getCrane_price());
        params.add("imgarr", info.getImgarr());
        params.add("type", info.getType() + "");
        params.add("longitude", info.getLongitude());
        params.add("dimensionality", info.getDimensionality());
        params.add("mdd_longitude", info.getMdd_longitude());
        params.add("mdd_dimensionality", info.getMdd_dimensionality());
        params.add("price_ys", info.getPrice_ys());
        params.add("mdd_site", info.getMdd_site());
        params.add("distance", info.getDistance());
        // Wire keys don't always match getter names: bao_number takes getBaoAnNun and remark takes
        // getBeiZhuStr.
        params.add("bao_number", info.getBaoAnNun());
        params.add("remark", info.getBeiZhuStr());
        OkHttp okHttp = new OkHttp();
        okHttp.post(BASE_URL + "App/news/add_news", params, listener);
    }

    public void status_list(String uid, String type, String status, String start_time, String finish_time, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        // A null or empty status leaves the status key out entirely. type and both time bounds are
        // always added as passed.
        if (status != null && !status.equals(""))
            params.add("status", status);
        params.add("type", type);
        params.add("start_time", start_time);
        params.add("finish_time", finish_time);
        OkHttp http = new OkHttp();
        http.post(BASE_URL + "App/news/status_list", params, listener);
    }

}
