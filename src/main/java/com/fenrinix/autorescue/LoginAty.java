/*
 * Handles sign-in by mobile and password or through the WXPay login flow, and drives the follow-up
 * steps each may need. Password login goes through User.login with this activity as listener, so
 * its reply arrives in onHttpSucceed, which stores the user, marks the session logged in and may
 * offer to bind the WXPay account. The WXPay path registers a callback on WXEntryActivity and
 * posts the returned openid itself. A 202 reply opens a dialog to bind a phone number, whose code
 * request and bind call use their own listeners and end by prefilling the login fields. Both login
 * paths need READ_PHONE_STATE because they send the device id from getImei.
 */
package com.fenrinix.autorescue;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.android.net.OnHttpListener;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.base.ProActivity;
import com.fenrinix.autorescue.info.UserInfo;
import com.fenrinix.autorescue.utils.CountDownButton;
import com.fenrinix.autorescue.utils.HttpUtils;
import com.fenrinix.autorescue.utils.StatusBarUtil;
import com.fenrinix.autorescue.wxapi.WXEntryActivity;
import com.fenrinix.autorescue.wxutil.WXPay;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAty extends ProActivity {
    @ViewInject(R.id.et_user)
    private EditText et_user;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.bt_login)
    private Button bt_login;
    @ViewInject(R.id.tv_unpwd)
    private TextView tv_unpwd;
    private User user;
    /**
     * mobile and pwd hold the last values login() read, and mobile is what onHttpSucceed stores.
     * uid is set there so that bangWeiChat can send it.
     */
    private String mobile = "", pwd = "", uid;
    @ViewInject(R.id.imageWeiChatLogin)
    ImageView imageWeiChatLogin;
    /**
     * Kept so that a successful bind reply can dismiss the non-cancelable phone dialog.
     */
    Dialog bangPhoneDialog;
    /**
     * Account info from the last successful WXPay callback. bangPhone reads its openid and
     * nickname, so it must be set before the bind dialog is used.
     */
    UserInfo userInfo;
    /**
     * Number last submitted to bangPhone, used by showGetPwd to fill the user field.
     */
    String editPhone;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_login;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        App.add(this);
        // A user who is already logged in skips this screen entirely, and nothing below, including
        // user, is initialised in that case.
        if (isLogin()) {
            startActivity(new Intent(this, MainAty.class));
            finish();
        } else {
            StatusBarUtil.setRootViewFitsSystemWindows(this, true);
            StatusBarUtil.setTranslucentStatus(LoginAty.this);
            if (!StatusBarUtil.setStatusBarDarkTheme(LoginAty.this, true)) {
                //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
                //这样半透明+白=灰, 状态栏的文字能看得清
                StatusBarUtil.setStatusBarColor(LoginAty.this, 0x55000000);
            }
            StatusBarUtil.setRootViewFitsSystemWindows(LoginAty.this, false);
            StatusBarUtil.setStatusBarDarkTheme(LoginAty.this, true);
            user = new User();
            // Prefill comes from stored user info. After a login pwd is stored empty, so the
            // password field is blank the next time.
            et_user.setText(getUserInfo().get("mobile"));
            et_pwd.setText(getUserInfo().get("pwd"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.bt_login, R.id.tv_unpwd, R.id.imageWeiChatLogin})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Without READ_PHONE_STATE this click only requests it, with request code 1234,
                // and does not log in.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .READ_PHONE_STATE}, 1234);

                } else {
                    login();
                }
                break;
            case R.id.tv_unpwd:
                startActivity(ForgetPwdAty.class, null);
                break;
            case R.id.imageWeiChatLogin:
                // Same permission gate as login, since this path also sends the device id.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .READ_PHONE_STATE}, 1234);

                } else {
                    weiChatLogin();
                }

                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        mobile = et_user.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToast("用户名为空");
            return;
        }
        pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToast("密码为空");
            return;
        }
        showLoadDialog();
        String imeil = getImei(this);
        Log.i("result", "imei-----------" + imeil);
        // Passing this routes the reply to onHttpSucceed below.
        user.login(mobile, pwd, "1", imeil, LoginAty.this);
        //用设备标识作为推送 tag
        Set<String> set = new HashSet<>();
        // The same device id value that was sent with login is the single tag in the set.
        set.add(imeil);
        JPushInterface.setTags(this, 0, set);
    }

    /**
     * Returns the telephony device id, or the current time in milliseconds when that id is null or
     * empty. In the fallback case each call yields a new value, so two calls made seconds apart,
     * such as in login() and bangPhone(), send different ids.
     */
    @SuppressLint("MissingPermission")
    public String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null || imei.equals("")) {
            imei = String.valueOf(System.currentTimeMillis());
        }
        Log.i("result", "-------" + imei);
        return imei;
    }

    /**
     * 微信登录
     */
    private void weiChatLogin() {
        // The result callback is registered through a static setter on WXEntryActivity right after
        // the login is launched.
        WXPay wxPay = new WXPay(this);
        wxPay.weixinLogin();
        showLoadDialog();
        WXEntryActivity.setOnBackText((code, info) -> {
            dissDialog();
            // Only code 0 continues. Any other result just closes the load dialog and leaves the
            // screen as it is.
            if (code == 0) {
                userInfo = info;
                String imei = getImei(this);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tel_unique", userInfo.getOpenid());
                    jsonObject.put("type", "1");
                    jsonObject.put("did", imei);
                    // Posted with request code 666 and an empty header. The Handler runs on the
                    // main looper so the reply can touch the UI, and it ignores messages with any
                    // other what.
                    HttpUtils.getInstance().postJsonWithHeader("http://rescue-api.example/App/Public/three", jsonObject
                            .toString(), 666, "", new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 666) {
                                try {
                                    JSONObject jsonObject1 = new JSONObject(msg.obj.toString());
                                    int code = jsonObject1.optInt("code");
                                    if (code == 200) {
                                        String data = jsonObject1.optString("data");
                                        // A 200 with empty data does nothing. Otherwise the
                                        // profile gets placeholder 0.0 coordinates, uid copied
                                        // from id and an empty pwd, the same shape that
                                        // onHttpSucceed stores for password login.
                                        if (data != null && !data.equals("")) {
                                            Map<String, String> hashMap = JsonParser.parseJSONObject(data);
                                            hashMap.put("longitude", "0.0");
                                            hashMap.put("latitude", "0.0");
                                            hashMap.put("uid", hashMap.get("id"));
                                            hashMap.put("mobile", hashMap.get("mobile"));
                                            hashMap.put("pwd", "");
                                            setUserInfo(hashMap);
                                            setLogin(true);
                                            startActivity(MainAty.class, null);
                                            finish();
                                        }
                                    } else if (code == 202) {
                                        //微信登录后手机号为空---进入绑定手机号码页继续业务
                                        showBangPhone();
                                    } else {
                                        showToast(jsonObject1.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showToast("登录失败");
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog for binding a phone number to the WXPay account. Its send
     * button requests a code, and its bind button submits the phone and code to bangPhone.
     */
    final void showBangPhone() {
        LayoutInflater dialogInflater = getLayoutInflater();
        View view = dialogInflater.inflate(R.layout.bang_phone_number_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText editTextPhone = view.findViewById(R.id.editTextPhone);
        EditText editTextYan = view.findViewById(R.id.editTextYan);
        CountDownButton buttonSend = view.findViewById(R.id.buttonSend);
        builder.setCancelable(false);
        builder.setView(view);
        // The countdown starts before the request is sent, and only when a number was entered.
        buttonSend.setOnClickListener(v -> {
            String phone = editTextPhone.getText().toString();
            if (!phone.equals("")) {
                buttonSend.start();
                sendYan(phone);
            } else {
                showToast("请输入电话号码");
            }
        });
        builder.setPositiveButton("绑定", (dialog, id) -> {
            String phone = editTextPhone.getText().toString();
            String yan = editTextYan.getText().toString();
            if (phone.equals("")) {
                showToast("请输入手机号码");
                return;
            }
            if (yan.equals("")) {
                showToast("请输入验证码");
                return;
            }
            bangPhone(phone, yan);
        }).setNegativeButton("取消", (dialog, id) -> {

        });
        bangPhoneDialog = builder.create();
        bangPhoneDialog.show();
    }

    /**
     * 绑定手机号发送验证码
     */
    private void sendYan(String phone) {
        // Uses its own listener, so this reply never reaches the activity's onHttpSucceed. Only a
        // toast reports the result, and failures are ignored.
        user.bangPhoneYzm(phone, "1", new OnHttpListener() {
            @Override
            public void onHttpSucceed(HttpResponse response) {
                String result = response.body();
                Log.i("result", "获取验证码返回-----" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        //验证码发送成功
                        showToast("验证码发送成功，请注意查收");
                    } else {
                        showToast(jsonObject.optString("msg") + "，请登录");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpFailure(HttpResponse response) {

            }
        });
    }

    /**
     * Posts the openid, phone, code, nickname and device id with request code 4444 and no header.
     * Here type is sent as the number 1, unlike the string "1" in the other requests.
     */
    private void bangPhone(String phone, String yan) {
        this.editPhone = phone;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel_unique", userInfo.getOpenid());
            jsonObject.put("mobile", phone);
            jsonObject.put("yzm", yan);
            jsonObject.put("nickname", userInfo.getNickname());
            jsonObject.put("did", getImei(this));
            jsonObject.put("type", 1);
            showLoadDialog();
            HttpUtils.getInstance().postJson("http://rescue-api.example/App/Public/bangMobile", jsonObject
                    .toString(), 4444, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String data = msg.obj.toString();
                    if (msg.what == 4444) {
                        dissDialog();
                        try {
                            JSONObject jsonObject1 = new JSONObject(data);
                            int code = jsonObject1.optInt("code");
                            // On success the bind dialog closes and the initial-password dialog
                            // opens; other codes only toast the server message.
                            if (code == 200) {
                                if (bangPhoneDialog != null) {
                                    bangPhoneDialog.dismiss();
                                }
                                //绑定成功后提示初始登录密码
                                showGetPwd("123456");
                            } else {
                                showToast(jsonObject1.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示获取密码的dialog
     */
    private void showGetPwd(String pwd) {
        new AlertDialog.Builder(this).setMessage("您的初始化密码为:" + pwd + ",请登录！").setPositiveButton
                ("确认", (dialog, id) -> {
                    if (et_user != null) {
                        et_user.setText(editPhone);
                    }
                    if (et_pwd != null) {
                        et_pwd.setText(pwd);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", (dialog, id) -> {

        }).show();
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        // In this file only User.login passes this activity as listener, so this parses the login
        // reply. On 200 the data object becomes the stored profile.
        Map<String, String> hashMap = JsonParser.parseJSONObject(response.body());
        String code = hashMap.get("code");
        String msg = hashMap.get("msg");
        if (code.equals("200")) {
            Map<String, String> userMap = JsonParser.parseJSONObject(hashMap.get("data"));
            // uid is kept in the field because bangWeiChat sends it later.
            uid = userMap.get("id");
            userMap.put("longitude", "0.0");
            userMap.put("latitude", "0.0");
            userMap.put("uid", userMap.get("id"));
            // mobile is the typed value rather than the server's, and pwd is stored empty.
            userMap.put("mobile", mobile);
            userMap.put("pwd", "");
            setUserInfo(userMap);
            // The session is marked logged in before the bind prompt, so both prompt choices leave
            // the user signed in.
            setLogin(true);
            //0 未绑定，1 已绑定
            if (userMap.get("bang").equals("0")) {
                tiBangWeiChat();
            } else {
                startActivity(MainAty.class, null);
                finish();
            }
        } else {
            showToast(msg);
        }

    }

    private void tiBangWeiChat() {
        // Either choice ends at MainAty: cancel goes there at once, and bind goes there after the
        // verify_bang reply.
        new AlertDialog.Builder(this).setMessage("是否去绑定微信？？").setPositiveButton("绑定", (dialog, id) -> {
            bangWeiChat();
        }).setNegativeButton("取消", (dialog, id) -> {
            startActivity(MainAty.class, null);
            finish();
        }).show();
    }

    /**
     * 绑定微信
     */
    private void bangWeiChat() {
        WXPay wxPay = new WXPay(this);
        wxPay.weixinLogin();
        WXEntryActivity.setOnBackText(new WXEntryActivity.OnBackText() {
            @Override
            public void get(int code, UserInfo userInfo) {
                // A non-zero code leaves the activity open with no message.
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("openid", userInfo.getOpenid());
                        jsonObject.put("uid", uid);
                        jsonObject.put("type", "1");
                        // token comes from the profile stored in onHttpSucceed just before this
                        // prompt, and it is sent as the request header.
                        String token = getUserInfo().get("token");
                        Log.i("result", "json--------" + jsonObject.toString());
                        HttpUtils.getInstance().postJsonWithHeader("https://rescue-api.example/App/Public/verify_bang",
                                jsonObject.toString(), 666, token, new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        if (msg.what == 666) {
                                            try {
                                                JSONObject jsonObject1 = new JSONObject(msg.obj.toString());
                                                int code = jsonObject1.optInt("code");
                                                // Success and failure both continue to MainAty and
                                                // only the toast differs, so a failed bind never
                                                // blocks entry.
                                                if (code == 200) {
                                                    showToast("绑定微信成功");
                                                    startActivity(MainAty.class, null);
                                                    finish();
                                                } else {
                                                    showToast(jsonObject1.optString("msg"));
                                                    startActivity(MainAty.class, null);
                                                    finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onHttpRequest() {
        super.onHttpRequest();
    }


    /**
     * These overrides only delegate to ProActivity.
     */
    @Override
    public void onHttpFailure(HttpResponse response) {
        super.onHttpFailure(response);
    }
}
