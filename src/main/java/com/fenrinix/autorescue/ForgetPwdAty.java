/*
 * Lets a user reset their password. The form is prefilled with the stored mobile number, a
 * countdown button requests a verification code, and the commit button checks the three fields and
 * matches the two passwords before sending the reset. Both requests report back through
 * onHttpSucceed with this activity as listener, which tells them apart by URL and closes the
 * screen only after a successful reset. The countdown button is shared state: it gates code
 * requests and is cancelled in onDestroy if it is still running.
 */
package com.fenrinix.autorescue;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.page.BaseActivity;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.utils.CountDownButton;
import com.fenrinix.autorescue.utils.StatusBarUtil;

import java.util.Map;

public class ForgetPwdAty extends BaseActivity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    private User user;
    @ViewInject(R.id.tv_phone)
    private EditText tv_phone;
    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.et_tpwd)
    private EditText et_tpwd;
    @ViewInject(R.id.bt_commit)
    private Button bt_commit;
    @ViewInject(R.id.tv_get_yzm)
    private CountDownButton tv_get_yzm;
    /**
     * phone starts as the stored mobile and is replaced by the field's text whenever a code is
     * requested, so the reset uses the number the code was sent to.
     */
    private String uid, phone;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_changepwd;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        App.add(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(ForgetPwdAty.this);
        if (!StatusBarUtil.setStatusBarDarkTheme(ForgetPwdAty.this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(ForgetPwdAty.this, 0x55000000);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(ForgetPwdAty.this, false);
        // These last three calls override the translucent and dark setup above, leaving an orange
        // bar with light icons.
        StatusBarUtil.setStatusBarColor(ForgetPwdAty.this, getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(ForgetPwdAty.this, false);
        user = new User();
        phone = getUserInfo().get("mobile");
        uid = getUserInfo().get("uid");
        tv_phone.setText(phone);
    }

    @OnClick({R.id.bt_commit, R.id.iv_back, R.id.tv_get_yzm})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_commit:
                String yzm = et_yzm.getText().toString();
                String pwd = et_pwd.getText().toString();
                String tpwd = et_tpwd.getText().toString();
                // Empty checks run in the order code, password, confirmation, so only the first
                // missing field is reported.
                if (yzm.equals("")) {
                    showToast("请输入验证码");
                    return;
                } else if (pwd.equals("")) {
                    showToast("请输入密码");
                    return;
                } else if (tpwd.equals("")) {
                    showToast("请确认密码");
                    return;
                }
                if (pwd.equals(tpwd)) {
                    user.forget(phone, pwd, tpwd, yzm, "1", this, uid);
                } else {
                    showToast("两次密码不一样");
                }
                break;
            case R.id.tv_get_yzm:
                phone = tv_phone.getText().toString();
                // isFinish blocks repeat sends while the countdown runs, so clicks during it do
                // nothing.
                if (tv_get_yzm.isFinish()) {
                    user.yzm(phone, "1", this);
                    tv_get_yzm.start();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        Log.e("GL", "======" + response.body());
        String url = response.url();
        Map<String, String> hashMap = JsonParser.parseJSONObject(response.body());
        String code = hashMap.get("code");
        String msg = hashMap.get("msg");
        // Both the code request and the reset land here. A 200 for the code request does nothing,
        // only the reset URL closes the screen, and any non-200 shows the server message.
        if (code.equals("200")) {
            if (url.contains("/App/Public/forget")) {
                String status = hashMap.get("status");
                String data = hashMap.get("data");
                finish();
            }
        } else {
            showToast(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running countdown is cancelled, which stops it from ticking after the activity is
        // gone.
        if (!tv_get_yzm.isFinish()) {
            tv_get_yzm.cancel();
        }
    }
}
