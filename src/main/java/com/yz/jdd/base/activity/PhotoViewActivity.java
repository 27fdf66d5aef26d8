/*
 * Reads the picture list and start position from the Intent and hands the list to a ViewPager. An
 * inner adapter builds one Glide-loaded ImageView per page, and a page listener keeps the
 * "n/total" label in step. The list is read once in onCreate and shared by the label and the
 * adapter. A null extra becomes an empty list, so the pager has no pages and the label stays
 * blank.
 */
package com.yz.jdd.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beikehaodian.smartshop.R;
import com.bumptech.glide.Glide;
import com.yz.jdd.base.entity.Response_Base;

import java.util.ArrayList;

import bus.RxBus;

/**
 * Shows a page's pictures (extra "files": addresses or paths) one at a time, from extra
 * "currentIndex"; swipe to the others, tap to close. On closing it posts "event_imagepreview_result".
 */
public class PhotoViewActivity extends BaseActivity {

    private ArrayList<String> files;
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        files = getIntent().getStringArrayListExtra("files");
        if (files == null) {
            files = new ArrayList<>();
        }
        indexText = findViewById(R.id.photo_index);
        ViewPager pager = findViewById(R.id.photo_pager);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the start page into the list: with 3 files and currentIndex 7, min(7, 2) gives 2;
        // with no files, size - 1 is -1 and max(0, -1) gives 0.
        int current = Math.max(0, Math.min(getIntent().getIntExtra("currentIndex", 0), files.size() - 1));
        pager.setCurrentItem(current, false);
        // The first label is set here by hand so it does not wait for a page change to be
        // reported.
        showIndex(current);
    }

    private void showIndex(int position) {
        // Pages are counted from 1 for the label: position 0 of 4 files shows "1/4".
        indexText.setText(files.isEmpty() ? "" : (position + 1) + "/" + files.size());
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the screen is only being re-created, for example on rotation,
        // so the result event goes out only when the preview really closes.
        if (isFinishing()) {
            Response_Base<Object> result = new Response_Base<>();
            result.setCode("0");
            result.setMsg("");
            result.setSuccess(true);
            RxBus.getInstance().post("event_imagepreview_result", result);
        }
        super.onDestroy();
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as instantiateItem returns it, so identity
            // is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(PhotoViewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A tap on any picture closes the preview, and the close posts the result event in
            // onDestroy.
            image.setOnClickListener(v -> finish());
            Glide.with(PhotoViewActivity.this).load(files.get(position)).into(image);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
