/*
 * Shows one rescue order and draws its driving route on a map. The order arrives as a string map
 * under the "orderCase" intent extra. onPrepare fills text views, photo grids and a signature grid
 * from that map, picks the visible sections by the order's "type", and copies coordinates into the
 * shared start, end and mudidi strings. For types 3 to 8 it calls User.getIndex; onHttpSucceed
 * turns the reply into waypoints and a total distance, then draws through showIndexGuiHua, or
 * through showNoIndexData when no trail comes back. For types 3 and 4 a Timer posts to the
 * main-thread handler, which fetches the latest reported position and redraws. The MapView gets
 * the activity's lifecycle calls.
 */
package com.fenrinix.autorescue.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.page.BaseActivity;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.android.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.adapter.ShowPicAdapter;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.app.App;
import com.fenrinix.autorescue.overlay.DrivingRouteOverlay;
import com.fenrinix.autorescue.utils.AMapUtil;
import com.fenrinix.autorescue.utils.HttpUtils;
import com.fenrinix.autorescue.utils.MapLocation;
import com.fenrinix.autorescue.utils.MapUtils;
import com.fenrinix.autorescue.utils.RouteSearchUtils;
import com.fenrinix.autorescue.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides showing the order, the activity listens for location fixes and for route-search results
 * from the map library; only the drive-route callback does any work.
 */
public class OrderCaseAty extends BaseActivity implements AMapLocationListener, RouteSearch.OnRouteSearchListener {


    @ViewInject(R.id.mapView)
    private MapView mapView;
    @ViewInject(R.id.tvSiteStart)
    TextView tvSiteStart;
    @ViewInject(R.id.tvAllKm)
    TextView tvAllKm;
    @ViewInject(R.id.tvBeiZhu)
    TextView tvBeiZhu;
    @ViewInject(R.id.tvBaoAnNumber)
    TextView tvBaoAnNumber;
    @ViewInject(R.id.tvSiteEnd)
    TextView tvSiteEnd;
    @ViewInject(R.id.gvXianChangRecyclerView)
    private RecyclerView gvXianChangRecyclerView;
    @ViewInject(R.id.shiGuRecyclerView)
    RecyclerView shiGuRecyclerView;
    @ViewInject(R.id.mudidiRecyclerView)
    RecyclerView mudidiRecyclerView;
    @ViewInject(R.id.tv_site)
    private TextView tv_site;
    @ViewInject(R.id.tv_car_id)
    private TextView tv_car_id;
    @ViewInject(R.id.ll_car_img)
    private LinearLayout ll_car_img;
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.ll_finish_time)
    private LinearLayout ll_finish_time;
    @ViewInject(R.id.tv_start_time)
    private TextView tv_start_time;
    @ViewInject(R.id.tv_end_time)
    private TextView tv_end_time;
    @ViewInject(R.id.tv_car_type)
    private TextView tv_car_type;
    @ViewInject(R.id.tv_dr_name)
    private TextView tv_dr_name;
    @ViewInject(R.id.tv_rescue)
    private TextView tv_rescue;
    @ViewInject(R.id.tv_number)
    private TextView tv_number;
    /**
     * String map read from the intent in onPrepare; every later method reads type, coordinates and
     * ids from it, so it must be set before any route or HTTP callback runs.
     */
    private HashMap<String, String> orderCase;
    @ViewInject(R.id.signNameRecyclerView)
    RecyclerView signNameRecyclerView;
    @ViewInject(R.id.shiguLinear)
    LinearLayout shiguLinear;
    @ViewInject(R.id.signLinear)
    LinearLayout signLinear;
    @ViewInject(R.id.mddLinear)
    LinearLayout mddLinear;
    @ViewInject(R.id.tv_orderState)
    private TextView tv_orderState;
    @ViewInject(R.id.ll_fuwu)
    private LinearLayout ll_fuwu;
    /**
     * Created with the activity and cancelled in onDestroy; only types 3 and 4 schedule a task on
     * it.
     */
    Timer timer = new Timer();
    @ViewInject(R.id.text_start)
    private TextView text_start;
    @ViewInject(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map library's MapView needs the host's lifecycle calls forwarded to it, here and in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        App.add(this);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this,0x55000000);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(this, false);

        // While a finger is on the map, every action except ACTION_UP stops the NestedScrollView
        // from intercepting, so the gesture is not taken over by the scroll view; ACTION_UP hands
        // interception back. Returning true consumes the event.
        mapView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                nestedScrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                nestedScrollView.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        });
        Intent intent = getIntent();
        // The extra is cast to a HashMap of strings; every lookup below returns null for an absent
        // key.
        orderCase = (HashMap<String, String>) intent.getSerializableExtra("orderCase");

        Log.i("result", "json数据--------" + new Gson().toJson(orderCase));
        String site = orderCase.get("site");
        tv_site.setText(site);
        String car_id = orderCase.get("license");
        tv_car_id.setText(car_id);
        String phone = intent.getStringExtra("mobile2");
        String username = intent.getStringExtra("username2");
        tv_user_name.setText(username);
        tv_phone.setText(phone);
        tvBaoAnNumber.setText(orderCase.get("bao_number"));
        String remark = orderCase.get("remark");
        // The literal text "null" is treated the same as a missing value, here and in the other
        // checks on "null" below.
        if (remark != null&&!remark.equals("null")) {
            tvBeiZhu.setText(remark);
        }

        String price = orderCase.get("price");

        if (price != null && !price.equals("")) {
            // The price string is parsed as a float and shown with two decimals, for example "35"
            // becomes "35.00" and "12.345" becomes "12.35".
            tv_price.setText(String.format(Locale.CHINA, "%.2f", Float.parseFloat(price)));
        }
        String qs_site = orderCase.get("qs_site");
        if (qs_site != null && !qs_site.equals("")&&!qs_site.equals("null")) {
            tvSiteStart.setText(qs_site);
        }else {
            tvSiteStart.setText("");
        }
        String mdd_site = orderCase.get("mdd_site");
        if (mdd_site != null && !mdd_site.equals("")&&!mdd_site.equals("null")) {
            tvSiteEnd.setText(mdd_site);
        } else {
            tvSiteEnd.setText("");
        }
        String type = orderCase.get("type");
        Log.i("result", "result----orderType----" + type);
        // Type "1" and type "2" hide the map, the service, car-image and signature sections and
        // show the straight mileage. Types 3 and 4 fetch the trail and start position polling.
        // Types 5 to 8 fetch the trail once. Type "10" shows a refused order. Any other value
        // draws a direct route from the order site to the destination.
        switch (type) {
            case "1":
                ll_fuwu.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                signLinear.setVisibility(View.GONE);
                ll_car_img.setVisibility(View.GONE);
                signNameRecyclerView.setVisibility(View.GONE);
                tvSiteStart.setText("救援师傅尚未接单，暂无");
                tv_orderState.setText(orderCase.get("types"));

                // Before acceptance the start is the order site itself and the end is the
                // destination, unlike the later types, where the start comes from the sjdxc fields
                // and the order site becomes the end.
                startLat = orderCase.get("dimensionality");
                startLng = orderCase.get("longitude");
                endLat = orderCase.get("mdd_dimensionality");
                endLng = orderCase.get("mdd_longitude");
                showKm();
                break;
            case "2":
                ll_fuwu.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                signLinear.setVisibility(View.GONE);
                ll_car_img.setVisibility(View.GONE);
                signNameRecyclerView.setVisibility(View.GONE);
                tvSiteStart.setText("救援师傅尚未接单，暂无");
                tv_orderState.setText(orderCase.get("types"));

                startLat = orderCase.get("dimensionality");
                startLng = orderCase.get("longitude");
                endLat = orderCase.get("mdd_dimensionality");
                endLng = orderCase.get("mdd_longitude");
                showKm();
                break;
            case "3":
            case "4":
                mapView.setVisibility(View.VISIBLE);
                ll_car_img.setVisibility(View.VISIBLE);
                ll_finish_time.setVisibility(View.GONE);
                signLinear.setVisibility(View.GONE);
                signNameRecyclerView.setVisibility(View.GONE);
                // From type 3 on, three points are kept: start from the sjdxc fields, end at the
                // order site, and mudidi at the destination. showIndexGuiHua and showNoIndexData
                // pick two or three of them per type.
                startLat = orderCase.get("sjdxc_dimensionality");
                startLng = orderCase.get("sjdxc_longitude");
                endLat = orderCase.get("dimensionality");
                endLng = orderCase.get("longitude");
                mudidiLat = orderCase.get("mdd_dimensionality");
                mudidiLng = orderCase.get("mdd_longitude");
                // The maximum zoom level is capped at 14 so the map cannot zoom in closer than
                // that.
                mapView.getMap().setMaxZoomLevel(14f);//缩放级别
                mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
                // Requests the order's trail; the reply sets the total distance and draws the
                // first route in onHttpSucceed.
                getIndexAddress();
                tv_orderState.setText(orderCase.get("types"));
                // The first tick comes 5 seconds after scheduling and then every 10 seconds.
                // TimerTask runs on the timer's own thread, so it only posts message 1234 to the
                // main-looper handler, and view and map work stays on the main thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = handler.obtainMessage();
                        message.what = 1234;
                        handler.sendMessage(message);
                    }
                }, 5000, 10000);
                break;
            case "5":
            case "6":
            case "7":
            case "8":
                signLinear.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                ll_car_img.setVisibility(View.VISIBLE);
                signNameRecyclerView.setVisibility(View.VISIBLE);

                startLat = orderCase.get("sjdxc_dimensionality");
                startLng = orderCase.get("sjdxc_longitude");
                endLat = orderCase.get("dimensionality");
                endLng = orderCase.get("longitude");
                mudidiLat = orderCase.get("mdd_dimensionality");
                mudidiLng = orderCase.get("mdd_longitude");
                mapView.getMap().setMaxZoomLevel(14f);//缩放级别
                mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
                getIndexAddress();


                tv_orderState.setText(orderCase.get("types"));
                break;
            case "10":
                mddLinear.setVisibility(View.GONE);
                signLinear.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                ll_car_img.setVisibility(View.GONE);
                signNameRecyclerView.setVisibility(View.GONE);
                // A refused order hides the destination photos, map, car images and signatures,
                // and sets no coordinates, so no route is drawn.
                tv_orderState.setText("已拒单");
                tvSiteStart.setText("已拒单,暂无");
                tvAllKm.setText("已拒单，暂无");

                break;
            default:
                mapView.setVisibility(View.VISIBLE);
                startLat = orderCase.get("sjdxc_dimensionality");
                startLng = orderCase.get("sjdxc_longitude");
                endLat = orderCase.get("dimensionality");
                endLng = orderCase.get("longitude");
                mudidiLat = orderCase.get("mdd_dimensionality");
                mudidiLng = orderCase.get("mdd_longitude");
                // The default branch shows the stored mileage and, only when the order site and
                // the destination are both present, draws a direct route between them with no
                // waypoints; it neither fetches the trail nor polls.
                showKm();
                mapView.getMap().setMaxZoomLevel(14f);//缩放级别
                mapView.getMap().getUiSettings().setZoomControlsEnabled(true);
                if (endLng != null && endLat != null && mudidiLat != null && mudidiLng != null && !endLng.equals("") && !endLat.equals("") && !endLng.equals("null") && !endLat.equals("null") && !mudidiLat.equals("") && !mudidiLat.equals("null") && !mudidiLng.equals("") && !mudidiLng.equals("null")) {
                    new RouteSearchUtils(this, mapView, null).serarch(new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)), null, new LatLonPoint(Double.parseDouble(mudidiLat), Double.parseDouble(mudidiLng)));

                }

                tv_orderState.setText(orderCase.get("types"));
                break;

        }

        String types = orderCase.get("types");
        if (types != null) {
            // When the state text is "开始救援", the start-time label text is changed to "开始时间".
            if (types.equals("开始救援")) {
                text_start.setText("开始时间");
            }
        }
        String create_time = orderCase.get("create_time");
        // create_time is a timestamp string; "" and "0" are skipped, otherwise the one formatted
        // date is shown as both the start and the end time.
        if (!create_time.equals("") && !create_time.equals("0")) {
            String date = DateUtils.parseFromTimestamp(create_time, "yyyy-MM-dd HH:mm:ss");
            tv_end_time.setText(date);
            tv_start_time.setText(date);
        }
        String typeid = orderCase.get("typeid");
        tv_car_type.setText(typeid);
        String username1 = orderCase.get("username");
        tv_dr_name.setText(username1);
        String jyid = orderCase.get("jyid");
        if (jyid != null&&!jyid.equals("null")) {
            tv_rescue.setText(jyid);
        }
        String mobile = orderCase.get("mobile");
        tv_number.setText(mobile);
        String xc_imgurl = orderCase.get("xc_imgurl");
        Log.i("result", "result11111-------" + xc_imgurl);
        // xc_imgurl is expected to hold a JSON array of image URLs. An empty string or "[]" hides
        // the grid before Gson is called, and a parsed null or empty list hides it as well.
        if (xc_imgurl==null||xc_imgurl.equals("") || xc_imgurl.equals("[]")) {
            gvXianChangRecyclerView.setVisibility(View.GONE);
        } else {
            Gson gson = new Gson();
            List<String> list = gson.fromJson(xc_imgurl, new TypeToken<List<String>>() {
            }.getType());
            if (list == null || list.size() == 0) {
                gvXianChangRecyclerView.setVisibility(View.GONE);
            } else {
                gvXianChangRecyclerView.setVisibility(View.VISIBLE);

                initXianChangAdapter(list);
            }
        }

        String sg_imgurl = orderCase.get("sg_imgurl");
        Log.i("result", "result-------" + sg_imgurl);
        // Unlike the scene photos, an empty accident-photo list is caught only after parsing,
        // since "[]" parses to an empty list and hides the section the same way.
        if (sg_imgurl == null || sg_imgurl.equals("")) {
            shiguLinear.setVisibility(View.GONE);
        } else {
            Gson gson2 = new Gson();
            List<String> list2 = gson2.fromJson(sg_imgurl, new TypeToken<List<String>>() {
            }.getType());
            if (list2 == null || list2.size() == 0) {
                shiguLinear.setVisibility(View.GONE);

            } else {
                shiguLinear.setVisibility(View.VISIBLE);

                initShiGuAdapter(list2);
            }
        }

        String mdd_imgurl = orderCase.get("mdd_imgurl");
        Log.i("result", "result-------" + mdd_imgurl);

        if (mdd_imgurl == null || mdd_imgurl.equals("")) {
            mddLinear.setVisibility(View.GONE);
        } else {
            Gson gson3 = new Gson();
            List<String> list3 = gson3.fromJson(mdd_imgurl, new TypeToken<List<String>>() {
            }.getType());
            if (list3 == null || list3.size() == 0) {
                mddLinear.setVisibility(View.GONE);
            } else {
                Log.i("result", "result-------");
                mddLinear.setVisibility(View.VISIBLE);
                initMuDiDiPic(list3);
            }
        }

        String driver_icon = orderCase.get("driver_icon");
        String waiter_icon = orderCase.get("waiter_icon");
        String owner_icon = orderCase.get("owner_icon");
        Log.i("result", "签名照片------" + driver_icon);
        Log.i("result", "签名照片------" + waiter_icon);
        Log.i("result", "签名照片------" + owner_icon);
        // Each of the three signature icons is kept only when its URL does not end with the file
        // name "5bc57935a037d.jpg". If all three end with it, the signature grid gets an empty
        // list.
        List<String> signIconList = new ArrayList<>();
        if (!driver_icon.endsWith("5bc57935a037d.jpg")) {
            signIconList.add(driver_icon);
        }
        if (!waiter_icon.endsWith("5bc57935a037d.jpg")) {
            signIconList.add(waiter_icon);
        }
        if (!owner_icon.endsWith("5bc57935a037d.jpg")) {
            signIconList.add(owner_icon);
        }
        initSignNamePic(signIconList);

    }

    /**
     * Passes the order id and this activity to User.getIndex.
     */
    private void getIndexAddress() {
        new User().getIndex(orderCase.get("id"), this);
    }

    private void initLocation() {
        //初始化定位
        MapLocation mapLocation = new MapLocation();
        mapLocation.setOneLocation(true);
        mapLocation.init(this);
        mapLocation.setLocationListener(this);
        mapLocation.start();
    }

    /**
     * Appends " 公里" unless the text already contains it: "12.5" shows as "12.5 公里" and "12.5公里" is
     * shown unchanged. A null mileage leaves the view as it was.
     */
    private void showKm() {
        String mileage = orderCase.get("mileage");
        if (mileage!=null) {
            if (mileage.contains("公里")) {
                tvAllKm.setText(mileage);
            } else {
                tvAllKm.setText(mileage + " 公里");
            }
        }
    }

    /**
     * Bound to the main looper so that both the timer's ticks and the HTTP replies posted by
     * HttpUtils are handled on the UI thread, where the map and views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1234:
                    // Each timer tick sends one position request; replies come back as message
                    // 3456.
                    getIndexLatLng();
                    break;
                case 3456: //获取已上报的最新的经纬度
                    // msg.obj carries the response body; only code 200 with a non-null "data"
                    // object updates the route, and any other reply is ignored until the next
                    // tick.
                    String indexData = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(indexData);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                // The latest reported point becomes the route start. Without a
                                // trail the order site is the one waypoint, added once.
                                startLat = data.optString("dimensionality");
                                startLng = data.optString("longitude");
                                if (indexTuiJingList == null || indexTuiJingList.isEmpty()) {
                                    indexTuiJingList = new ArrayList<>();
                                    indexTuiJingList.add(new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)));
                                }
                                showIndexGuiHua(indexTuiJingList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
            }
        }
    };

    /**
     * Posts {"uid": the order's "rid"} as JSON and asks HttpUtils to deliver the reply to the
     * handler as message 3456. A JSONException while building the body is only printed, and no
     * request is sent.
     */
    private void getIndexLatLng() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", orderCase.get("rid"));
            HttpUtils.getInstance().postJson("http://rescue.example/App/report/reportInfo", jsonObject.toString(), 3456, handler);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each photo grid uses four columns and has nested scrolling off, so the outer
     * NestedScrollView alone scrolls. This one also scrolls the page back to the top after its
     * adapter is set.
     */
    private void initXianChangAdapter(List<String> list) {
        gvXianChangRecyclerView.setNestedScrollingEnabled(false);
        gvXianChangRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        ShowPicAdapter showPicAdapter = new ShowPicAdapter(this, list);
        gvXianChangRecyclerView.setAdapter(showPicAdapter);
        nestedScrollView.scrollTo(0, 0);
    }

    private void initShiGuAdapter(List<String> list) {
        shiGuRecyclerView.setNestedScrollingEnabled(false);
        shiGuRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        ShowPicAdapter showPicAdapter = new ShowPicAdapter(this, list);
        shiGuRecyclerView.setAdapter(showPicAdapter);
    }

    private void initSignNamePic(List<String> list) {
        signNameRecyclerView.setNestedScrollingEnabled(false);
        // The signature grid uses three columns, one per possible signature.
        signNameRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        ShowPicAdapter showPicAdapter = new ShowPicAdapter(this, list);
        signNameRecyclerView.setAdapter(showPicAdapter);
    }

    private void initMuDiDiPic(List<String> list) {
        Log.i("result", "result------" + list.size());
        mudidiRecyclerView.setNestedScrollingEnabled(false);
        mudidiRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        ShowPicAdapter showPicAdapter = new ShowPicAdapter(this, list);
        mudidiRecyclerView.setAdapter(showPicAdapter);
    }

    @OnClick({R.id.iv_back, 2131296733})
    private void onClick(View view) {
        // Only iv_back is handled; it closes the activity. Any other clicked id falls through the
        // switch and does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    //地图相关
    private RouteSearch mRouteSearch;
    private DriveRouteResult mDriveRouteResult;
    /**
     * Route type code compared in searchRouteResult; only this value starts a driving query.
     */
    private final int ROUTE_TYPE_DRIVE = 2;

    /**
     * Builds a driving query from the given point to the order site (endLat/endLng) with the given
     * mode and no waypoints, avoid areas or avoid road. The search is asynchronous, and its result
     * arrives in onDriveRouteSearched.
     */
    public void searchRouteResult(int routeType, int mode, double latitude, double longitude) {
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(latitude, longitude), new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)));
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划

            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The map is centred and marked on the order site taken from endLat and endLng, not on the
        // fix's own coordinates; from the fix only the address text is used, as the marker's
        // label.
        double latitude = Double.parseDouble(endLat);
        double longitude = Double.parseDouble(endLng);
        Log.i("result", "latitude:" + latitude + ",longitude:" + longitude);
        String address = aMapLocation.getAddress();

        LatLng latLng = new LatLng(latitude, longitude);
        searchRouteResult(ROUTE_TYPE_DRIVE, 0, latitude, longitude);
        //设置地图显示的位置
        MapUtils.showLocation(mapView, latitude, longitude);
        // Clearing the map right after centring removes earlier overlays, so the marker added next
        // is the only one left; the route arriving later in onDriveRouteSearched is drawn over
        // this.
        mapView.getMap().clear();
        //设置地图标注
        MapUtils.showMark(this, mapView, latitude, longitude, address);

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        // Only the first path is drawn; a result with no paths leaves the map unchanged.
        if (driveRouteResult.getPaths().size() > 0) {
            mDriveRouteResult = driveRouteResult;
            final DrivePath drivePath = mDriveRouteResult.getPaths()
                    .get(0);
            DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                    this, mapView.getMap(), drivePath,
                    mDriveRouteResult.getStartPos(),
                    mDriveRouteResult.getTargetPos(), null);
            drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
            drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
            String distance = (int) drivePath.getDistance() + "米";
            // DrivePath reports its duration in seconds; AMapUtil turns it into the readable time
            // placed in the "预计…到达" label.
            String time = AMapUtil.getFriendlyTime((int) drivePath.getDuration());
            String s = "预计" + time + "到达";
            Log.i("result", "des:-------" + s);

            /**
             * 规划路线
             */
            drivingRouteOverlay.removeFromMap();
            drivingRouteOverlay.addToMap(s);
            drivingRouteOverlay.zoomToSpan();
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancelling the timer stops its thread; without it the ticks would keep posting message
        // 1234 and trigger requests after the activity is gone.
        timer.cancel();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_home_receive_order;
    }

    /**
     * Waypoints of the order's trail: set from the reply in onHttpSucceed with the order site
     * appended last, or created with only the order site by the 3456 handler when still empty.
     * Both route methods pass it as the waypoint list.
     */
    List<LatLonPoint> indexTuiJingList;
    /**
     * Coordinates are held as strings straight from the order map or server, so each use first
     * rejects null, "" and "null" before Double.parseDouble.
     */
    String startLat = "", startLng = "", endLat = "", endLng = "",mudidiLat="",mudidiLng="";

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        // The reply body is parsed into a flat string map; only a "code" of "200" goes on to read
        // "data", anything else falls back to showNoIndexData.
        String body = response.body();
        Log.i("result", "body--路径点------" + body);
        Map<String, String> stringStringMap = JsonParser.parseJSONObject(body);
        if (stringStringMap.get("code").equals("200")) {
            Map<String, String> data = JsonParser.parseJSONObject(stringStringMap.get("data"));
            String content = data.get("content");
            Log.i("result", "content-----------" + content);
            String distance = "";
            if (content != null && content.contains("|")) {
                // "content" may hold the trail and an extra distance joined by "|". With limit -1
                // a trailing empty part is kept, so "[...]|3.4" gives content "[...]" and distance
                // "3.4", while "[...]|" gives an empty distance.
                String[] split = content.split("\\|", -1);
                content = split[0];
                distance = split[1];
            }
            // With no extra distance the stored mileage is shown as is. Otherwise the extra is
            // added to the stored mileage when present: distance "3.4" and mileage "10" show
            // "13.40公里".
            if (distance == null || distance.equals("")) {
                showKm();
            } else {
                float dis = Float.parseFloat(distance);
                String sourceKm = orderCase.get("mileage");
                if (sourceKm != null && !sourceKm.equals("") && !sourceKm.equals("null")) {
                    dis = dis + Float.parseFloat(sourceKm);
                }
                Log.i("result", "mkm-------result-----" + dis);
                String km = String.format(Locale.CHINA, "%.2f", dis) + "公里";
                tvAllKm.setText(km);
            }
            Gson gson2 = new Gson();

            // The trail portion is read by Gson as a JSON list of LatLonPoint; a null or empty
            // list takes the no-trail path.
            indexTuiJingList = gson2.fromJson(content, new TypeToken<List<LatLonPoint>>() {
            }.getType());
            if (indexTuiJingList == null || indexTuiJingList.size() == 0) {
                showNoIndexData();
            } else {
                // The order site is appended as the last waypoint, so the drawn route follows the
                // trail and then passes the order site before reaching the route's end point.
                indexTuiJingList.add(new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)));
                showIndexGuiHua(indexTuiJingList);
            }

        } else {
            showNoIndexData();
        }


    }

    /**
     * Draws the route without a trail and then shows the stored mileage. Type 3 goes from start to
     * order site, type 4 from order site to destination, and types 5 to 7 and any other type from
     * start to destination via the order site as the one waypoint.
     */
    private void showNoIndexData() {
        switch (orderCase.get("type")) {
            case "3":
                    if (startLng!=null&&startLat!=null&&endLat!=null&&endLng!=null&&!startLng.equals("") && !startLat.equals("") && !startLng.equals("null") && !startLat.equals("null") && !endLat.equals("")&&!endLng.equals("") && !endLat.equals("null")&&!endLng.equals("null")) {
                        new RouteSearchUtils(this, mapView, null).serarch(new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng)), null, new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)));
                    }
                break;
            case "4":
                    if (endLat!=null&&endLng!=null&&mudidiLat!=null&&mudidiLng!=null&&! mudidiLat.equals("") && ! mudidiLng.equals("") && !mudidiLat.equals("null") && ! mudidiLng.equals("null")&&!endLat.equals("")&&!endLng.equals("")&&!endLat.equals("null")&&!endLng.equals("null")) {
                        new RouteSearchUtils(this, mapView, null).serarch(new LatLonPoint(Double.parseDouble(endLat),Double.parseDouble(endLng)), null, new LatLonPoint(Double.parseDouble(mudidiLat), Double.parseDouble(mudidiLng)));
                    }
                break;
            case "5":
            case "6":
            case "7":
                    if (startLat!=null&&startLng!=null&&mudidiLat!=null&&mudidiLng!=null&& !startLat.equals("") && !startLng.equals("") && !startLat.equals("null") && !startLng.equals("null") && !mudidiLat.equals("") && !mudidiLng.equals("") && !mudidiLat.equals("null") && !mudidiLng.equals("null")) {
                        List<LatLonPoint> tuiJingList = new ArrayList<>();
                        tuiJingList.add(new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)));
                        new RouteSearchUtils(this, mapView, null).serarch(new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng)), tuiJingList, new LatLonPoint(Double.parseDouble(mudidiLat), Double.parseDouble(mudidiLng)));
                    }
                break;
            default:
                if (startLat!=null&&startLng!=null&&mudidiLat!=null&&mudidiLng!=null&& !startLat.equals("") && !startLng.equals("") && !startLat.equals("null") && !startLng.equals("null") && !mudidiLat.equals("") && !mudidiLng.equals("") && !mudidiLat.equals("null") && !mudidiLng.equals("null")) {
                    List<LatLonPoint> tuiJingList = new ArrayList<>();
                    tuiJingList.add(new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)));
                    new RouteSearchUtils(this, mapView, null).serarch(new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng)), tuiJingList, new LatLonPoint(Double.parseDouble(mudidiLat), Double.parseDouble(mudidiLng)));
                }
                break;
        }
        showKm();
    }


    /**
     * Same choice of endpoints per type as showNoIndexData, but with the given trail as waypoints.
     * Type 3 ends at the order site, type 4 starts there, and every other type runs from start to
     * destination. Each branch first checks that its two endpoints are present and not "null".
     */
    private void showIndexGuiHua(List<LatLonPoint> indexTuiJingList) {
        switch (orderCase.get("type")) {
            case "3":
                    if (startLng!=null&&startLat!=null&&endLat!=null&&endLng!=null&&!startLat.equals("") && !startLng.equals("") && !startLat.equals("null") && !startLng.equals("null") && !endLat.equals("") && !endLng.equals("") && !endLat.equals("null") && !endLng.equals("null")) {
                        new RouteSearchUtils(this, mapView, null).serarch(new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng)), indexTuiJingList, new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)));
                    }

                break;
            case "4":
                    if (endLat!=null&&endLng!=null&&mudidiLat!=null&&mudidiLng!=null&& !endLat.equals("") && !endLng.equals("") && !endLat.equals("null") && !endLng.equals("null") && !mudidiLat.equals("") && !mudidiLng.equals("") && !mudidiLat.equals("null") && !mudidiLng.equals("null")) {
                        new RouteSearchUtils(this, mapView, null).serarch(new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)), indexTuiJingList, new LatLonPoint(Double.parseDouble( mudidiLat), Double.parseDouble(mudidiLng)));
                    }
                break;
            case "5":
            case "6":
            case "7":
                    if (startLat!=null&&startLng!=null&&mudidiLat!=null&&mudidiLng!=null&& !startLat.equals("") && !startLng.equals("") && !startLat.equals("null") && !startLng.equals("null") && !mudidiLat.equals("") && !mudidiLng.equals("") && !mudidiLat.equals("null") && !mudidiLng.equals("null")) {
                        new RouteSearchUtils(this, mapView, null).serarch(new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng)), indexTuiJingList, new LatLonPoint(Double.parseDouble(mudidiLat), Double.parseDouble(mudidiLng)));
                    }
                break;
            default:
                if (startLat!=null &&startLng!=null&&mudidiLat!=null&&mudidiLng!=null&& !startLat.equals("") && !startLng.equals("") && !startLat.equals("null") && !startLng.equals("null") && !mudidiLat.equals("") && !mudidiLng.equals("") && !mudidiLat.equals("null") && !mudidiLng.equals("null")) {
                    new RouteSearchUtils(this, mapView, null).serarch(new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng)), indexTuiJingList, new LatLonPoint(Double.parseDouble(mudidiLat), Double.parseDouble(mudidiLng)));
                }
                break;
        }
    }

}
