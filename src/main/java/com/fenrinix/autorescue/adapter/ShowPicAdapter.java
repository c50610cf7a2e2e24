/*
 * Shows rescue photos as square thumbnails in a RecyclerView and opens a full-screen pager on tap.
 * Each list entry is a relative path that is joined to a fixed host prefix, both for loading the
 * thumbnail and for building the list of URLs sent to ImagePagerActivity. The tapped position
 * becomes the pager's starting index. The context must be an Activity, since the screen width used
 * for sizing is read from its window.
 */
package com.fenrinix.autorescue.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.bigimage.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowPicAdapter extends RecyclerView.Adapter<ShowPicAdapter.VH> {

    private Context context;
    private LayoutInflater inflater;
    private List<String> list;

    public ShowPicAdapter(Context context, List<String> list) {

        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.image_item, parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {

        final String imageUrl = list.get(position);
        int w = getW(context);
        // Each thumbnail is a quarter of the screen width square, so a 1080 px screen gives 270 px
        // cells.
        holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(w / 4, w / 4));

        Log.i("result","救援图片-------"+"http://rescue.example"+imageUrl);
        Glide.with(context)
                .load("http://rescue.example"+imageUrl)
                .into(holder.imageView);


        // On tap the full list of URLs is rebuilt: for ["/a.jpg", "/b.jpg"] tapping the second
        // sends both prefixed URLs and image_index 1.
        holder.imageView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ImagePagerActivity.class);
            ArrayList<String> list2= new ArrayList<>();
            for (String ll:list) {
                // Reassigning the loop variable only changes the copy put into list2, never the
                // adapter's own list.
                ll = "http://rescue.example"+ll;
                list2.add(ll);
            }

            intent.putExtra("image_urls", list2);
            intent.putExtra("image_index", position);
            context.startActivity(intent);
        });
    }


    class VH extends RecyclerView.ViewHolder {

        ImageView imageView;

        public VH(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imagePicView);

        }


    }

    /**
     * The Activity cast throws ClassCastException when the adapter was built with a non-Activity
     * context.
     */
    private int getW(Context context) {

        WindowManager wm = ((Activity) context).getWindowManager();
        return wm.getDefaultDisplay().getWidth(); // deprecated
    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
