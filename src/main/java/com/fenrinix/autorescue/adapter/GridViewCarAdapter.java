/*
 * Fills a grid with square images that Glide loads from relative paths prefixed with a fixed host.
 * Tapping any image rebuilds the full URL list from carList and opens ImagePagerActivity at the
 * tapped position. The context is used to inflate rows, measure the screen and start the viewer,
 * so it must be an Activity.
 */
package com.fenrinix.autorescue.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.bumptech.glide.Glide;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.bigimage.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

public class GridViewCarAdapter extends BaseAdapter {

    private List<String> carList;
    private Context context;

    public GridViewCarAdapter(Context context, List<String> carList) {
        this.carList = carList;
        this.context = context;

    }

    public void notifyDataSetChanged(List<String> carList) {
        this.carList = carList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return carList.size();
    }

    @Override
    public String getItem(int position) {
        return carList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_order_case, viewGroup, false);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each side is a quarter of the screen width less 100 pixels: a 1080-pixel screen gives w
        // = 980, so each image is 245 by 245.
        int w = getW(context) - 100;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w / 4, w / 4);
        holder.iv_carimg.setLayoutParams(layoutParams);
        String url = "http://rescue.example" + getItem(position);
        Glide.with(context).load(url).into(holder.iv_carimg);

        // The listener captures this row's position but reads carList only when tapped, so the
        // viewer gets whichever list is current at that moment.
        holder.iv_carimg.setOnClickListener(v -> {
            ArrayList<String> list = new ArrayList<>();
            for (String s : carList) {
                list.add("http://rescue.example" + s);
            }
            imageBrower(position, list);
        });
        return view;
    }

    //屏幕宽度
    private int getW(Context context) {
        // The cast throws ClassCastException unless the adapter was built with an Activity
        // context.
        Activity activity = (Activity) context;
        WindowManager wm = activity.getWindowManager();
        return wm.getDefaultDisplay().getWidth();
    }


    private class ViewHolder {

        @ViewInject(R.id.iv_carimg)
        private ImageView iv_carimg;

    }

    /**
     * 打开图片查看器
     *
     * @param position
     * @param urls2
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        // The viewer receives the full URL list under "image_urls" and the starting index under
        // "image_index", so swiping in it moves through every image of the grid.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }
}
