/*
 * Screen that registers itself with App, colours the status bar, and routes three clicks. Back
 * finishes the screen, and the password text opens MineAmendSetAty. The exit button logs out by
 * clearing the login flag, removing the managed activities and opening LoginAty.
 */
package com.fenrinix.autorescue.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.manager.ActivityManager;
import com.android.app.page.BaseActivity;
import com.fenrinix.autorescue.LoginAty;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.utils.StatusBarUtil;

public class MineAmendAty extends BaseActivity {
    @ViewInject(R.id.tv_amendpwd)
    private TextView tv_amendpwd;
    @ViewInject(R.id.bt_exit)
    private Button bt_exit;
    @ViewInject(R.id.ic_back)
    private ImageView ic_back;

    @Override
    protected void onPrepare() {
        super.onPrepare();
        App.add(this);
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
        // These three calls run after the block above and set the final look: content not fitted
        // to system windows, an orange bar, and the dark-icon style switched off.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(this, false);
    }

    @OnClick({R.id.ic_back, R.id.tv_amendpwd, R.id.bt_exit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                finish();
                break;
            case R.id.tv_amendpwd:
                startActivity(MineAmendSetAty.class, null);
                break;
            case R.id.bt_exit:
                // Logout runs in this order: the login flag is cleared first, then the managed
                // activities are removed, and only then is LoginAty started and this screen
                // finished.
                setLogin(false);
                ActivityManager.getInstance().removeAllActivity();
                startActivity(LoginAty.class, null);
                finish();
                break;

        }
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_mine_amend_set;
    }
}
