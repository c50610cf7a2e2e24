/*
 * Shows the given picture addresses one per page in a ViewPager, each loaded by Glide into a fresh
 * ImageView. onPrepare reads both extras, sets the adapter, then jumps to the start page; the
 * adapter reads the urls field, so urls must be set before setAdapter.
 */
package com.fenrinix.autorescue.bigimage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.annotation.ViewInject;
import com.android.app.page.BaseActivity;
import com.bumptech.glide.Glide;
import com.fenrinix.autorescue.R;
import com.fenrinix.autorescue.utils.StatusBarUtil;

import java.util.ArrayList;

/**
 * Full-screen picture viewer: swipes through the EXTRA_IMAGE_URLS list, opening at
 * EXTRA_IMAGE_INDEX.
 */
public class ImagePagerActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    @ViewInject(R.id.vp_image)
    private ViewPager vp_image;
    private ArrayList<String> urls;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_image_pager;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The first block asks for dark status bar icons and sets a 0x55000000 colour when
        // setStatusBarDarkTheme returns false; the three calls after it then turn
        // fits-system-windows off, set the orange colour and turn the dark theme off, in that
        // order.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.orange));
        StatusBarUtil.setStatusBarDarkTheme(this, false);

        // A missing extra becomes an empty list, so getCount() gives 0 and the pager shows no page
        // instead of failing.
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        vp_image.setAdapter(new ImageAdapter());
        // An index outside the list, e.g. 5 for three urls, is ignored and the pager stays on page
        // 0; false skips the scroll animation.
        if (index >= 0 && index < urls.size()) {
            vp_image.setCurrentItem(index, false);
        }
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so key and view match
            // by identity.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(ImagePagerActivity.this).load(urls.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added for this page; coming back to the page
            // builds and loads a new one.
            container.removeView((View) object);
        }
    }
}
