/*
 * Fills an image grid from a list of string maps, loading each row's item into one ImageView
 * through Glide. Rows are reused through a ViewHolder kept in the view's tag.
 * notifyDataSetChanged(list) swaps the backing list and redraws.
 */
package com.fenrinix.autorescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.utils.ListUtils;
import com.bumptech.glide.Glide;
import com.fenrinix.autorescue.R;

import java.util.List;
import java.util.Map;

public class MsgCaseAdapter extends BaseAdapter {

    private Context context;

    private List<Map<String, String>> imgList;

    public MsgCaseAdapter(Context context, List<Map<String, String>> imgList) {
        this.context = context;
        this.imgList = imgList;
    }

    /**
     * Replaces the list reference, then redraws the grid.
     */
    public void notifyDataSetChanged(List<Map<String, String>> imgList) {
        this.imgList = imgList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(imgList);
    }

    @Override
    public Map<String, String> getItem(int position) {
        return imgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // Inflates item_msg_img only when there is nothing to recycle, and caches the holder in
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_msg_img, parent, false);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // The whole row map is passed to Glide as the load model.
        Map<String, String> map = imgList.get(position);
        Glide.with(context)
                .load(map)
                .into(holder.iv_img);
        return view;
    }


    /**
     * Holds the single ImageView injected from item_msg_img.
     */
    private class ViewHolder {

        @ViewInject(R.id.iv_img)
        private ImageView iv_img;
    }

}
