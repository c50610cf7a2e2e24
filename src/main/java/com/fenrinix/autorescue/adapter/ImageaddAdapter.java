/*
 * Shows the images picked for a new order as square thumbnails in a RecyclerView, with one extra
 * "add" tile after the last picture. The item count is the list size plus one, so the position
 * equal to the list size is always the add tile and every lower position is an image path. Tapping
 * the add tile asks the host fragment to check storage and camera permissions. Tapping an image's
 * delete icon hands the row's current position to the fragment, which is expected to update the
 * list it shares with this adapter.
 */
package com.fenrinix.autorescue.adapter;

import android.Manifest;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.page.BaseFragment;
import com.bumptech.glide.Glide;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.home.HomeAddOrderFgt;

import java.util.List;

public class ImageaddAdapter extends RecyclerView.Adapter<ImageaddAdapter.ViewHolder>{
    /**
     * Image paths, shared by reference with the owning fragment, which changes it and then
     * refreshes the adapter.
     */
    private List<String> addlist;
    private LayoutInflater inflater;

    /**
     * Host fragment; it is cast to HomeAddOrderFgt on delete, so any other fragment type throws
     * ClassCastException there.
     */
    private BaseFragment context;
    public ImageaddAdapter(BaseFragment context, List<String> addlist) {

        this.context = context;
        this.addlist = addlist;
        inflater = LayoutInflater.from(context.getActivity());
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_image_add, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.i("result","--------"+addlist.size());
        // Cell side is a quarter of the screen width minus the dp_16 margin; with a 1080 px screen
        // and 48 px margin, w = 1032 and each cell is 258 px square.
        int w = (int) (getW(context)-context.getResources().getDimension(R.dimen.dp_16));
        holder.iv_imgadd.setLayoutParams(new RelativeLayout.LayoutParams(w / 4, w / 4));

        // The slot one past the last path is the add tile, with no delete icon.
        if (position == addlist.size()){
            holder.imageDelete.setVisibility(View.GONE);
            holder.iv_imgadd.setImageResource(R.mipmap.ic_addimg);
        }else {
            holder.imageDelete.setVisibility(View.VISIBLE);
            String path = addlist.get(position);
            Glide.with(context)
                    .load(path)
                    .into(holder.iv_imgadd);
        }
        /*
            * 条目点击事件
            * */
        holder.itemView.setOnClickListener(v -> {
            // `position` is the value captured at bind time, so only the add tile reacts to a
            // plain tap.
            if (position == addlist.size()){
                context.checkRunTimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, });

            }
        });
       /*
       * 删除图片
       * */
        holder.imageDelete.setOnClickListener(v -> {
            ((HomeAddOrderFgt)context).deletePic(holder.getAdapterPosition());
        });
    }
    private int getW(BaseFragment context){
        return context.getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public int getItemCount() {
            // One more than the list size to make room for the add tile; an empty list still shows
            // it.
            return addlist.size()+1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items shift.
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.iv_imgadd)
        private ImageView iv_imgadd;

        @ViewInject(R.id.imageDelete)
        ImageView imageDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView by id; without it both ImageViews stay
            // null.
            ViewUtils.inject(this, itemView);
        }

    }

}
