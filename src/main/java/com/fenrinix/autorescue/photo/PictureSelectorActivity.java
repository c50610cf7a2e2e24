/*
 * Builds a grid of every picture path MediaStore lists, newest first, keeping a selected flag on
 * each PicItem; taps flip the flag and redraw, and the confirm button turns the flagged paths into
 * file Uris. loadImages runs before the adapter is set, since getCount reads the shared items
 * list.
 */
package com.fenrinix.autorescue.photo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.page.BaseActivity;
import com.bumptech.glide.Glide;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.info.PicItem;
import com.fenrinix.autorescue.utils.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's MediaStore. A tap toggles a picture; "确定" returns the chosen
 * ones as file Uris (ArrayList&lt;Uri&gt;) under Intent.EXTRA_RETURN_RESULT with RESULT_OK.
 */
public class PictureSelectorActivity extends BaseActivity {

    /**
     * cellSize is the screen width divided by this with integer division, e.g. 1080 px gives 360
     * px cells and 1000 px gives 333, one pixel short.
     */
    private static final int COLUMNS = 3;

    private final List<PicItem> items = new ArrayList<>();
    @ViewInject(R.id.gv_picture)
    private GridView gv_picture;
    private int cellSize;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_picture_selector;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Same status bar sequence as the picture viewer: dark icons with a 0x55000000 fallback
        // colour first, then the orange colour with the dark theme off.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(this, false);

        loadImages();
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        final ItemAdapter adapter = new ItemAdapter();
        gv_picture.setAdapter(adapter);
        gv_picture.setOnItemClickListener((parent, view, position, id) -> {
            // The flag lives on the PicItem, not on the cell view, so it survives scrolling and
            // view reuse; notifyDataSetChanged redraws the tick and dimming.
            PicItem item = items.get(position);
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
        });
    }

    /** Every picture on the device, newest first, by file path. */
    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves items empty and the grid blank.
        if (cursor == null) {
            return;
        }
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                // Rows without a path are skipped; uri holds the file path itself, as read from
                // the DATA column.
                if (path != null) {
                    PicItem item = new PicItem();
                    item.uri = path;
                    items.add(item);
                }
            }
        } finally {
            // Closing in finally frees the cursor even if getColumnIndexOrThrow throws.
            cursor.close();
        }
    }

    @OnClick({R.id.bt_confirm})
    private void returnSelection(View v) {
        ArrayList<Uri> result = new ArrayList<>();
        // Walks items in list order, so the result is newest first rather than in tap order; with
        // nothing chosen an empty list still comes back with RESULT_OK.
        for (PicItem item : items) {
            if (item.selected) {
                result.add(Uri.fromFile(new File(item.uri)));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is and only a new one is built here, so child 0 is
            // always the ImageView and child 1 the tick, by the order of addView.
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PictureSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                ImageView image = new ImageView(PictureSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView check = new TextView(PictureSelectorActivity.this);
                check.setText("✓");
                check.setTextSize(20);
                check.setTextColor(Color.WHITE);
                // 0xAAFF8800 is a partly transparent orange behind the white tick; the padding is
                // in pixels.
                check.setBackgroundColor(0xAAFF8800);
                check.setPadding(12, 0, 12, 0);
                cell.addView(check, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.END));
            }
            PicItem item = items.get(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            Glide.with(PictureSelectorActivity.this).load(new File(item.uri)).into(image);
            // Every bind resets both alpha and tick visibility, so a reused cell never keeps the
            // previous picture's state; selected pictures show at 0.6 alpha.
            image.setAlpha(item.selected ? 0.6f : 1f);
            cell.getChildAt(1).setVisibility(item.selected ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
