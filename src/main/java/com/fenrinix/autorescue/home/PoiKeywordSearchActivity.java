/*
 * Lets the user pick a place on a map and hands it back to the caller. A one-shot location fix
 * centers the map, marks the current position and records the city. Typing in the keyword box
 * requests input tips for a drop-down, and choosing a tip runs a POI keyword search whose first
 * page is drawn as markers. Tapping the map reverse-geocodes that point and, on success, finishes
 * with RESULT_OK carrying "latlng" and "address". The "code" extra only chooses the title, and
 * MapView lifecycle calls are forwarded from the activity's own.
 */
package com.fenrinix.autorescue.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.annotation.ViewInject;
import com.android.app.page.BaseActivity;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.overlay.PoiOverlay;
import com.fenrinix.autorescue.utils.AMapUtil;
import com.fenrinix.autorescue.utils.MapLocation;
import com.fenrinix.autorescue.utils.MapUtils;
import com.fenrinix.autorescue.utils.StatusBarUtil;
import com.fenrinix.autorescue.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入提示与POI搜索综合使用
 *
 */
public class PoiKeywordSearchActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener,
        Inputtips.InputtipsListener,
        AMapLocationListener {
    @ViewInject(R.id.mapView)
    private MapView mapView;
    @ViewInject(R.id.tvTextViewTitle)
    TextView tvTextViewTitle;
    @ViewInject(R.id.keyWord)
    AutoCompleteTextView keyWordTextView;
    @ViewInject(R.id.imageBack)
    ImageView imageBack;
    /**
     * Read from the extras in onCreate. The value 1 or 2 picks the title, and any other value
     * leaves the title from the layout.
     */
    int code;
    private ProgressDialog progDialog = null;// 搜索时进度条


    /**
     * 当前城市
     */
    private String city;

    /**
     * Kept so onPoiSearched can ignore a reply that belongs to an earlier query.
     */
    private PoiSearch.Query query;
    private String keyWord = "";
    private PoiResult poiResultPoi;
    private PoiSearch poiSearch;
    /**
     * Reset to 0 at every search, so only the first page of results is ever requested.
     */
    private int currentPage = 0;
    private AMap aMap;
    private MapLocation mapLocation;
    private double latitude;
    private UiSettings mUiSettings;
    /**
     * Holds the tip names. It is cleared on each tips reply and backs the drop-down adapter.
     */
    List<String> listString = new ArrayList<>();

    /**
     * Longitude of the last successful fix, paired with latitude.
     */
    private double logitude;

    @Override
    protected int setContentLayoutById() {
        return R.layout.poikeywordsearch_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView needs its own onCreate with the saved state before the map is used. A missing
        // "code" int extra reads as 0.
        mapView.onCreate(savedInstanceState);

        App.add(this);
        Bundle bundle = getIntent().getExtras();
        code = bundle.getInt("code");

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The same status bar sequence as the other pages: a translucent dark setup, then
        // overridden to a non-fitting orange bar with the dark theme off.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(this, false);

        // init runs before location starts, so the map and its click and marker listeners exist by
        // the time a fix or a tap arrives.
        init();
        mapLocation = new MapLocation();
        //设置为单次定位。
        mapLocation.setOneLocation(true);
        // 初始化定位参数
        mapLocation.init(this);
        //设置定位监听
        mapLocation.setLocationListener(this);
        //启动定位
        mapLocation.start();
        mUiSettings = mapView.getMap().getUiSettings();
        mUiSettings.setCompassEnabled(false);//设置指南针显示是否可用。

        mapLocation.start();
        imageBack.setOnClickListener((v) -> {
            finish();
        });
        // Any other code value keeps whatever title the layout defines.
        if (code == 1) {
            tvTextViewTitle.setText("自己所在地");
        } else if (code == 2) {
            tvTextViewTitle.setText("目的地");
        }

    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The map is fetched once, and setUpMap only runs on that first call, so the text watcher
        // is not added twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        keyWordTextView.setOnItemClickListener((adapterView, view, position, id) -> {
            // position indexes the tips the drop-down shows, which its filter may have narrowed
            // from listString, so the name is read from the adapter.
            keyWord = (String) keyWordTextView.getAdapter().getItem(position);
            // The chosen tip becomes the search keyword directly, with no need to type the full
            // name.
            searchButton();
        });


        // Each tap creates a new GeocodeSearch and reverse-geocodes the tapped point
        // asynchronously.
        aMap.setOnMapClickListener(latLng -> {
            Log.i("result", "result-------" + latLng.latitude + "-------" + latLng.longitude);
            GeocodeSearch geocodeSearch = new GeocodeSearch(PoiKeywordSearchActivity.this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // A failed lookup (any code but 1000) brings no address: the page stays open.
                    if (rCode != 1000) {
                        ToastUtil.showerror(PoiKeywordSearchActivity.this, rCode);
                        return;
                    }
                    RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                    Intent intent = new Intent();
                    // The tapped LatLng travels in the extras together with the formatted address
                    // of that point.
                    intent.putExtra("latlng", latLng);
                    intent.putExtra("address", address.getFormatAddress());

                    // The caller receives both extras as a RESULT_OK result once the page
                    // finishes.
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                }
            });
            // The lookup searches within 200 meters of the tapped point.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, "autonavi");

            geocodeSearch.getFromLocationAsyn(regeocodeQuery);

        });

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registering the watcher here makes onTextChanged request tips from the first keystroke.
        keyWordTextView.addTextChangedListener(this);// 添加文本输入框监听事件
        // Returning false leaves the map's default marker handling in place after the info window
        // is shown.
        aMap.setOnMarkerClickListener(marker -> {
                    // 设置所点击InfoWindow
                    marker.showInfoWindow();
                    return false;
                }
        );


    }


    /**
     * 点击搜索按钮
     */
    public void searchButton() {
        // keyWord starts as "" and is normally filled by choosing a tip; an empty keyword only
        // shows a toast.
        if (keyWord.equals("")) {
            ToastUtil.show(this, "请输入搜索关键字!!");
            return;
        }
        doSearchQuery();
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        // One dialog is created and reused. Because it cannot be cancelled, it stays up until
        // onPoiSearched dismisses it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在搜索:\n" + keyWord);
        progDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        showProgressDialog();// 显示进度框
        // Each new search starts at page 0 with at most 10 items.
        currentPage = 0;
        query = new PoiSearch.Query(keyWord, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                dissmissProgressDialog();// 隐藏对话框
                if (rcode == 1000) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        // If a newer search has replaced query, a late reply for the old one fails
                        // this check and is dropped without any message.
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            poiResultPoi = result;
                            List<PoiItem> poiItems = poiResultPoi.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                            List<SuggestionCity> suggestionCities = poiResultPoi
                                    .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字补全提示
                            if (poiItems != null && poiItems.size() > 0) {
                                // Clearing the map also removes the current-location marker, so
                                // only the result markers remain.
                                aMap.clear();// 清理之前的图标

                                PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
                                // The overlay is removed, re-added, and the camera is zoomed to
                                // fit all of its markers.
                                poiOverlay.removeFromMap();
                                poiOverlay.addToMap();
                                poiOverlay.zoomToSpan();
                            } else if (suggestionCities != null
                                    && suggestionCities.size() > 0) {
                                // Cities are suggested only when the page has no POI items.
                                showSuggestCity(suggestionCities);
                            } else {
                                ToastUtil.show(PoiKeywordSearchActivity.this,
                                        R.string.no_result);
                            }

                        }
                    } else {
                        ToastUtil.show(PoiKeywordSearchActivity.this,
                                R.string.no_result);
                    }
                } else {
                    // Any result code other than 1000 is reported through showerror with that
                    // code.
                    ToastUtil.showerror(PoiKeywordSearchActivity.this, rcode);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rcode) {

            }
        });

        poiSearch.searchPOIAsyn();


    }

    /**
     * Sends the marker's position to the external navigation app. When opening it throws
     * AMapException, the download page is opened instead.
     */
    public void startAMapNavi(Marker marker) {
        // 构造导航参数
        NaviPara naviPara = new NaviPara();
        // 设置终点位置
        naviPara.setTargetPoint(marker.getPosition());
        // 设置导航策略
        naviPara.setNaviStyle(4);

        try {
            // 调起高德地图导航
            AMapUtils.openAMapNavi(naviPara, getApplicationContext());
        } catch (AMapException e) {

            // 如果没安装会进入异常，调起下载页面
            AMapUtils.getLatestAMapApp(getApplicationContext());

        }

    }

    /**
     * Returns true only when the package with the name given below is installed.
     * NameNotFoundException leaves info null, which gives false.
     */
    public boolean getAppIn() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(
                    "com.autonavi.minimap", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {

            return false;
        }
        return true;
    }

    /**
     * Looks up this application's own info and returns its label from PackageManager.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }


    /**
     * poi没有搜索到数据，返回一些推荐城市的信息
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Builds one line per suggested city, with its name, city code and ad code, and shows them
        // all in a single toast.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtil.show(this, infomation);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank or whitespace-only text sends no request, so the drop-down keeps the tips from the
        // previous text.
        String newText = s.toString().trim();
        if (!AMapUtil.IsEmptyOrNullString(newText)) {
            // Every non-blank change sends a new tips request. Each reply replaces the drop-down
            // in onGetInputtips.
            InputtipsQuery inputquery = new InputtipsQuery(newText, "");
            Inputtips inputTips = new Inputtips(PoiKeywordSearchActivity.this, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        listString.clear();
        if (rCode == 1000) {// 正确返回
            for (int i = 0; i < tipList.size(); i++) {
                listString.add(tipList.get(i).getName());
            }
            // A new adapter over listString is set on each successful reply. For example, 3 tips
            // give 3 names in the drop-down.
            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                    getApplicationContext(), R.layout.item_text_content, R.id.tv_content, listString);
            keyWordTextView.setAdapter(aAdapter);
            aAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.showerror(this, rCode);
        }

    }



    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A failed fix (error code other than 0) changes nothing and draws no marker.
        if (aMapLocation.getErrorCode() != 0) {
            return;
        }
        city = aMapLocation.getCity();
        latitude = aMapLocation.getLatitude();
        logitude = aMapLocation.getLongitude();
        // The marker title is the "address" entry of getUserInfo().
        String name = getUserInfo().get("address");
        MapUtils.showLocation(mapView, latitude, logitude);

        // Clearing before adding keeps a single location marker, drawn with the ic_map_mark icon
        // at the fix.
        mapView.getMap().clear();
        LatLng latLng = new LatLng(latitude, logitude); // 创建 LatLng 对象，基础属性，封装了经纬度
        mapView.getMap().addMarker(new MarkerOptions().position(latLng).title(name)).setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_map_mark)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
