/*
 * Creates a rescue order from a form: plate, owner name and phone, whether a crane is needed,
 * start and destination points, rescue and vehicle type, a case number, a note, photos and a
 * price. onPrepare starts location updates, requests the vehicle and rescue type lists and the
 * company's pricing data, and sets up the photo grid. Every request made with this fragment as
 * listener answers in onHttpSucceed, which tells them apart by URL. Picking a point fills the
 * straight-line distance and a quoted price, and onResume runs a driving route search that sets
 * the route distance. Each photo is prepended to addlist with an empty id slot in picIdList that
 * its upload response fills.
 */
package com.fenrinix.autorescue.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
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
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.android.net.OkHttp;
import com.android.net.OnHttpListener;
import com.android.net.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrinix.autorescue.MainAty;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.adapter.ImageaddAdapter;
import com.fenrinix.autorescue.api.ChoosePicPop;
import com.fenrinix.autorescue.api.Order;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.base.ProFragment;
import com.fenrinix.autorescue.info.Info;
import com.fenrinix.autorescue.info.OrderInfo;
import com.fenrinix.autorescue.listener.OnCarTypeItemClickListener;
import com.fenrinix.autorescue.utils.AMapUtil;
import com.fenrinix.autorescue.utils.FileUtils;
import com.fenrinix.autorescue.utils.MapLocation;
import com.fenrinix.autorescue.utils.StatusBarUtil;
import com.fenrinix.autorescue.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The radio group, the location client and the route search all call back into this one instance
 * through the interfaces it implements. onCarTypeItemClick and the bus, ride and walk route
 * callbacks have empty bodies.
 */
public class HomeAddOrderFgt extends ProFragment implements RadioGroup.OnCheckedChangeListener, OnCarTypeItemClickListener, AMapLocationListener, RouteSearch.OnRouteSearchListener {


    @ViewInject(R.id.location)
    private TextView location;
    @ViewInject(R.id.location_end)
    private TextView location_end;
    @ViewInject(R.id.rescueTapeSpinner)
    private AppCompatSpinner rescueTapeSpinner;
    @ViewInject(R.id.et_license)
    private EditText et_license;
    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    /**
     * Shown only while rb_yes is checked, as onCheckedChanged sets it.
     */
    @ViewInject(R.id.ll_diaocar)
    private LinearLayout ll_diaocar;
    @ViewInject(R.id.ll_rescueType)
    private LinearLayout ll_rescueType;
    @ViewInject(R.id.rg)
    private RadioGroup rg;
    @ViewInject(R.id.rb_no)
    private RadioButton rb_no;
    @ViewInject(R.id.rb_yes)
    private RadioButton rb_yes;
    @ViewInject(R.id.iv_carType)
    private ImageView iv_carType;
    @ViewInject(R.id.ll_carType)
    private LinearLayout ll_carType;
    @ViewInject(R.id.carTapeSpinner)
    private AppCompatSpinner carTapeSpinner;
    @ViewInject(R.id.gvAddRecyclerView)
    private RecyclerView gvAddRecyclerView;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.bt_commit)
    private Button bt_commit;

    @ViewInject(R.id.etBaoAnNumber)
    EditText etBaoAnNumber;

    /**
     * jisuanJiage writes the computed price here, but the user can still edit it. Its text is sent
     * as price_ys.
     */
    @ViewInject(R.id.et_baojia)
    EditText etBaoJia;

    /**
     * Required at submit only while dc is "1".
     */
    @ViewInject(R.id.et_crane_price)
    private EditText et_crane_price;
    @ViewInject(R.id.etBeiZhu)
    EditText etBeiZhu;

    /**
     * Built over addlist itself, so notifyDataSetChanged after any change to addlist refreshes the
     * grid.
     */
    private ImageaddAdapter imageaddAdapter;
    /**
     * Upload ids returned by the server, each at the index of its picture in addlist: a place
     * (null) is inserted at index 0 with each preview, and the id fills it when that upload's
     * response arrives. getImgarr joins them for the order.
     */
    private List<String> picIdList=new ArrayList<>();

    /**
     * Preview paths shown by imageaddAdapter, also inserted at index 0. deletePic removes the same
     * index from this list and from picIdList, so the two lists stay in matching order.
     */
    private List<String> addlist=new ArrayList<>();

    /** Preview path of the upload whose response onHttpSucceed is reading. */
    private String uploadPath;
    private User user;
    /**
     * Sends the upload and add-order requests. Their responses come back to onHttpSucceed, both
     * directly and through picUpload.
     */
    private Order order;

    /**
     * onLocationChanged overwrites these three fields with each new location fix.
     */
    private double latitude;
    private double logintude;
    private MapLocation mapLocation;

    private boolean isshow;
    private String address;

    /**
     * Id of the vehicle type chosen in carTapeSpinner. It is null until a selection arrives, and
     * while null or empty the order is not submitted.
     */
    private String carId;
    /**
     * Trimmed title of the chosen rescue case, set together with chooseId.
     */
    String rescueType;
    private String car0="6";
    private String rescue0="一般救援";

    /**
     * "1" means a crane is wanted, which is the default and makes crane_price required; "2" means
     * none. It is parsed to an int for setHot.
     */
    private String dc = "1";
    /**
     * Set from the place search results in onActivityResult. Both are needed to submit and to run
     * the route search.
     */
    private LatLng startLatLng ;
    private LatLng endLatLng ;
    /**
     * Request codes that let onActivityResult tell a start pick from a destination pick.
     */
    int START_CODE=1234;
    int END_CODE=3456;
    /**
     * searchRouteResult builds a query only when routeType equals this value.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    private DriveRouteResult mDriveRouteResult;

    private String startAddress;
    private String endAddress;
    private RouteSearch mRouteSearch;
    /**
     * distence is the straight-line distance in km with two decimals, sent as distance. juli comes
     * from the driving route search and is sent as dis.
     */
    private String distence;
    private String juli;
    /**
     * JSON text of the pricing data from report/info. It stays null until that request succeeds.
     */
    String company;
    /**
     * Id of the chosen rescue case. Zero means none is chosen, which blocks submission.
     */
    int chooseId=0;
    /**
     * 判断手机号是否合法
     */
    private static final String phoneStr = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$";

    @Override
    protected int setContentLayoutById() {
        // The layout inflated for this fragment.
        return R.layout.aty_order;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        StatusBarUtil.setRootViewFitsSystemWindows(getActivity(), true);
        StatusBarUtil.setTranslucentStatus(getActivity());
        if (!StatusBarUtil.setStatusBarDarkTheme(getActivity(), true)) {
            StatusBarUtil.setStatusBarColor(getActivity(), 0x55000000);
        }

        // These later calls run after the ones above, so the root view not fitting system windows,
        // the orange bar and the light status-bar content are what stay in effect.
        StatusBarUtil.setRootViewFitsSystemWindows(getActivity(), false);
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(getActivity(), false);

        user=new User();
        order=new Order();

        // The location client is created, started and given this fragment as listener, so fixes
        // arrive in onLocationChanged.
        mapLocation=new MapLocation();
        mapLocation.init(getContext());
        mapLocation.start();
        mapLocation.setLocationListener(this);

        rg.setOnCheckedChangeListener(HomeAddOrderFgt.this);

        //车辆类型
        user.type_list(this);
        //救援类型
        user.getList(this);
        // The vehicle and rescue type requests above answer through onHttpSucceed. getUser uses
        // its own listener.
        initRecyclerView();
        //公司信息
        getUser();
    }

    /**
     * Posts the user's uid with type "1". On code 200 it keeps data.company as text for
     * jisuanJiage. A failure is ignored, so company stays null and jisuanJiage asks for a manual
     * price.
     */
    private void getUser() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("uid", getUserInfo().get("uid"));
        requestParams.add("type","1");

        OkHttp okHttp = new OkHttp();
        okHttp.post("http://api.server.example/App/report/info", requestParams, new OnHttpListener() {
            @Override
            public void onHttpSucceed(HttpResponse response) {
                String result = response.body();
                Log.i("result", "result-添加订单---------"+result);
                // A null body is skipped, and company keeps its earlier value.
                if (null != result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code==200){
                            JSONObject optJSONObject = jsonObject.optJSONObject("data");
                            // optString returns the value as text. jisuanJiage parses it only when
                            // it starts with "{".
                            company= optJSONObject.optString("company");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailure(HttpResponse response) {

            }
        });
    }

    private void initRecyclerView() {
        gvAddRecyclerView.setNestedScrollingEnabled(false);
        // The grid has four columns, and nested scrolling is turned off so it scrolls with the
        // outer layout instead of by itself.
        gvAddRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        imageaddAdapter = new ImageaddAdapter(this,addlist);
        gvAddRecyclerView.setAdapter(imageaddAdapter);
    }


    /**
     * position must index both lists. Removing the same index from each keeps ids aligned with
     * previews, and the removed id no longer appears in getImgarr.
     */
    public void deletePic(int position) {
        picIdList.remove(position);
        addlist.remove(position);
        imageaddAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the rescue case spinner. arr and list share indexes, so a selected position maps to
     * both the title and the Info id. Android reports the first item as selected once the spinner
     * lays out, so chooseId normally takes the first entry's id without a tap.
     */
    private void initSpinner(final List<Info> list){

        final List<String> arr = new ArrayList<>();

        for (Info info : list) {
            arr.add(info.getTitle().trim());
        }
        ArrayAdapter<String> goodsTypeAdapter = new ArrayAdapter<String>(getActivity(),R.layout.item_text_content, arr);

        goodsTypeAdapter.setDropDownViewResource(R.layout.down_item);
        rescueTapeSpinner.setAdapter(goodsTypeAdapter);

        rescueTapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The instanceof check also skips a null view. Only the selected text is
                // right-aligned.
                if (view instanceof TextView) {
                    Log.i("result", "textView执行--------");
                    ((TextView) view).setGravity(Gravity.RIGHT); // 设置字体位置
                }
                rescueType = arr.get(position);
                chooseId = list.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @OnClick({R.id.ll_carType,R.id.location,R.id.location_end,R.id.iv_back,R.id.bt_commit,R.id.et_crane_price,R.id.et_baojia})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            // The "code" extra tells the search screen which point is being picked. The answer
            // arrives in onActivityResult under START_CODE.
            case R.id.location:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("code", 1);
                startActivityForResult(PoiKeywordSearchActivity.class, bundle1, START_CODE);
                break;
            case R.id.location_end:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("code", 2);
                startActivityForResult(PoiKeywordSearchActivity.class, bundle2, END_CODE);
                break;

            // Checks run in order and the first failure shows its toast and sends nothing. The
            // crane price is checked only while dc is "1", and the case number is checked after
            // all the others.
            case R.id.bt_commit:
                String uid = getUserInfo().get("uid");
                String license = et_license.getText().toString();
                String username = et_username.getText().toString();
                String mobile = et_mobile.getText().toString();
                String crane_price = et_crane_price.getText().toString();

                if (license.equals("")){
                    ToastUtil.show(getActivity(), "请填写车牌号!!");
                }else if (username.equals("")){
                    ToastUtil.show(getActivity(), "请填写车主姓名");
                }else if (mobile.equals("")){
                    ToastUtil.show(getActivity(), "请填写车主电话号码");
                }else if (!isPhone(mobile)){
                    ToastUtil.show(getActivity(), "请输入正确的电话号码");
                }else if (dc.equals("1")&&crane_price.equals("")){
                    ToastUtil.show(getActivity(), "请填写吊车价格");
                }else if (startLatLng==null){
                    ToastUtil.show(getActivity(), "请选择开始地址");
                }else if (endLatLng==null){
                    ToastUtil.show(getActivity(), "请选择目的地");
                }else if (chooseId==0) {
                    ToastUtil.show(getActivity(), "请选择救援情况");
                }else if (carId == null || carId.equals("")) {
                    ToastUtil.show(getActivity(), "请选择拖车类型");
                }else {

                    String baoAnNumber=etBaoAnNumber.getText().toString();

                    if (baoAnNumber.equals("")){
                        ToastUtil.show(getActivity(), "请输入报案号码");
                        return;
                    }

                    String beiZhu=etBeiZhu.getText().toString();
                    // Holds only the ids of uploads that have already answered successfully.
                    String imgarr = getImgarr();
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setUid(uid);
                    orderInfo.setSite(startAddress);
                    orderInfo.setTypeid(carId);
                    orderInfo.setJyid(String.valueOf(chooseId));
                    orderInfo.setLicense(license);
                    orderInfo.setUsername(username);
                    orderInfo.setMobile(mobile);
                    // dc only ever holds "1" or "2", so this parse gives 1 or 2.
                    orderInfo.setHot(Integer.parseInt(dc));
                    orderInfo.setCrane_price(crane_price);
                    // juli is null if no driving route has been found yet. distence is always set
                    // here, because both points are non-null at this step.
                    orderInfo.setDis(juli);
                    orderInfo.setImgarr(imgarr);
                    orderInfo.setType(1);
                    orderInfo.setBaoAnNun(baoAnNumber);
                    orderInfo.setBeiZhuStr(beiZhu);
                    // Longitude and latitude are sent as decimal strings. The setter names with
                    // "dimensionality" take the latitude.
                    orderInfo.setLongitude(String.valueOf(startLatLng.longitude));
                    orderInfo.setDimensionality(String.valueOf(startLatLng.latitude));
                    orderInfo.setMdd_longitude(String.valueOf(endLatLng.longitude));
                    orderInfo.setMdd_dimensionality(String.valueOf(endLatLng.latitude));
                    orderInfo.setMdd_site(endAddress);
                    orderInfo.setDistance(distence);
                    orderInfo.setPrice_ys(etBaoJia.getText().toString());

                    // The response reaches onHttpSucceed with the add_news URL, which shows a
                    // toast and leaves the screen.
                    order.addOrder(orderInfo, this);
                }
                break;

        }
    }

    /**
     * Checks the length first, then the whole-string pattern, which needs a listed prefix and
     * eight more digits. "13812345678" passes as "138" followed by eight digits, and "12345678901"
     * fails because no prefix starts with "12".
     */
    private boolean isPhone(String phone) {
        if (phone.length() == 11) {
            Pattern p = Pattern.compile(phoneStr);
            Matcher m = p.matcher(phone);
            return m.matches();
        } else {
            return false;
        }
    }

    /**
     * Runs on every resume, including the return from the place search screen, so the route is
     * searched again with the current points. Mode 0 is passed as the drive mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (startLatLng!=null&&endLatLng!=null){
            searchRouteResult(ROUTE_TYPE_DRIVE, 0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_no:
                ll_diaocar.setVisibility(View.GONE);
                dc = "2";
                break;
            case R.id.rb_yes:
                ll_diaocar.setVisibility(View.VISIBLE);
                dc = "1";
                break;
        }
    }

    /**
     * Sets the whole window's alpha: 0.6 dims it while the photo popup is shown, and 1 restores
     * it.
     */
    private void setAlpha(float alpha) {
        //常见一个属性的对象。
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        //0.0-1.0
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);

    }

    @Override
    public void onRequestPermissionsSucceed(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsSucceed(requestCode, permissions, grantResults);
        Log.i("result", "-----执行到此信息-----");
        final ChoosePicPop cameraPopWindow = new ChoosePicPop(getActivity());
        cameraPopWindow.show(gvAddRecyclerView);
        setAlpha(0.6f);
        cameraPopWindow.setOnCheckListener(new ChoosePicPop.OnCheckListener() {
            @Override
            public void onCamera() {

                //相机
                CropOptions options = new CropOptions.Builder().setOutputX(500).setOutputY(500).create();
                // The captured photo is cropped to a 500 by 500 output and written to
                // FileUtils.getUri(). The result comes back through takeSuccess.
                getTakePhoto().onPickFromCaptureWithCrop(FileUtils.getUri(), options);
                setAlpha(1);
                cameraPopWindow.dismiss();
            }

            @Override
            public void onPhoto() {

                //相册 最多可选9张
                getTakePhoto().onPickMultiple(9);

                setAlpha(1);
                cameraPopWindow.dismiss();
            }

            @Override
            public void onCancel() {
                setAlpha(1);
                cameraPopWindow.dismiss();
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        ArrayList<TImage> images = result.getImages();
        for (TImage img : images) {
            addlist.add(0,img.getOriginalPath());
            imageaddAdapter.notifyDataSetChanged();
            order.uploads(new File(img.getOriginalPath()),picUpload(img.getOriginalPath()));
        }
    }

    @Override
    public void onRequestPermissionsFailed(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsFailed(requestCode, permissions, grantResults);
        showToast("你没有开启相关权限");
    }

    @Override
    public void onImageSelectSucceed(Uri imgUri) {
        super.onImageSelectSucceed(imgUri);
        String path = imgUri.getPath();
        addlist.add(0,path);
        imageaddAdapter.notifyDataSetChanged();
        order.uploads(new File(path),picUpload(path));
    }

    /**
     * Keeps a place in picIdList for the picture just previewed at index 0, and answers its upload
     * through onHttpSucceed with uploadPath set to that picture's path.
     */
    private OnHttpListener picUpload(String path) {
        picIdList.add(0, null);
        return new OnHttpListener() {
            @Override
            public void onHttpSucceed(HttpResponse response) {
                // uploadPath is a single shared field, so it is set just before the shared handler
                // runs and is read there during the same call.
                uploadPath = path;
                HomeAddOrderFgt.this.onHttpSucceed(response);
            }

            @Override
            public void onHttpFailure(HttpResponse response) {
                // On failure the slot stays null, and getImgarr skips it.
                HomeAddOrderFgt.this.onHttpFailure(response);
            }
        };
    }

    @Override
    public void onHttpSucceed(HttpResponse response) {
        super.onHttpSucceed(response);
        String url = response.url();

        Log.i("result", "url---"+url+"----"+response.body());

        // "data" is read as JSON text and parsed again with Gson into a list of Info.
        Map<String, String> result = JsonParser.parseJSONObject(response.body());
        String code = result.get("code");
        String msg = result.get("msg") == null ? "" : result.get("msg");
        if (code != null) {
            if (code.equals("200")) {

                if (url.contains("/App/Public/uploads")){
                    String pic = result.get("pic");
                    String id = result.get("id");
                    // The id fills the first place still empty of a preview with this path, so
                    // it stays at its picture's index whatever order the responses come in.
                    for (int i = 0; i < addlist.size(); i++) {
                        // Example: addlist ["b","a"], picIdList [null,null], and a response for
                        // "a" with id "7" sets index 1, giving [null,"7"].
                        if (addlist.get(i).equals(uploadPath) && picIdList.get(i) == null) {
                            picIdList.set(i, id);
                            break;
                        }
                    }
                }

                // The cast requires the host activity to be MainAty.
                if (url.contains("/App/news/add_news")){
                    showToast("添加成功");
                   ((MainAty)getActivity()).back();
                }

                //车辆类型
                if (url.contains("/App/news/type_list")) {
                    String data = result.get("data");
                    Log.i("result", "------"+url+"-------"+data);
                    List<Info> orderInfos = new Gson().fromJson(data,new TypeToken<List<Info>>(){}.getType());
                    // An empty or missing list leaves the spinner without an adapter, so carId
                    // stays null and submission is blocked.
                    if (orderInfos!=null&&orderInfos.size()!=0){
                        initTypeSpinner(orderInfos);
                    }
                }
                //救援类型
                if (url.contains("/App/news/case_list")) {
                    Log.i("result", "------"+url+"-------"+response.body());
                    String data = result.get("data");
                    List<Info> orderInfos = new Gson().fromJson(data,new TypeToken<List<Info>>(){}.getType());
                    if (orderInfos!=null&&orderInfos.size()!=0){
                        initSpinner(orderInfos);
                    }
                }
            } else {
                // Error messages are shown only when setUserVisibleHint last reported this
                // fragment as visible.
                if (isFragmentVisible) {
                    Log.i("result", "result--执行到此---");
                    showToast(msg);
                }
            }
        }
    }

    /**
     * False until setUserVisibleHint(true) is called.
     */
    boolean isFragmentVisible=false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible=isVisibleToUser;
    }

    /**
     * Fills the vehicle type spinner. Unlike initSpinner, titles are not trimmed. list and
     * typeList share indexes, so a selected position maps to the Info id stored in carId.
     */
    private void initTypeSpinner(final List<Info> typeList){
        final List<String> list = new ArrayList<>();

        for (Info info : typeList) {

            list.add(info.getTitle());
        }
        ArrayAdapter<String> goodsTypeAdapter = new ArrayAdapter<String>(getActivity(),R.layout.item_text_content, list);
        goodsTypeAdapter.setDropDownViewResource(R.layout.down_item);
        //绑定adapter
        carTapeSpinner.setAdapter(goodsTypeAdapter);

        carTapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof TextView) {
                    Log.i("result", "textView执行--------");
                    ((TextView) view).setGravity(Gravity.RIGHT); // 设置字体位置
                }
                // The first entry is normally reported as selected after layout, so carId is
                // usually set before any tap.
                carId = String.valueOf(typeList.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onImageSelectFailed(String msg) {
        super.onImageSelectFailed(msg);

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        logintude = aMapLocation.getLongitude();
        latitude = aMapLocation.getLatitude();
        address = aMapLocation.getAddress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_CODE && resultCode == Activity.RESULT_OK) {
            startLatLng = data.getParcelableExtra("latlng");
            startAddress = data.getStringExtra("address");
            location.setText(startAddress);

            // After only the start is picked, endLatLng is still null, so jisuanJiage shows
            // "请选择目的地" and returns without a price.
            jisuanJiage(startLatLng,endLatLng);
        } else if (requestCode == END_CODE && resultCode == Activity.RESULT_OK) {
            endLatLng = data.getParcelableExtra("latlng");
            endAddress = data.getStringExtra("address");
            location_end.setText(endAddress);


            jisuanJiage(startLatLng,endLatLng);
        } else if (requestCode == 7777 && resultCode == Activity.RESULT_OK) {
            File file = FileUtils.getImageFile();
            addlist.add(0,file.getAbsolutePath());
            imageaddAdapter.notifyDataSetChanged();
            order.uploads(file,picUpload(file.getAbsolutePath()));
        } else if (requestCode == 8888 && resultCode == Activity.RESULT_OK) {
            photoSelect(data);
        }
    }

    /**
     * Reads the Uri list from EXTRA_RETURN_RESULT. Each path is prepended and uploaded with its
     * own id slot, as in takeSuccess.
     */
    private void photoSelect(Intent data) {
        ArrayList<Uri> pathArr = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);

        for (Uri uri : pathArr) {
            String uriPath = uri.getPath();
            addlist.add(0,uriPath);
            imageaddAdapter.notifyDataSetChanged();
            order.uploads(new File(uri.getPath()),picUpload(uriPath));
        }
    }

    /**
     * Converts the straight-line metres to km and computes the price as begin, plus (km − mileage)
     * × beyond when km exceeds mileage and beyond is not zero. With begin 200, mileage 10, beyond
     * 5 and 12.34 km, the price is 200 + 2.34 × 5 = 211.70.
     */
    private void jisuanJiage(LatLng mapLatLng,LatLng latLng){
        if (mapLatLng==null){
            ToastUtil.show(getActivity(), "请选择所在位置");
            return;
        }

        if (latLng==null){
            ToastUtil.show(getActivity(), "请选择目的地");
            return;
        }

        float lineDistance = AMapUtils.calculateLineDistance(mapLatLng, latLng);
        float lineKm = lineDistance / 1000;
        // Locale.CHINA formats with a "." decimal point, so Float.parseFloat can read distence
        // back below.
        distence = String.format(Locale.CHINA,"%.2f", lineKm);
        Log.i("result", "result---------"+distence);
        // Without company text that looks like a JSON object, no price is computed and etBaoJia
        // keeps its text.
        if (company!=null&&company.startsWith("{")) {
            try {
                JSONObject jsonObject = new JSONObject(company);
                // getInt throws JSONException when a key is missing. That is caught below, and the
                // price field is left unchanged.
                int begin = jsonObject.getInt("begin");
                int beyond = jsonObject.getInt("beyond");
                int mileage = jsonObject.getInt("mileage");
                float km = Float.parseFloat(distence);
                float price=begin;
                if (km>mileage){
                    if (beyond!=0){
                         price= begin +(km-mileage)*beyond;
                    }else {
                        price=begin;
                    }
                }else {
                    price=begin;
                }

                String format = String.format(Locale.CHINA,"%.2f", price);
                etBaoJia.setText(format);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtil.show(getActivity(), "您暂无公司信息，请手动输入价格");
        }
    }
    /**
     * 获取上传图片
     */
    private String getImgarr() {
        // Returns ids joined by commas, such as "12,7". An empty list gives "". A picture whose
        // upload failed or has not answered has no id and is left out.
        StringBuilder s = new StringBuilder();
        int size = picIdList.size();
        for (int i = 0; i < size; i++) {
            if (picIdList.get(i) == null) {
                continue;
            }
            if (s.length() > 0) {
                s.append(",");
            }
            s.append(picIdList.get(i));
        }
        return s.toString();
    }

    /**
     * Makes a new RouteSearch on each call with this fragment as listener. The query runs
     * asynchronously and answers in onDriveRouteSearched. Both points must be non-null, which
     * onResume checks before calling.
     */
    public void searchRouteResult(int routeType, int mode) {
        mRouteSearch = new RouteSearch(getActivity());
        mRouteSearch.setRouteSearchListener(this);

        LatLonPoint  mEndPoint = new LatLonPoint(endLatLng.latitude, endLatLng.longitude);
        LatLonPoint  mStartPoint = new LatLonPoint(startLatLng.latitude, startLatLng.longitude);

        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);

        // For any other route type no query is issued and no callback follows.
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划

            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * Required by the listener interface. Only driving routes are requested.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only the first path is used. If the search fails (no result) or no path comes back,
        // juli keeps its earlier value.
        if (errorCode == 1000 && result.getPaths().size() > 0){
            mDriveRouteResult = result;
            final DrivePath drivePath = mDriveRouteResult.getPaths()
                    .get(0);
            // The path's distance and duration are cast to int, dropping any fraction.
            int dis = (int) drivePath.getDistance();
            int dur = (int) drivePath.getDuration();
            String des2 = "距离" + AMapUtil.getFriendlyLength(dis) + "\n预计"
                    + AMapUtil.getFriendlyTime(dur) + "到达";

            // juli takes the text of AMapUtil.getFriendlyLength_juli for this path's distance and
            // is sent as dis with the order.
            juli = String.valueOf(AMapUtil.getFriendlyLength_juli(dis));
            Log.i("result", "onDriveRouteSearched: "+juli);
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    @Override
    public void onCarTypeItemClick(String type) {

    }
}
