/*
 * Shows a horizontal strip of people, each with a round avatar and a name, from maps holding
 * "icon" and "username". Avatars load with Glide from the icon path prefixed with a fixed host and
 * cropped to a circle. Tapping an item reports the whole list and the item's position to the
 * optional OnHomeHeadClickListener.
 */
package com.fenrinix.autorescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.utils.ListUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.listener.OnHomeHeadClickListener;

import java.util.List;
import java.util.Map;

public class HorizontalHeadAdapter extends RecyclerView.Adapter<HorizontalHeadAdapter.ViewHolder> {
    private Context context;
    private List<Map<String, String>> headList;
    private OnHomeHeadClickListener listener;

    public HorizontalHeadAdapter(Context context, List<Map<String, String>> headList, OnHomeHeadClickListener listener) {
        this.headList = headList;
        this.context = context;
        this.listener = listener;
    }

    public void notifyDataSetChanged(List<Map<String, String>> headList) {
        this.headList = headList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_head_img, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The holder caches nothing, so both views are found again on every bind.
        ImageView iv_img = holder.itemView.findViewById(R.id.iv_img);
        TextView tv_name = holder.itemView.findViewById(R.id.tv_name);
        final Map<String, String> map = headList.get(position);
        String icon = map.get("icon");
        String username = map.get("username");
        RequestOptions options=RequestOptions.circleCropTransform();
        Glide.with(context).load("http://rescue.example" + icon).apply(options).into(iv_img);
        tv_name.setText(username);
        // position is captured at bind time, while the listener receives headList as it stands
        // when tapped. A null listener makes taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHomeHeadClick(headList,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(headList);
    }

    @Override
    public long getItemId(int position) {
        // The default implementation returns RecyclerView.NO_ID, so items carry no stable ids.
        return super.getItemId(position);
    }

    /**
     * A bare holder over item_head_img; its views are looked up in onBindViewHolder instead.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
