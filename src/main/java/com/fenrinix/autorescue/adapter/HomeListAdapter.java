/*
 * Binds order maps into item_list rows showing order number, address, creation date and time,
 * status, type, price, driver name and phone, a grid of scene photos and a map. The route on the
 * map depends on the "type" code: "3" draws driver to help point, "4" asks the server for recorded
 * points and routes from help point through them to the destination, "5" routes driver through
 * help point to destination, and other codes hide it. The MapView's tag holds the bound row map so
 * the asynchronous reply can tell whether the row still shows that order. Tapping a row opens
 * OrderCaseAty with the row map and driver details.
 */
package com.fenrinix.autorescue.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.json.JsonParser;
import com.android.net.HttpResponse;
import com.android.net.OnHttpListener;
import com.android.utils.DateUtils;
import com.android.utils.ListUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.api.User;
import com.fenrinix.autorescue.order.OrderCaseAty;
import com.fenrinix.autorescue.utils.RouteSearchUtils;
import com.fenrinix.autorescue.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeListAdapter extends BaseAdapter {

    private List<Map<String, String>> list;
    private Context context;

    public HomeListAdapter(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Keeps the caller's list reference instead of copying it, then asks the attached list view to
     * redraw.
     */
    public void notifyDataSetChanged(List<Map<String, String>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(list);
    }

    @Override
    public Map<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated, its views injected and its MapView given a first onCreate before
        // the holder is stored as the tag; recycled rows reuse that holder.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_list, viewGroup, false);
            ViewUtils.inject(holder, view);
            holder.map.onCreate(null);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, String> map = getItem(position);
        String jyid = map.get("jyid");
        // A literal "null" string is shown as empty text. jyid must be present, since equals is
        // called on it.
        if (!jyid.equals("null")) {
            holder.tv_content.setText(jyid);
        } else {
            holder.tv_content.setText("");
        }
        //地址

        String site = map.get("site");
        if (!site.equals("")) {
            holder.tv_site.setText(site);
        } else {
            holder.tv_site.setText("");
        }

        String create_time = map.get("create_time");
        // create_time must be a numeric timestamp string: it is shown here as a date and again
        // below with time of day through Long.parseLong, which throws NumberFormatException on
        // anything else.
        holder.tv_create_time.setText(DateUtils.parseFromTimestamp(create_time, "yyyy-MM-dd"));
        String type = map.get("types");
        holder.tv_type.setText(type);
        String type_id = map.get("typeid");
        holder.tv_car_type.setText(type_id);
        String formatTime = TimeUtils.longTimeToString(Long.parseLong(create_time), "yyyy-MM-dd HH:mm:ss");
        holder.text_time.setText(formatTime);

        // Each listed status colors the status text with colorBlack; the three statuses in the
        // GONE cases hide ll_carimg and the other six show it.
        if (type != null) {
            switch (type) {
                case "已接单":
                    holder.ll_carimg.setVisibility(View.GONE);
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    break;
                case "已挂账":
                    holder.ll_carimg.setVisibility(View.VISIBLE);
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    break;
                case "已完成":
                    holder.ll_carimg.setVisibility(View.VISIBLE);
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    break;
                case "完成救援":
                    holder.ll_carimg.setVisibility(View.VISIBLE);
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    break;
                case "开始救援":
                    holder.ll_carimg.setVisibility(View.VISIBLE);
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    break;
                case "已付款":
                    holder.ll_carimg.setVisibility(View.VISIBLE);
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    break;
                case "已付现":
                    holder.ll_carimg.setVisibility(View.VISIBLE);
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    break;
                case "未派单":
                    holder.ll_carimg.setVisibility(View.GONE);
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    break;
                case "已派单":
                    holder.ll_carimg.setVisibility(View.GONE);
                    holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    break;
            }
        }
        String price = map.get("price");
        if (price != null) {
            // Shows the price with two decimals, so "12.5" becomes "12.50"; a price that is not a
            // number throws NumberFormatException out of getView.
            String price1 = String.format(Locale.CHINA, "%.2f", Float.parseFloat(price));
            holder.tv_price.setText(price1);
        } else {
            holder.tv_price.setText("");
        }
        String driver_data = map.get("driver_data");
        // driver_data is a JSON object string. Missing, "" and "null" clear the driver name and
        // phone.
        if (driver_data != null && !driver_data.equals("") && !driver_data.equals("null")) {
            // The parsed driver map supplies the name, with a literal "null" shown as empty, and
            // the phone, which is shown as given.
            Map<String, String> driver_map = JsonParser.parseJSONObject(driver_data);
            String username = driver_map.get("username");
            if (username != null && !username.equals("null")) {
                holder.tv_car_name.setText(username);
            } else {
                holder.tv_car_name.setText("");
            }
            String mobile = driver_map.get("mobile");
            holder.tv_car_name_phone.setText(mobile);
        } else {
            holder.tv_car_name.setText("");
            holder.tv_car_name_phone.setText("");
        }
        String xc_imgurl = map.get("xc_imgurl");
        Log.i("result", "现场照片------" + position + "-------" + xc_imgurl);
        // xc_imgurl holds a JSON array of image paths, parsed with Gson into a List<String>; a
        // non-empty list gets a fresh GridViewCarAdapter over it, and an empty one gets an adapter
        // over an empty list.
        if (xc_imgurl != null && !xc_imgurl.equals("") && !xc_imgurl.equals("null")) {
            holder.gv.setVisibility(View.VISIBLE);
            holder.map.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setNestedScrollingEnabled exists on views only from API 21, so the call is
                // guarded; it stops the grid, which sits inside a scrolling list row, from taking
                // part in nested scrolling.
                holder.gv.setNestedScrollingEnabled(false);
            }
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            Gson gson = new Gson();
            List<String> dataList = gson.fromJson(xc_imgurl, listType);
            Log.i("result", "--------------" + dataList.size());
            if (dataList.size() != 0) {
                holder.gv.setAdapter(new GridViewCarAdapter(context, dataList));
            } else {
                holder.gv.setAdapter(new GridViewCarAdapter(context, new ArrayList<>()));
            }

        } else {
            holder.gv.setVisibility(View.GONE);
        }
        // The map is cleared and re-created on each bind, so the recycled MapView loses the
        // previous row's route before a new one is drawn. Its tag names the order it now shows.
        holder.map.setVisibility(View.VISIBLE);
        holder.map.getMap().clear();
        // The tag is the very map object read from the list; the reply callback compares against
        // it by reference.
        holder.map.setTag(map);
        Bundle savedInstanceState = new Bundle();
        holder.map.onCreate(savedInstanceState);
        // Caps zoom at level 18 for every route drawn below.
        holder.map.getMap().setMaxZoomLevel(18);
        int order_type = 0;
        String typeCode = map.get("type");
        Log.i("result", "-----------------" + typeCode);
        // Maps the server codes "1" to "5" onto 0 to 4 and anything else onto -1. A missing "type"
        // makes this string switch throw NullPointerException.
        switch (typeCode) {
            case "1":
                order_type = 0;
                break;
            case "2":
                order_type = 1;
                break;
            case "3":
                order_type = 2;
                break;
            case "4":
                order_type = 3;
                break;
            case "5":
                order_type = 4;
                break;
            default:
                order_type = -1;
                break;
        }
        switch (order_type) {
            case 0:
            case 1:
                // Codes "1" and "2" show no map.
                holder.map.setVisibility(View.GONE);
                break;
            case 2:
                holder.map.setVisibility(View.VISIBLE);
                //司机当前位置
                String sjdxc_longitude = map.get("sjdxc_longitude");
                String sjdxc_dimensionality = map.get("sjdxc_dimensionality");
                //呼救点
                String longitude = map.get("longitude");
                String dimensionality = map.get("dimensionality");
                // LatLonPoint takes latitude first, so each dimensionality field fills the
                // latitude slot and each longitude field the longitude slot. This route runs from
                // the driver's position to the help point with no waypoints; any missing or
                // non-numeric coordinate throws here.
                new RouteSearchUtils(context, holder.map, null).serarch(
                        new LatLonPoint(Double.parseDouble(sjdxc_dimensionality), Double.parseDouble(sjdxc_longitude)),
                        null,
                        new LatLonPoint(Double.parseDouble(dimensionality), Double.parseDouble(longitude)));
                break;
            case 3:
                holder.map.setVisibility(View.VISIBLE);
                //司机当前位置
                String sjdxc_longitude3 = map.get("sjdxc_longitude");
                String sjdxc_dimensionality3 = map.get("sjdxc_dimensionality");
                //呼救点
                String longitude3 = map.get("longitude");
                String dimensionality3 = map.get("dimensionality");
                //目的地
                String mdd_dimensionality = map.get("mdd_dimensionality");
                String mdd_longitude = map.get("mdd_longitude");
                final ViewHolder viewHolder = holder;
                //历史点
                User user = new User();
                // Code "4" fetches the order's recorded points by its id and draws only once the
                // reply arrives; on failure nothing is drawn.
                user.getIndex(map.get("id"), new OnHttpListener() {
                    @Override
                    public void onHttpSucceed(HttpResponse response) {
                        // The row was recycled for another order meanwhile: its map is not ours.
                        if (viewHolder.map.getTag() != map) {
                            return;
                        }
                        // Expects a JSON object with a "code" field; code "200" carries a "data"
                        // object whose "content" holds the points.
                        Map<String, String> map1 = JsonParser.parseJSONObject(response.body());
                        if (map1.get("code").equals("200")) {
                            Map<String, String> map2 = JsonParser.parseJSONObject(map1.get("data"));
                            String result = map2.get("content");
                            if (result != null) {
                                // Only the part before the first "|" is kept, so "A|B" becomes
                                // "A"; a missing content becomes empty and draws nothing.
                                if (result.contains("|")) {
                                    result = result.split("\\|")[0];
                                }
                            } else {
                                result = "";
                            }
                            Log.i("result", "result-------" + result);
                            if (!result.equals("")) {
                                Gson gson = new Gson();
                                // The content is parsed as a JSON list of LatLonPoint and used as
                                // waypoints from the help point to the destination, drawn only
                                // when all four coordinates are present.
                                List<LatLonPoint> list = gson.fromJson(result, new TypeToken<List<LatLonPoint>>() {
                                }.getType());
                                if (longitude3 != null && dimensionality3 != null && mdd_dimensionality != null && mdd_longitude != null) {
                                    new RouteSearchUtils(context, viewHolder.map, null).serarch(
                                            new LatLonPoint(Double.parseDouble(dimensionality3), Double.parseDouble(longitude3)),
                                            list,
                                            new LatLonPoint(Double.parseDouble(mdd_dimensionality), Double.parseDouble(mdd_longitude)));
                                }
                            }
                        } else {
                            // Any code other than "200" still draws the help-point-to-destination
                            // route, but with no waypoints.
                            if (longitude3 != null && dimensionality3 != null && mdd_dimensionality != null && mdd_longitude != null) {
                                new RouteSearchUtils(context, viewHolder.map, null).serarch(
                                        new LatLonPoint(Double.parseDouble(dimensionality3), Double.parseDouble(longitude3)),
                                        null,
                                        new LatLonPoint(Double.parseDouble(mdd_dimensionality), Double.parseDouble(mdd_longitude)));
                            }
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpResponse response) {

                    }
                });
                break;
            case 4:
                holder.map.setVisibility(View.VISIBLE);
                //司机当前位置
                String sjdxc_longitude2 = map.get("sjdxc_longitude");
                String sjdxc_dimensionality2 = map.get("sjdxc_dimensionality");
                //呼救点
                String longitude2 = map.get("longitude");
                String dimensionality2 = map.get("dimensionality");
                //目的地坐标
                String mdd_dimensionality2 = map.get("mdd_dimensionality");
                String mdd_longitude2 = map.get("mdd_longitude");
                //途径点坐标
                List<LatLonPoint> passList = new ArrayList<>();
                // Code "5" routes from the driver's position to the destination, passing through
                // the help point as the single waypoint.
                passList.add(new LatLonPoint(Double.parseDouble(dimensionality2), Double.parseDouble(longitude2)));
                new RouteSearchUtils(context, holder.map, null).serarch(
                        new LatLonPoint(Double.parseDouble(sjdxc_dimensionality2), Double.parseDouble(sjdxc_longitude2)),
                        passList,
                        new LatLonPoint(Double.parseDouble(mdd_dimensionality2), Double.parseDouble(mdd_longitude2)));
                break;
            default:
                // Codes outside "1" to "5" hide the map.
                holder.map.setVisibility(View.GONE);
                break;

        }
        // The click reads the list and driver data at tap time through the captured position. The
        // row map is cast to HashMap so it can travel in the intent as a Serializable extra; a
        // list holding any other Map type throws ClassCastException here.
        view.setOnClickListener(v -> {
            Intent intent = new Intent(context, OrderCaseAty.class);
            HashMap<String, String> map1 = (HashMap<String, String>) list.get(position);
            String driver_data2 = getItem(position).get("driver_data");
            Log.i("result", "driver--------" + driver_data2);
            if (driver_data2 != null && !driver_data2.equals("") && !driver_data2.equals("null")) {
                Map<String, String> driver_map2 = JsonParser.parseJSONObject(driver_data2);
                String username2 = driver_map2.get("username");
                String mobile2 = driver_map2.get("mobile");
                intent.putExtra("username2", username2);
                intent.putExtra("mobile2", mobile2);
            } else {
                // With no driver data both extras are sent as empty strings, so OrderCaseAty
                // always finds the two keys.
                intent.putExtra("username2", "");
                intent.putExtra("mobile2", "");
            }
            intent.putExtra("orderCase", map1);
            context.startActivity(intent);
        });
        return view;
    }

    /**
     * Holds the row's views; it is kept as the row view's tag so recycled rows skip the lookup.
     */
    private class ViewHolder {
        @ViewInject(R.id.tv_content)
        private TextView tv_content;
        @ViewInject(R.id.tv_site)
        private TextView tv_site;
        @ViewInject(R.id.tv_type)
        private TextView tv_type;
        @ViewInject(R.id.tv_create_time)
        private TextView tv_create_time;
        @ViewInject(R.id.tv_price)
        private TextView tv_price;
        @ViewInject(R.id.tv_car_type)
        private TextView tv_car_type;
        @ViewInject(R.id.tv_car_name)
        private TextView tv_car_name;
        @ViewInject(R.id.tv_car_name_phone)
        private TextView tv_car_name_phone;
        @ViewInject(R.id.gv)
        private GridView gv;
        @ViewInject(R.id.ll_carimg)
        private LinearLayout ll_carimg;
        @ViewInject(R.id.text_time)
        private TextView text_time;
        @ViewInject(R.id.map)
        private MapView map;

    }
}
