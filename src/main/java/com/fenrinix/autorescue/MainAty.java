/*
 * Hosts four bottom-tab fragments in fl_home and runs a startup chain: runtime permissions, then a
 * server version check, then either a download-and-install of a newer APK or a one-shot location
 * fix that is saved into user info before HomeFgt is shown. Control passes from onPrepare through
 * onRequestPermissionsSucceed to checkNew, and from there either to initLocation or to showAddApk,
 * downLoadApk, the DownLoadBroadcast receiver, the unknown-sources settings screen and installApk,
 * whose return also ends in initLocation. The fields name, filePath, manager, downLoadId and
 * downIdUri carry data between these asynchronous steps.
 */
package com.fenrinix.autorescue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.FileProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.annotation.ViewInject;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.base.ProActivity;
import com.fenrinix.autorescue.home.HomeAddOrderFgt;
import com.fenrinix.autorescue.home.HomeFgt;
import com.fenrinix.autorescue.mine.MineFgt;
import com.fenrinix.autorescue.mine.MineMsgFgt;
import com.fenrinix.autorescue.utils.HttpUtils;
import com.fenrinix.autorescue.utils.MapLocation;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own tab-change listener and as the location callback target passed to MapLocation.
 */
public class MainAty extends ProActivity implements RadioGroup.OnCheckedChangeListener, AMapLocationListener {

    @ViewInject(R.id.rg)
    private RadioGroup rg;//底部导航

    @ViewInject(R.id.rb_homepage)
    private RadioButton rb_homepage;//首页

    @ViewInject(R.id.rb_addindent)
    private RadioButton rb_addindent;//新建订单

    @ViewInject(R.id.rb_mymsg)
    private RadioButton rb_mymsg;//工作室

    @ViewInject(R.id.rb_mine)
    private RadioButton rb_mine;//我的界面

    @ViewInject(R.id.fl_home)
    private FrameLayout fl_home;

    /**
     * Replaced with a new instance on each initLocation call.
     */
    private MapLocation mapLocation; //高德定位

    /**
     * Set from the server's version_name and used as the download notification title.
     */
    String name;//新版本名称
    /**
     * Set from the server's file_url and parsed as the DownloadManager request URI.
     */
    String filePath;//新版本apk下载地址

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_homepage;
    }

    @Override
    protected int setFragmentContainerViewById() {
        return R.id.fl_home;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        App.add(this);
        //！--------设置RadioButton底部切换
        rg.setOnCheckedChangeListener(this);
        //使用权限-定位权限
        String[] permissions = {
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE"
        };
        // The result comes back through onRequestPermissionsSucceed or onRequestPermissionsFailed
        // below, and only success starts the update check.
        checkRunTimePermissions(permissions);
    }

    //获取版本号
    public int packageCode(Context context) {
        // Returns 0 when the package lookup fails, so the server then sees the lowest possible
        // version.
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // 当前版本的版本号
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }


    //检测更新
    private void checkNew() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The server receives the installed version code under this key, spelled as it stands.
            jsonObject.put("vsersion_code", packageCode(this));
            jsonObject.put("platform", "1");
            jsonObject.put("type", "1");
            String token = getUserInfo().get("token");//token值
            jsonObject.put("token", token);
            showLoadDialog();
            // The 9 is the message code that the handler checks below; the handler is bound to the
            // main looper so the dialog and location calls run on the UI thread.
            HttpUtils.getInstance().postJson("http://api.example/App/version/checkVersion", jsonObject.toString(), 9, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String json = msg.obj.toString();
                    if (msg.what == 9) {
                        dissDialog();
                        try {
                            JSONObject object = new JSONObject(json);
                            int code = object.optInt("code");
                            // Outcomes: code 200 with data.code "201" means no update and starts
                            // location; code 200 with any other data.code offers the update; a
                            // non-200 code or unparsable JSON also falls back to location.
                            if (code == 200) {
                                //data中code==201表示不需要更新
                                JSONObject dataObject = object.optJSONObject("data");
                                String updateCode = dataObject.optString("code");
                                if (updateCode != null && updateCode.equals("201")) {
                                    initLocation();//初始化高德地图
                                } else {
                                    name = dataObject.optString("version_name");
                                    filePath = dataObject.optString("file_url");
                                    showAddApk();
                                }
                            } else {
                                //服务器接口异常
                                initLocation();//初始化高德地图
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            initLocation();//初始化高德地图
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //更新弹出框
    private void showAddApk() {
        // Accepting starts the download and closes the dialog; Cancel skips the update and starts
        // location.
        new AlertDialog.Builder(this).setMessage("存在新版本是否下载安装?").setPositiveButton("下载", (dialog, which) -> {
            downLoadApk(this, filePath);
            dialog.dismiss();
        }).setNegativeButton("取消", (dialog, which) -> {
            initLocation();
        }).show();
    }

    /**
     * Points at the fixed target Downloads/downLoad.apk; the receiver reads the real local path
     * from DownloadManager rather than from this field.
     */
    File downLoadFile;
    /**
     * Kept so onDestroy can unregister the receiver.
     */
    DownLoadBroadcast downLoadBroadcast;

    public void downLoadApk(Context context, String filePath) {
        Uri uri = Uri.parse(filePath);
        // Stored in the field because the receiver checks it is non-null before handling
        // completion.
        manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //设置在什么网络情况下进行下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        //设置更新内容的可见性
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");//设置下载文件类型
        //设置下载文件保存的路径和文件名
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        downLoadFile = new File(path, "downLoad.apk");
        Log.i("result", "下载文件路径----------" + downLoadFile.getPath());
        if (!downLoadFile.getParentFile().exists()) {
            downLoadFile.getParentFile().mkdirs();
        }
        if (!downLoadFile.exists()) {
            try {
                downLoadFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Uses the same public Downloads name as downLoadFile.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "downLoad.apk");
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();//表示允许MediaScannar扫描到这个文件，默认不允许。 下载的文件只会出现在download列表中
        request.setTitle(name);
        request.setDescription("更新下载");
        // The returned id is compared with the broadcast's id so only this request triggers
        // installation.
        downLoadId = manager.enqueue(request);
        // Registered only after a request is enqueued and unregistered in onDestroy, so completion
        // is heard only while this activity lives.
        registerBroadcast();//注册广播
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downLoadBroadcast = new DownLoadBroadcast();
        registerReceiver(downLoadBroadcast, intentFilter);
    }

    private void unregisterBroadcast() {
        if (downLoadBroadcast != null) {
            unregisterReceiver(downLoadBroadcast);
            downLoadBroadcast = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
    }

    DownloadManager manager;
    long downLoadId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666 is the return from the installer and 555 the return from the unknown-sources
        // settings screen; after 555 the install is attempted with whatever downIdUri the receiver
        // stored.
        if (requestCode == 666) {
            //安装界面返回后初始化定位
            initLocation();
        } else if (requestCode == 555) {
            installApk(downIdUri);
        }
    }

    private void startInstallPermissionSettingActivity() {
        // The package: URI opens the unknown-sources toggle for this app itself.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 555);
    }

    @SuppressLint("Range")
    private File queryDownloadedApk(Context context, long downloadId) {
        File targetApkFile = null;
        DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = manager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // The local URI is a file URI, so its path gives the file on disk.
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return targetApkFile;
    }

    //校验安装包与当前应用包名及签名一致
    private boolean isOwnUpdate(Context context, File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    Uri downIdUri;

    private class DownLoadBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the extra is absent, which the id check below rejects.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            switch (intent.getAction()) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    if (downLoadId == id && id != -1) {
                        if (manager != null) {
                            File queryAddApkFile = queryDownloadedApk(context, downLoadId);
                            // On Android 6 and lower DownloadManager's own content URI is used;
                            // above that a FileProvider URI is built, whose authority must match a
                            // provider registered under packageName + ".FileProvider".
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                downIdUri = manager.getUriForDownloadedFile(downLoadId);
                            } else if (queryAddApkFile != null) {
                                Log.i("result", "文件是否存在--------" + queryAddApkFile.exists());
                                downIdUri = FileProvider.getUriForFile(context, getPackageName() + ".FileProvider", queryAddApkFile);
                            }
                            // Clears the URI when the APK fails the package and signature check,
                            // which also happens on older versions if the successful-download
                            // query found no file.
                            if (downIdUri != null && !isOwnUpdate(context, queryAddApkFile)) {
                                downIdUri = null;
                            }
                            if (downIdUri != null) {
                                Log.i("result", "下载文件地址-----------" + downIdUri.getPath());
                                // On Android 8 and above the settings screen opens first and
                                // installation continues in onActivityResult with code 555.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startInstallPermissionSettingActivity();
                                } else {
                                    installApk(downIdUri);
                                }
                            }
                        }
                    }
                    break;
                // Notification clicks are received but do nothing.
                case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                    break;
            }
        }
    }

    public void installApk(Uri downUri) {
        /**
         * 下载完成
         */
        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 下面这句是关键代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 the installer needs this grant to read a content URI such as the
            // FileProvider one.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        install.setDataAndType(downUri, "application/vnd.android.package-archive");
        // Returning from the installer reaches onActivityResult with 666, which starts location.
        startActivityForResult(install, 666);
    }


    //！--------切换底部导航界面
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each selection adds the matching fragment to fl_home; other ids are ignored.
        switch (checkedId) {
            case R.id.rb_homepage://首页
                addFragment(HomeFgt.class, null);
                break;
            case R.id.rb_addindent://新建订单
                addFragment(HomeAddOrderFgt.class, null);
                break;
            case R.id.rb_mymsg:
                //工作室
                addFragment(MineMsgFgt.class, null);
                break;
            case R.id.rb_mine://我的界面
                addFragment(MineFgt.class, null);
                break;
        }
    }

    @Override
    public void onRequestPermissionsSucceed(int requestCode, String[] permissions, int[] grantIndexes) {
        super.onRequestPermissionsSucceed(requestCode, permissions, grantIndexes);
        // The update check, and through it location, starts only after permissions are granted.
        checkNew();
    }

    private void initLocation() {
        mapLocation = new MapLocation();
        // Requests a single fix with this activity as the listener.
        mapLocation.setOneLocation(true);
        mapLocation.init(this);
        mapLocation.setLocationListener(this);
        mapLocation.start();
    }

    @Override
    public void onRequestPermissionsFailed(int requestCode, String[] permissions, int[] grantIndexes) {
        super.onRequestPermissionsFailed(requestCode, permissions, grantIndexes);
        // On failure only a toast is shown; neither the update check nor location runs.
        showToast("您手机没有定位权限！");
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Coordinates are stored as strings, e.g. a longitude of 116.4 becomes "116.4", before
        // HomeFgt is added.
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        String address = location.getAddress();
        Log.i("result", "longitude:" + longitude + ",latitude:" + latitude);
        Map<String, String> user = getUserInfo();//将经度、纬度、地址信息保存本地
        user.put("longitude", String.valueOf(longitude));
        user.put("latitude", String.valueOf(latitude));
        user.put("address", address);
        setUserInfo(user);
        addFragment(HomeFgt.class, null);
    }
    public void back() {
        // RadioGroup fires onCheckedChanged only when the selection changes, so this does nothing
        // if the home tab is already checked.
        rb_homepage.setChecked(true);//选中首页，onCheckedChanged显示HomeFgt
    }
}
