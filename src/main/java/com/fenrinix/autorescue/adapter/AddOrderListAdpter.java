/*
 * Shows a list of orders, one row per map of string fields, in item_list rows whose views are
 * cached in a ViewHolder kept as the row's tag. The caller passes the list at construction and
 * swaps it through notifyDataSetChanged(List), which replaces the reference and asks the attached
 * list view to redraw. Each bind writes content, site, creation day, status and price into the row
 * and colors the status text by its exact value.
 */
package com.fenrinix.autorescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.utils.DateUtils;
import com.android.utils.ListUtils;
import com.fenrinix.autorescue.R;

import java.util.List;
import java.util.Map;

public class AddOrderListAdpter extends BaseAdapter {

    private List<Map<String, String>> list;
    private Context context;

    public AddOrderListAdpter(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Keeps the caller's list reference instead of copying it, so later changes the caller makes
     * to that same list appear on the next redraw.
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
        // A null view means there is no recycled row for this slot, so a new row is inflated and
        // its holder built once; otherwise the holder saved in the tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_list, viewGroup, false);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, String> map = getItem(position);
        String content = map.get("content");
        holder.tv_content.setText(content);

        String site = map.get("site");
        holder.tv_site.setText(site);//地址
        String create_time = map.get("create_time");
        holder.tv_create_time.setText(DateUtils.parseFromTimestamp(create_time, "yyyy-MM-dd"));
        String type = map.get("type");
        holder.tv_type.setText(type);
        // Picks the status color from the exact label: the first label gets colorBlack, the second
        // colorHs, the third and fourth colorOrange, and every other label colorLs. The map must
        // hold a non-null "type", since equals is called on it.
        if (type.equals("已派单")) {
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorBlack));
        } else if (type.equals("未派单")) {
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorHs));
        } else if (type.equals("已接单")) {
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorOrange));
        } else if (type.equals("开始救援")) {
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorOrange));
        } else {
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.colorLs));
        }
        String price = map.get("price");
        holder.tv_price.setText(price);

        final String id = map.get("id");
        final String longitude = map.get("report_longitude");
        final String dimensionality = map.get("report_dimensionality");

        return view;
    }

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
    }
}
