package com.fenrinix.autorescue.wxutil;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in request. WeChat answers through wxapi.WXEntryActivity.
 */
public class WXPay {

    private final IWXAPI api;

    public WXPay(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, Contact.WEIXIN_ID, true);
        api.registerApp(Contact.WEIXIN_ID);
    }

    /** Asks WeChat for an auth code with the user-info scope. */
    public void weixinLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "autorescue_login";
        api.sendReq(req);
    }
}
