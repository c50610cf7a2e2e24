/*
 * Wraps the account, service and message endpoints of the remote API, with one POST per method.
 * Every method fills a new RequestParams from its arguments, creates a new OkHttp and posts to a
 * path under BASE_URL. Nothing is returned, so results arrive only through the listener passed in.
 * The object keeps no per-call state, so one instance can serve any number of calls. Some methods
 * share an endpoint and differ only in the keys they send.
 */
package com.fenrinix.autorescue.api;

import com.android.net.OkHttp;
import com.android.net.OnHttpListener;
import com.android.net.RequestParams;

public class User {

    private static final String BASE_URL = "https://api.rescue.example/";

    public void login(String mobile, String password, String type, String did, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        // The password is sent as given, with no hashing here, and did goes alongside the
        // credentials.
        params.add("password", password);
        params.add("type", type);
        params.add("did", did);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"app/public/login", params, listener);
    }

    /**
     * The argument order differs from the other methods here: the listener comes before uid.
     */
    public void forget(String mobile, String password, String t_password, String yzm, String type, OnHttpListener listener, String uid) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("password", password);
        params.add("t_password", t_password);
        params.add("yzm", yzm);
        params.add("type", type);
        params.add("uid", uid);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/Public/forget", params, listener);
    }

    public void yzm(String mobile, String type, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("type", type);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"app/public/yzm", params, listener);
    }

    /**
     * Posts to the same endpoint as yzm with the same two keys. The only difference is a fixed
     * u_type of "2".
     */
    public void bangPhoneYzm(String mobile, String type, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("type", type);
        params.add("u_type", "2");
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"app/public/yzm", params, listener);
    }

    public void three(String tel_unique, String username, String type, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("tel_unique", tel_unique);
        params.add("username", username);
        params.add("type", type);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/Public/three", params, listener);
    }

    public void editUser(String uid, String icon, String type, String sex, String uname, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("icon", icon);
        params.add("type", type);
        params.add("sex", sex);
        // The uname argument is sent under the key username.
        params.add("username", uname);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/user/edit_user", params, listener);
    }

    /**
     * Keys and arguments don't line up by name: pwd is sent as pwd, newPwd as password and tNewPwd
     * as t_password. The path is App/user/forget, not the App/Public/forget that forget uses.
     */
    public void changePwd(String uid, String pwd, String newPwd, String tNewPwd, String type, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("password", newPwd);
        params.add("type", type);
        params.add("pwd", pwd);
        params.add("t_password", tNewPwd);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/user/forget", params, listener);
    }

    public void serve_index(String uid, String type, String dutyid, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("dutyid", dutyid);
        params.add("type", type);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/news/serve_index", params, listener);
    }

    /**
     * Uses the same endpoint as serve_index but sends no dutyid key at all, rather than an empty
     * one.
     */
    public void serve_index2(String uid, String type, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("type", type);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/news/serve_index", params, listener);
    }

    public void message_shop(String uid, String type, String id, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("type", type);
        params.add("id", id);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/news/message_shop", params, listener);
    }

    /**
     * page and num pass through as strings with no range check here.
     */
    public void myMsg(String uid, String type, String page, String num, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("type", type);
        params.add("page", page);
        params.add("num", num);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/news/message", params, listener);
    }

    /**
     * Posts with no parameters at all; getList below does the same for case_list.
     */
    public void type_list(OnHttpListener listener) {
        RequestParams params = new RequestParams();
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/news/type_list", params, listener);
    }

    public void getList(OnHttpListener listener) {
        RequestParams params = new RequestParams();
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/news/case_list", params, listener);
    }

    public void getIndex(String id, OnHttpListener listener) {
        RequestParams params = new RequestParams();
        params.add("id", id);
        OkHttp http = new OkHttp();
        http.post(BASE_URL+"App/Report/get_road", params, listener);
    }
}
