/*
 * Binds order rows, each a string map, into a ListView row showing id, site, dates, status,
 * vehicle type, price, driver and car images. getView reuses rows through a tagged ViewHolder and
 * resets every view on each bind so a recycled row keeps no old data. The driver JSON is parsed
 * twice, once for display and again in the click listener, which opens OrderCaseAty with the whole
 * row map and the driver's name and phone as extras. notifyDataSetChanged(list) swaps the backing
 * list and then redraws.
 */
package com.fenrinix.autorescue.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.json.JsonParser;
import com.android.utils.DateUtils;
import com.android.utils.ListUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.order.OrderCaseAty;
import com.fenrinix.autorescue.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainListAdapter extends BaseAdapter{
    private List<Map<String, String>> list;
    private Context context;

    public MainListAdapter(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the list reference rather than copying into it, then asks the ListView to redraw.
     */
    public void notifyDataSetChanged(List<Map<String, String>> list){
        this.list = list;
        this.notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // A new row is inflated only when there is no view to recycle; the holder is stored as the
        // tag so later binds skip the view lookups.
        if(convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        Map<String, String> map = getItem(position);
        String jyid = map.get("jyid");
        // A missing jyid key throws NullPointerException here; the literal string "null" shows as
        // blank text.
        if (!jyid.equals("null")){
            holder.tv_content.setText(jyid);
        }else {
            holder.tv_content.setText("");
        }
        String site = map.get("site");
        // Both empty and "null" show a blank site; the key must be present.
        if (site.equals("") || site.equals("null")){
            holder.tv_site.setText("");
        }else {
            holder.tv_site.setText(site);
        }
        String create_time = map.get("create_time");
        holder.tv_create_time.setText(DateUtils.parseFromTimestamp(create_time,"yyyy-MM-dd"));

        String types = map.get("types");
        // When types is empty, only type "10" gets a fallback label; any other type shows none.
        if (types == null || types.equals("")) {
            if (map.get("type").equals("10")) {
                holder.tv_type.setText("已拒单");
            } else {
                holder.tv_type.setText("");
            }
        } else {
            holder.tv_type.setText(types);
        }

        String typeid = map.get("typeid");
        holder.tv_car_type.setText(typeid);

        // create_time must be a numeric string, since Long.parseLong throws NumberFormatException
        // on anything else; the same value is also shown as a date only above.
        holder.text_time.setText(TimeUtils.longTimeToString(Long.parseLong(create_time), "yyyy-MM-dd HH:mm:ss"));

        //修改颜色
        holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
        //隐藏车辆图片
        holder.ll_carimg.setVisibility(View.GONE);

        String price = map.get("price");

        if(price != null) {
            // Two decimals with a dot separator, so "12.5" shows as "12.50"; a present price that
            // does not parse as a float throws NumberFormatException.
            holder.tv_price.setText(String.format(Locale.CHINA, "%.2f", Float.parseFloat(price)));
        } else {
            holder.tv_price.setText("");
        }
        //当前位置点
        String report_longitude = map.get("report_longitude");
        String report_dimensionality = map.get("report_dimensionality");

        Map<String, String> map1 = getItem(position);
        String driver_data = map1.get("driver_data");
        Log.i("result","-----------"+driver_data);
        // Driver name and phone come from driver_data; missing, empty or "null" clears them.
        if (driver_data != null && !driver_data.equals("")&&!driver_data.equals("null")){
            // driver_data is a JSON object whose username and mobile fields fill the driver name
            // and phone.
            Map<String, String> map2 = JsonParser.parseJSONObject(driver_data);
            String username = map2.get("username");
            holder.tv_car_name.setText(username);
            String mobile = map2.get("mobile");
            holder.tv_car_name_phone.setText(mobile);
        } else {
            holder.tv_car_name.setText("");
            holder.tv_car_name_phone.setText("");
        }


        String imgurl = getItem(position).get("imgurl");
        // imgurl is a JSON array of strings, so ["a.jpg","b.jpg"] gives a two-image grid;
        // otherwise an empty list replaces any grid left over from a recycled row.
        if (imgurl!=null && !TextUtils.isEmpty(imgurl) && !imgurl.equals("null")) {
            Gson gson=new Gson();
            List<String> imgLists=gson.fromJson(imgurl,new TypeToken<List<String>>(){}.getType());
            holder.gv.setAdapter(new GridViewCarAdapter(context,imgLists));
        }else{
            List<String> imgLists=new ArrayList<String>();
            holder.gv.setAdapter(new GridViewCarAdapter(context,imgLists));
        }


        // Set on every bind so the listener sees this row's position, not that of the row the view
        // last showed.
        view.setOnClickListener(v -> {
            Log.i("result","result---------点击事件------"+position);
            Intent intent = new Intent(context, OrderCaseAty.class);
            // The cast requires the list to hold HashMap instances; another Map type throws
            // ClassCastException on tap.
            HashMap<String, String> ordermap = (HashMap<String, String>) list.get(position);

            String driver_data2 = getItem(position).get("driver_data");
            Log.i("result","-----------"+driver_data2);

            // The driver fields are re-parsed from the live list, and empty strings are sent when
            // there is no driver, so OrderCaseAty always gets both extras.
            if (driver_data2 != null && !driver_data2.equals("")&&!driver_data2.equals("null")){
                Map<String, String> map3 = JsonParser.parseJSONObject(driver_data2);
                String username2 = map3.get("username");
                String mobile2 = map3.get("mobile");


                intent.putExtra("username2", username2);
                intent.putExtra("mobile2", mobile2);
            }else{
                intent.putExtra("username2", "");
                intent.putExtra("mobile2", "");
            }

            intent.putExtra("orderCase",ordermap);
            context.startActivity(intent);
        });
        return view;
    }

    private class ViewHolder {

        @ViewInject(R.id.tv_car_name)
        private TextView tv_car_name;
        @ViewInject(R.id.tv_car_name_phone)
        private TextView tv_car_name_phone;
        @ViewInject(R.id.tv_content)
        private TextView tv_content;
        @ViewInject(R.id.tv_create_time)
        private TextView tv_create_time;
        @ViewInject(R.id.tv_type)
        private TextView tv_type;
        @ViewInject(R.id.tv_car_type)
        private TextView tv_car_type;
        @ViewInject(R.id.tv_site)
        private TextView tv_site;
        @ViewInject(R.id.tv_price)
        private TextView tv_price;

        @ViewInject(R.id.ll_carimg)
        private LinearLayout ll_carimg;
        @ViewInject(R.id.gv)
        private GridView gv;

        @ViewInject(R.id.text_time)
        private TextView text_time;

    }

}
