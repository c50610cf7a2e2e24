/*
 * Receives WeChat payment results. The SDK delivers each result through handleIntent, and onResp
 * forwards ERR_OK, ERR_COMM or ERR_USER_CANCEL to the static OnPayBack listener set by setBack,
 * then finishes. The listener is static, so it can be registered before payment starts and is read
 * when this activity is created for the result.
 */
package com.fenrinix.autorescue.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenrinix.autorescue.app.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String WEIXIN_ID = "";
    IWXAPI api;

    public interface OnPayBack {
        void onPayBack(int code);
    }
    public OnPayBack getBack() {
        return back;
    }

    public static void setBack(OnPayBack back) {
        WXPayEntryActivity.back = back;
    }

    /**
     * Shared by all instances and kept until setBack replaces it.
     */
    private static OnPayBack back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.add(this);
        // handleIntent dispatches the launching intent's result to onResp; onNewIntent does the
        // same for a reused instance.
        api = WXAPIFactory.createWXAPI(this, WEIXIN_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("result","==code==="+baseResp.errCode);
        // Other codes, such as ERR_AUTH_DENIED, match no case and are ignored.
        switch (baseResp.errCode) {
            // On success, the listener is notified before the activity finishes.
            case BaseResp.ErrCode.ERR_OK:
                if (getBack() != null) {
                    getBack().onPayBack(BaseResp.ErrCode.ERR_OK);
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_COMM:  //一般错误
                if (getBack() != null) {
                    getBack().onPayBack(BaseResp.ErrCode.ERR_COMM);
                }

                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:  //用户取消
                if (getBack() != null) {
                    getBack().onPayBack(BaseResp.ErrCode.ERR_USER_CANCEL);
                }
                finish();
                break;
        }
    }
}
