/*
 * Password-change form. onClick checks the original, new and repeated passwords locally, and only
 * then calls User.changePwd with this activity as the callback, so the reply arrives in
 * onHttpSucceed. A code of "200" clears the login flag and the stored password, shows a toast, and
 * restarts the app through reStartApp after two seconds. Any other code shows the server's msg.
 */
package com.fenrinix.autorescue.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.utils.StatusBarUtil;
import com.fenrinix.autorescue.utils.ToastUtil;

import java.util.Map;

public class MineAmendSetAty extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.bt_commit)
    private Button bt_commit;
    @ViewInject(R.id.et_newPwd)
    private EditText et_newPwd;
    @ViewInject(R.id.et_t_newPwd)
    private EditText et_t_newPwd;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    /**
     * Created in onPrepare, so it is null before then.
     */
    private User user;
    private String newPwd, tNewPwd, pwd;

    @Override
    protected void onPrepare() {
        super.onPrepare();
        App.add(this);
        user = new User();
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        //一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
        //所以如果你是这种情况,请使用以下代码, 设置状态使用深色文字图标风格, 否则你可以选择性注释掉这个if内容
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(this, false);

    }

    @OnClick({R.id.iv_back, R.id.bt_commit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_commit:
                // The uid and saved password come from the stored user-info map. savedPwd can be
                // empty, for example after a successful change blanks it.
                String uid = getUserInfo().get("uid");
                String savedPwd = getUserInfo().get("pwd");
                pwd = et_pwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入原始密码");
                    return;
                }
                // The local match is only enforced when a password is saved. If savedPwd is empty
                // or null, any non-empty input goes on to the next check.
                if (!TextUtils.isEmpty(savedPwd) && !pwd.equals(savedPwd)) {
                    showToast("原密码输入不正常");
                    return;
                }

                newPwd = et_newPwd.getText().toString();
                if (TextUtils.isEmpty(newPwd)) {
                    showToast("请输入你的新密码");
                    return;
                }
                tNewPwd = et_t_newPwd.getText().toString();
                if (TextUtils.isEmpty(tNewPwd)) {
                    showToast("请再次输入你的新密码");
                    return;
                }
                // Checks run in order: old password, new password, repeat, then equality. The
                // first failure shows a toast and returns without sending a request, so new "abc"
                // with repeat "abd" stops here.
                if (!newPwd.equals(tNewPwd)) {
                    showToast("两次密码不一样");
                    return;
                }
                // Both copies of the new password are sent along with the uid and the old
                // password, and this activity receives the reply.
                user.changePwd(uid, pwd, newPwd, tNewPwd, "1", this);
                break;
        }
    }



    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        Log.e("result", "------------" + response.body());
        Map<String, String> result = JsonParser.parseJSONObject(response.body());
        String code = result.get("code");
        String msg = result.get("msg");
        String status = result.get("status");
        // Only a code of exactly "200" counts as success; anything else shows the msg from the
        // same response.
        if (code.equals("200")) {
            setLogin(false);
            Map<String, String> userInfo = getUserInfo();
            // Blanking pwd and saving the map back means the old password is no longer held
            // locally, so the check above is skipped until a password is stored again.
            userInfo.put("pwd", "");
            setUserInfo(userInfo);
            ToastUtil.show(this, "密码修改成功，请重新登录");
            // Posting to the main looper with a 2000 ms delay gives the toast time to show before
            // the restart.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                reStartApp();
            }, 2000);
        } else {
            showToast(msg);
        }
    }

    /***
     * 重启app
     */
    public void reStartApp() {
        // Builds the launch intent for this package and starts it with FLAG_ACTIVITY_CLEAR_TOP,
        // and App.exit is called only after that launch is requested.
        Intent intent = getBaseContext().getPackageManager().
                getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        App.exit();
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_mine_amend_set_pwd;
    }
}
