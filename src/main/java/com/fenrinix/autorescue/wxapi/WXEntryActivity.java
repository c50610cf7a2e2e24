/*
 * Completes a WeChat login. The SDK hands its auth result to this activity, and on success the
 * returned code is exchanged over HTTP for an access token and openid. Those are then used to
 * fetch the user's profile, which is parsed into UserInfo and passed to the static OnBackText
 * listener before the activity finishes. Both HTTP callbacks post their bodies to a main-looper
 * Handler tagged 111 or 123, so the profile request starts only after the token reply has been
 * parsed on the main thread. Refusal, ban, cancel, and HTTP or JSON failures report a code with a
 * null UserInfo; with no listener set, the outcome is dropped.
 */
package com.fenrinix.autorescue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.net.HttpResponse;
import com.android.net.OkHttp;
import com.android.net.OnHttpListener;
import com.google.gson.Gson;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.info.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import static com.fenrinix.autorescue.wxutil.Contact.WEIXIN_APPSECRET;
import static com.fenrinix.autorescue.wxutil.Contact.WEIXIN_ID;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so onCreate must run before any later intent
     * is handled.
     */
    private IWXAPI api;

    public interface OnShareCallBack {
        void onShare(int code);
    }

    /**
     * Filled from the token reply in case 111; only accessToken and openId are passed on, to
     * getUserInfo.
     */
    String openId, refreshToken, accessToken;

    /**
     * Handles messages on the main thread, whichever thread the HTTP callbacks use; msg.obj
     * carries the raw response body and msg.what names the stage.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            Log.i("result", "返回=====" + msg.what);
            switch (msg.what) {
                // This is the token-exchange reply. getString throws JSONException when any of the
                // four fields is missing, for example in a reply without access_token, and that
                // path reports ERR_COMM and finishes.
                case 111:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        accessToken = jsonObject.getString("access_token");
                        openId = jsonObject.getString("openid");
                        refreshToken = jsonObject.getString("refresh_token");
                        jsonObject.getLong("expires_in");
                        getUserInfo(accessToken, openId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (onBackText != null)
                            onBackText.get(BaseResp.ErrCode.ERR_COMM, null);
                        finish();
                    }
                    break;
                // This is the profile reply. Gson maps the JSON body onto UserInfo fields, and
                // that object is returned together with ERR_OK.
                case 123:
                    Log.i("result", "微信登录返回数据------" + result);
                    UserInfo info = new Gson().fromJson(result, UserInfo.class);
                    if (onBackText != null) {
                        onBackText.get(BaseResp.ErrCode.ERR_OK, info);
                        finish();
                    }
                    break;
            }
        }
    };
    /**
     * Static, so a caller can register it before the SDK launches this activity; it stays in place
     * for later logins until replaced.
     */
    static OnBackText onBackText;
    static OnShareCallBack onShareCallBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.add(this);
        // The third argument, false, turns off the SDK's app signature check when the API object
        // is created.
        api = WXAPIFactory.createWXAPI(this, WEIXIN_ID, false);
        // handleIntent reads the SDK result from the launching intent and calls back onReq or
        // onResp on this activity.
        api.handleIntent(getIntent(), this);
        Log.i("result", "result----执行到回调");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent current when the SDK delivers a result to an
        // instance that already exists.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("result", "分享执行到此-----------" + baseReq.openId);
        switch (baseReq.getType()) {
        }
    }

    public static void setOnShareCallBack(OnShareCallBack onShareCallBack) {
        WXEntryActivity.onShareCallBack = onShareCallBack;
    }

    public OnBackText getOnBackText() {
        return this.onBackText;
    }

    public static void setOnBackText(OnBackText onBackText) {
        WXEntryActivity.onBackText = onBackText;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode selects the branch; a code that matches no case is ignored.
        int code = baseResp.errCode;
        Log.i("result", "分享执行到此--eeeeee---------" + code);
        switch (code) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:  //授权拒绝
                if (onBackText != null)
                    onBackText.get(code, null);
                finish();
                break;
            case BaseResp.ErrCode.ERR_BAN: //被封禁
                if (onBackText != null)
                    onBackText.get(code, null);
                finish();
                break;
            case BaseResp.ErrCode.ERR_COMM: //一般错误
                finish();
                break;
            // Success is cast to SendAuth.Resp, so only auth responses are expected here; its code
            // is the one-time authorization code for the token exchange, and a null or empty code
            // starts nothing.
            case BaseResp.ErrCode.ERR_OK:
                String state = ( (SendAuth.Resp)baseResp).code;
                if (null != state && !state.equals("")) {
                    getWeiAccessToken(state);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:  //用户取消授权
                if (onBackText != null)
                    onBackText.get(code, null);
                finish();
                break;
        }
    }

    /**
     * Sends the app id, the secret and the auth code with grant_type authorization_code; the
     * success body reaches the handler as message 111.
     */
    private void getWeiAccessToken(String code) {
        //微信登录 根据code 获取token以及openid
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WEIXIN_ID + "&secret=" + WEIXIN_APPSECRET + "&code=" + code + "&grant_type=authorization_code";
        // Logs only the endpoint, without the query string.
        Log.i("result", "获取地址====" + "https://api.weixin.qq.com/sns/oauth2/access_token");
        new OkHttp().get(url, null, new OnHttpListener() {
            @Override
            public void onHttpSucceed(HttpResponse httpResponse) {
                String response = httpResponse.body();
                Message message = handler.obtainMessage();
                message.obj = response;
                message.what = 111;
                handler.sendMessage(message);
            }

            @Override
            public void onHttpFailure(HttpResponse httpResponse) {
                // Any HTTP failure is reported as ERR_COMM with a null UserInfo.
                if (onBackText != null)
                    onBackText.get(BaseResp.ErrCode.ERR_COMM, null);
                finish();
            }
        });
    }

    //获取用户信息  token , openid
    private void getUserInfo(String access, String openId) {
        // Takes the token and openid parsed in case 111; the success body is posted as message
        // 123.
        String url_user_info = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access + "&openid=" + openId;
        new OkHttp().get(url_user_info, null, new OnHttpListener() {
            @Override
            public void onHttpSucceed(HttpResponse httpResponse) {
                String response_str = httpResponse.body();
                Message message = handler.obtainMessage();
                message.what = 123;
                message.obj = response_str;
                handler.sendMessage(message);
            }

            @Override
            public void onHttpFailure(HttpResponse httpResponse) {
                if (onBackText != null)
                    onBackText.get(BaseResp.ErrCode.ERR_COMM, null);
                finish();
            }
        });
    }


    /**
     * Receives a BaseResp.ErrCode value; UserInfo is null for every code except ERR_OK.
     */
    public interface OnBackText {
        void get(int code, UserInfo info);
    }
}
