/*
 * Shows one message's detail page, identified by the msgId extra. onPrepare registers the activity
 * with App, styles the status bar and asks User.message_shop for the message, with this activity
 * as the listener. onHttpSucceed then parses the response data and fills the title, content,
 * vehicle, contact, address, number, remark and time views, or shows the server's msg when the
 * code is not 200.
 */
package com.fenrinix.autorescue.mine;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.page.BaseActivity;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.google.gson.Gson;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.utils.StatusBarUtil;
import com.fenrinix.autorescue.utils.TimeUtils;

import java.util.Map;

public class MineMsgCaseAty extends BaseActivity {

    @ViewInject(R.id.tvCarDriver)
    TextView tvCarDriver;
    @ViewInject(R.id.tvCarName)
    TextView tvCarName;
    @ViewInject(R.id.tvCarNumber)
    TextView tvCarNumber;
    @ViewInject(R.id.tvGetOrderTime)
    TextView tvGetOrderTime;
    @ViewInject(R.id.tvIndexAddress)
    TextView tvIndexAddress;
    @ViewInject(R.id.tvJiuPhone)
    TextView tvJiuPhone;
    @ViewInject(R.id.tvMessageMs)
    TextView tvMessageMs;
    @ViewInject(R.id.tvMessageTitle)
    TextView tvMessageTitle;
    @ViewInject(R.id.tvJiuType)
    TextView tvJiuType;
    @ViewInject(R.id.tvMessageBaoNum)
    TextView tvMessageBaoNum;
    @ViewInject(R.id.tvMessageBeiZhu)
    TextView tvMessageBeiZhu;

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // Registers this activity in the App-level collection.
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
        //根据上面设置是否对状态栏单独设置颜色
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(this, false);

        String uid = getUserInfo().get("uid");

        // The message id comes from the "msgId" intent extra and is sent with the uid and type
        // "1".
        String msgId = getIntent().getStringExtra("msgId");
        new User().message_shop(uid,"1",msgId,this);
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_mine_msg_case;
    }

    @OnClick({R.id.iv_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        Map<String, String> map = JsonParser.parseJSONObject(response.body());
        String code = map.get("code");
        String msg = map.get("msg");
        Log.i("result", "消息详情返回--------" + new Gson().toJson(map));
        // Any code other than 200 shows the server msg and leaves the views empty.
        if (code.equals("200")) {
            String data = map.get("data");
            // Empty data, or the literal string "null", returns without changing any view.
            if (data == null || data.equals("") || data.equals("null"))
                return;
            Map<String, String> map1 = JsonParser.parseJSONObject(data);
            String title = map1.get("title");
            tvMessageTitle.setText(title);
            String content = map1.get("content");
            tvMessageMs.setText(content);

            String jyType = map1.get("jytype");
            tvJiuType.setText(jyType);
            String hcName = map1.get("name");
            tvCarName.setText(hcName);
            String carNumber = map1.get("license");
            tvCarNumber.setText(carNumber);
            String jiuName = map1.get("jyname");
            tvCarDriver.setText(jiuName);
            String jiuPhone = map1.get("mobile");
            tvJiuPhone.setText(jiuPhone);
            String mddSite = map1.get("mdd_site");
            tvIndexAddress.setText(mddSite);
            String baoNum = map1.get("bao_number");
            tvMessageBaoNum.setText(baoNum);
            String beiZhu = map1.get("remark");
            // The remark is skipped when it is missing or is the literal string "null", so the
            // layout's default text stays.
            if (beiZhu != null && !beiZhu.equals("null")){
                tvMessageBeiZhu.setText(beiZhu);
            }
            String time = map1.get("create_time");
            // create_time is parsed as a long and formatted as "yyyy年MM月dd日 HH:mm:ss"; a
            // non-numeric value throws NumberFormatException, which is not caught here.
            if (time != null && !time.equals("") && !time.equals("null")){
                time = TimeUtils.longTimeToString(Long.parseLong(time), "yyyy年MM月dd日 HH:mm:ss");
                tvGetOrderTime.setText(time);
            }
        } else {
            showToast(msg);
        }

    }
}
