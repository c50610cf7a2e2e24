/*
 * Shows and edits the signed-in user's profile: name, phone, company, role, sex, avatar and WX
 * binding state. Each resume or pull-to-refresh posts the uid to the report info endpoint and
 * fills the views from the returned data map. Edits happen in place: the sex dialog and avatar
 * picker change local state, and the amend button sends name and sex through User.editUser.
 * Responses for requests that pass this fragment as listener come back to onHttpSucceed, which
 * picks a branch by URL. The userMap field is the shared local copy of stored user info; the
 * upload, edit, bind and unbind paths update it and save it with setUserInfo.
 */
package com.fenrinix.autorescue.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.android.net.OkHttp;
import com.android.net.OnHttpListener;
import com.android.net.RequestParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrinix.autorescue.MainAty;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.api.ChoosePicPop;
import com.fenrinix.autorescue.api.Order;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.base.ProFragment;
import com.fenrinix.autorescue.photo.PictureSelectorActivity;
import com.fenrinix.autorescue.utils.FileUtils;
import com.fenrinix.autorescue.utils.HttpUtils;
import com.fenrinix.autorescue.utils.StatusBarUtil;
import com.fenrinix.autorescue.wxapi.WXEntryActivity;
import com.fenrinix.autorescue.wxutil.WXPay;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFgt extends ProFragment {
    /**
     * Sends the profile edit on submit; its result comes back to this fragment's onHttpSucceed.
     */
    private User user;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.ll_head)
    private LinearLayout ll_head;
    @ViewInject(R.id.user_name)
    private EditText user_name;
    @ViewInject(R.id.text_phone)
    private TextView text_phone;
    @ViewInject(R.id.text_company)
    private TextView text_company;
    @ViewInject(R.id.text_type)
    private TextView text_type;


    /**
     * Used only to upload a picked or captured avatar file, with this fragment as the response
     * listener.
     */
    private Order order;
    @ViewInject(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.xb)
    private TextView xb;
    @ViewInject(R.id.tv_amend)
    private TextView tv_amend;

    /**
     * Local copy of stored user info, read once in onPrepare; it supplies the uid for profile
     * loading and the bind flag, and each successful upload, edit, bind or unbind writes it back
     * through setUserInfo.
     */
    Map<String, String> userMap;

    /**
     * Current sex code, "1" or "2" as the display maps it. It is set from the server on each load
     * and by the sex dialog, and sent by the amend button.
     */
    private String sex1;
    private String sex0 = "1";

    @ViewInject(R.id.textBangWeiChat)
    TextView textBangWeiChat;
    @ViewInject(R.id.bangWeiChatLinear)
    LinearLayout bangWeiChatLinear;
    /**
     * Binding flag copied from userMap; "1" makes the bind row unbind, and any other value makes
     * it bind.
     */
    String bangCode;

    /**
     * Name captured at submit time so the edit_user success branch can save it as nickname.
     */
    private String userName = "";
    /**
     * Avatar path returned by the last upload; the edit_user success branch also writes it into
     * userMap as icon when it is non-empty.
     */
    private String pic = "";

    @Override
    protected void onPrepare() {
        super.onPrepare();
        StatusBarUtil.setRootViewFitsSystemWindows(getActivity(), true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(getActivity());
        //一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
        //所以如果你是这种情况,请使用以下代码, 设置状态使用深色文字图标风格, 否则你可以选择性注释掉这个if内容
        if (!StatusBarUtil.setStatusBarDarkTheme(getActivity(), true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(getActivity(), 0x55000000);
        }
        //根据上面设置是否对状态栏单独设置颜色
        StatusBarUtil.setRootViewFitsSystemWindows(getActivity(), false);
        // Whatever the branch above chose, these two calls end with an orange status bar and the
        // dark-icon style turned off.
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(getActivity(), false);


        order = new Order();

        user = new User();
        // Read once here; later handlers that need a fresh uid or token call getUserInfo() again
        // instead of using this field.
        userMap = getUserInfo();

        // Pull-to-refresh re-runs the same profile request that onResume fires.
        swipeRefresh.setOnRefreshListener(() -> {
            getUserInfoByNet();
        });

    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_mine_amend;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so values changed locally but not submitted, such as the sex
        // choice, are overwritten by the server copy.
        getUserInfoByNet();
    }

    private void getUserInfoByNet() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("uid", userMap.get("uid"));
        requestParams.add("type", "1");
        // Posts uid with type "1"; the answer is handled here rather than in the fragment-level
        // onHttpSucceed.
        new OkHttp().post("http://server.example/App/report/info", requestParams, new OnHttpListener() {
            @Override
            public void onHttpSucceed(HttpResponse httpResponse) {
                String result = httpResponse.body();
                // The refresh spinner is stopped on both success and failure so a pull never
                // leaves it spinning.
                swipeRefresh.setRefreshing(false);
                Log.i("result", "result----------" + result);
                if (result != null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 200 updates the views; any other code or unparsable body
                        // leaves the previous values on screen.
                        if (code == 200){
                            String data = jsonObject.optString("data");
                            Map<String, String> map = JsonParser.parseJSONObject(data);
                            showUserInfo(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(HttpResponse httpResponse) {
                swipeRefresh.setRefreshing(false);
                showToast("连接失败");
            }
        });
    }

    public void showUserInfo(Map<String, String> map) {
        if (map != null) {
            String name = map.get("username");
            String mobile = map.get("mobile");
            String dutyid = map.get("dutyid");
            user_name.setText(name);
            text_phone.setText(mobile);
            String company = map.get("company");
            if (company != null) {
                try {
                    // The company field may come either as a JSON object string or as plain text;
                    // for {"title":"X"} the view shows X, otherwise the raw string is shown.
                    if (company.startsWith("{")){
                        JSONObject jsonObject1 = new JSONObject(company);
                        String title = jsonObject1.optString("title");
                        text_company.setText(title);
                    }else {
                        text_company.setText(company);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Role text: "2" shows 客户经理, any other value shows 用户服务, and a missing dutyid leaves
            // the view as it was.
            if (dutyid != null) {
                if (dutyid.equals("2")) {
                    text_type.setText("客户经理");
                } else {
                    text_type.setText("用户服务");
                }
            }

            // A missing sex, or one other than "1" or "2", shows 暂未设置.
            sex1 = map.get("sex");
            if (sex1 != null) {
                switch (sex1){
                    case "1":
                        xb.setText("男");
                        break;
                    case "2":
                        xb.setText("女");
                        break;
                    default:
                    xb.setText("暂未设置");
                }
            } else {
                xb.setText("暂未设置");
            }


            // The binding state comes from the locally stored userMap, not from the server
            // response being shown.
            bangCode = userMap.get("bang");
            if ("1".equals(bangCode)){
                textBangWeiChat.setText("微信已绑定,点击解绑");
            }else {
                textBangWeiChat.setText("请绑定微信！");
            }


            //圆角形式可以用
            RequestOptions requestOptions = RequestOptions.circleCropTransform();

            //设置头像
            String iconUrl = map.get("icon");
            // The icon value is treated as a path and prefixed with the server host before Glide
            // loads it with a circle crop.
            if (iconUrl != null) {
                Glide.with(this)
                        .load("http://server.example" + iconUrl)
                        .apply(requestOptions)//设置属性
                        .into(iv_head);
            }


        }
    }

    /**
     * Dispatches taps on the five bound views by view id.
     */
    @OnClick({R.id.tv_amend, R.id.ll_head, R.id.iv_back, R.id.sex, R.id.bangWeiChatLinear})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_amend:
                Log.i("result", "提交");
                // Re-reads stored user info so the ids sent match what was last saved, including
                // any id written by an avatar upload.
                String id = getUserInfo().get("id");
                String uid = getUserInfo().get("uid");
                userName = user_name.getText().toString();
                user.editUser(uid, id, "1", sex1, userName, this);

                break;
            case R.id.ll_head:
                // Storage and camera permissions are requested first; the picker only opens from
                // onRequestPermissionsSucceed.
                String[] arrays = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                checkRunTimePermissions(arrays);
                break;
            case R.id.iv_back:
                startActivity(MainAty.class, null);
                break;
            case R.id.sex:
                showDialog();
                break;
            case R.id.bangWeiChatLinear:
                // The same row toggles: when bound it unbinds, otherwise it starts binding.
                if ("1".equals(bangCode)){
                    unbindWeiChat();
                }else {
                    bangWeiChat();
                }
                break;
        }
    }

    private void unbindWeiChat() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 1);
            jsonObject.put("uid",  getUserInfo().get("uid"));
            showLoadDialog();
            // The message code 12345 passed here is the one the handler checks, so other messages
            // on this handler are ignored.
            HttpUtils.getInstance().postJson("http://server.example/App/Public/jcbd", jsonObject.toString(), 12345, new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 12345){
                        dissDialog();
                        String resultSend = msg.obj.toString();
                        try {
                            JSONObject sendObj = new JSONObject(resultSend);
                            int code1 = sendObj.optInt("code");
                            // On success the flag is set to "0" in both the field and userMap and
                            // saved, so the next tap binds again.
                            if (code1 == 200){
                                textBangWeiChat.setText("去绑定微信");
                                showToast("微信解绑成功");
                                bangCode = "0";
                                userMap.put("bang",bangCode);
                                setUserInfo(userMap);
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

    private void bangWeiChat() {
        // Starts the WX login and shows a loading dialog; the callback registered next receives
        // the login result.
        new WXPay(getActivity()).weixinLogin();
        showLoadDialog();
        WXEntryActivity.setOnBackText((errCode, info) -> {
            dissDialog();
            // Only errCode 0 continues to the server; any other code just closes the loading
            // dialog.
            if (errCode == 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("openid", info.getOpenid());
                    jsonObject.put("uid",  getUserInfo().get("uid"));
                    jsonObject.put("type", "1");
                    // The stored token is sent as a request header together with the openid and
                    // uid in the JSON body.
                    String token =  getUserInfo().get("token");
                    Log.i("result", "json--------" + jsonObject.toString());
                    HttpUtils.getInstance().postJsonWithHeader("https://server.example/App/Public/verify_bang", jsonObject.toString(), 666, token, new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // 666 matches the code passed to postJsonWithHeader above.
                            if (msg.what == 666){
                                try {
                                    JSONObject jsonObject2 = new JSONObject(msg.obj.toString());
                                    int code = jsonObject2.optInt("code");
                                    if (code == 200){
                                        jsonObject2.optJSONObject("data");
                                        showToast("绑定微信成功");
                                        textBangWeiChat.setText("微信已绑定,点击解绑");
                                        // Sets the flag to "1" in userMap, saves it and updates
                                        // bangCode so the next tap on the row unbinds.
                                        userMap.put("bang", "1");
                                        setUserInfo(userMap);
                                        bangCode = "1";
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
        });
    }

    /**
     * Changes the alpha of the whole host window, used to dim the screen behind the picture popup.
     */
    private void setAlpha(float a) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = a;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onRequestPermissionsSucceed(int permissionsCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsSucceed(permissionsCode, permissions, grantResults);
        // These request codes must equal the ones in onActivityResult, where they are declared
        // again, or results are not recognised.
        int REQUEST_CAMERA = 7777;
        int REQUEST_PICTURE = 8888;
        //需要申请的权限成功了，直接进行业务逻辑操作
        ChoosePicPop choosePicPop = new ChoosePicPop(getActivity());
        choosePicPop.show(iv_head);
        // The window stays dimmed at 0.6 until one of the three choices restores it to 1.0 and
        // closes the popup.
        setAlpha(0.6f);
        choosePicPop.setOnCheckListener(new ChoosePicPop.OnCheckListener() {
            @Override
            public void onPhoto() {
                startActivityForResult(new Intent(getActivity(), PictureSelectorActivity.class), REQUEST_PICTURE);
                setAlpha(1.0f);
                choosePicPop.dismiss();
            }

            @Override
            public void onCamera() {
                //使用相机
                startActivityForResult(FileUtils.requestCamera(getActivity()), REQUEST_CAMERA);
                setAlpha(1.0f);
                choosePicPop.dismiss();
            }

            @Override
            public void onCancel() {
                setAlpha(1.0f);
                choosePicPop.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        int REQUEST_CAMERA = 7777;
        int REQUEST_PICTURE = 8888;
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera result carries no data here; the captured image is fetched from
            // FileUtils.getImageFile().
            File file = FileUtils.getImageFile();
            order.uploads(file, this);
        } else if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
            List<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
            // A missing or empty selection returns without uploading.
            if (list == null || list.size() == 0) return;
            // Only the first selected picture is used as the avatar.
            File file = new File(list.get(0).getPath());
            order.uploads(file, this);
        }
    }

    @Override
    public void onRequestPermissionsFailed(int permissionsCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsFailed(permissionsCode, permissions, grantResults);
        showToast("你没有开启相关权限");
    }

    @Override
    public void onImageSelectSucceed(Uri uri) {
        super.onImageSelectSucceed(uri);
        // Uploads the file and at once shows the local image in the avatar view, before the server
        // answers.
        String img = uri.getPath();
        order.uploads(new File(img), this);
        //圆角形式可以用
        RequestOptions requestOptions = RequestOptions.circleCropTransform();
        Glide.with(this)
                .load(uri)
                .apply(requestOptions)//设置属性
                .into(iv_head);
        showLoadDialog();
    }

    private void showDialog() {
        final Dialog mCameraDialog = new Dialog(getContext(), R.style.Android_Theme_Dialog_Translucent_Background);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sex, null, false);
        RadioButton rb_man = view.findViewById(R.id.rb_man);
        RadioButton rb_woman = view.findViewById(R.id.rb_woman);
        // An empty string or the literal "null" counts as unset, so neither button is checked.
        if (sex1 == null || sex1.equals("") || sex1.equals("null")) {
            rb_man.setChecked(false);
            rb_woman.setChecked(false);
        } else if (sex1.equals("1")) {
            rb_man.setText("男");
            rb_man.setChecked(true);
            rb_woman.setChecked(false);
        } else {
            rb_woman.setText("女");
            rb_man.setChecked(false);
            rb_woman.setChecked(true);
        }
        Log.e("result", "sex1=========" + sex1);

        rb_man.setOnClickListener(v -> {
            xb.setText("男");
            // Choosing only updates the label and sex1; the server gets the value when the amend
            // button is tapped.
            sex0 = "1";
            sex1 = "1";
            mCameraDialog.dismiss();
        });
        rb_woman.setOnClickListener(v -> {
            xb.setText("女");
            sex0 = "2";
            sex1 = "2";
            mCameraDialog.dismiss();
        });

        //获取屏幕宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The dialog is 90 percent of the screen width, so a 1080 px wide screen gives 972 px, and
        // its height follows the content.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(( int ) ( screenWidth * 0.9F ),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mCameraDialog.setContentView(view, params);
        Window mWindow = mCameraDialog.getWindow();
        mWindow.setGravity(Gravity.CENTER);
        mCameraDialog.show();
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        String url = response.url();
        Log.i("result", "修改信息-----" + response.body());
        Map<String, String> map = JsonParser.parseJSONObject(response.body());
        String code = map.get("code");
        String msg = map.get("msg");
        // Upload branch: stores the returned id and pic in userMap, shows the new avatar and
        // saves, so pic is also available to a later edit.
        if (url.contains("/App/Public/uploads")) {
            String id = map.get("id");
            pic = map.get("pic");
            userMap.put("id", id);
            userMap.put("icon", pic);
            Glide.with(this).load("http://server.example" + pic).into(iv_head);
            setUserInfo(userMap);
        }
        // Edit branch: a non-200 code shows the server's msg instead of saving.
        if (url.contains("/App/user/edit_user")) {
            if (code.equals("200")) {
                // Only non-empty name and avatar values overwrite stored ones, so a blank name
                // keeps the old nickname.
                if (userName != null && !userName.equals("")) {
                    userMap.put("nickname", userName);
                }
                if (pic != null && !pic.equals("")) {
                    userMap.put("icon", pic);
                }
                setUserInfo(userMap);
                showToast("修改成功");
            } else
                showToast(msg);
        }
    }

    boolean isFragmentVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Holds the last visibility hint given by the host.
        isFragmentVisible = isVisibleToUser;
    }

    @Override
    public void onHttpFailure(HttpResponse response) {
        super.onHttpFailure(response);
        showToast("连接失败");
    }
}
