/*
 * Binds message rows, each a string map, into a ListView row showing title, content, description,
 * date and an unread marker. Rows are reused through a ViewHolder kept in the view's tag.
 * notifyDataSetChanged(list) swaps the backing list and redraws.
 */
package com.fenrinix.autorescue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.utils.DateUtils;
import com.android.utils.ListUtils;
import com.fenrinix.autorescue.R;

import java.util.List;
import java.util.Map;

public class MainMsgListAdapter extends BaseAdapter{
    private List<Map<String, String>> list;
    private Context context;

    public MainMsgListAdapter(Context context,List<Map<String, String>> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws; later edits to the caller's list show on the next
     * redraw.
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
        // Inflates only when no view can be recycled, and stores the holder in the tag for reuse.
        if(convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        Map<String, String> map = getItem(position);


        // Every text view is set on each bind, so a recycled row never shows another message's
        // text.
        String content = map.get("content");
        holder.tv_content.setText(content);
        String describe = map.get("describe");
        holder.tv_describe.setText(describe);
        String title = map.get("title");
        holder.tv_title.setText(title);

        String create_time = map.get("create_time");
        final  String id = map.get("id");
        // create_time is a timestamp string shown as a date only.
        holder.tv_time.setText(DateUtils.parseFromTimestamp(create_time,"yyyy-MM-dd"));
        String see_status = map.get("see_status");
        // see_status "0" marks the message unread; any other value hides the marker, and a missing
        // key throws NullPointerException.
        if(see_status.equals("0")){
            holder.imagePicRead.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE, not GONE, keeps the marker's space so the row layout does not move
            // between read and unread.
            holder.imagePicRead.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * View references filled by ViewUtils.inject from the ids in item_msg.
     */
    private class ViewHolder {

        @ViewInject(R.id.tv_content)
        private TextView tv_content;
        @ViewInject(R.id.tv_title)
        private TextView tv_title;
        @ViewInject(R.id.tv_describe)
        private TextView tv_describe;
        @ViewInject(R.id.tv_time)
        private TextView tv_time;
        @ViewInject(R.id.imagePicRead)
        ImageView imagePicRead;
    }

}
