/*
 * First-run intro pager. It closes the launch screen and shows one page per image. The indicator
 * dots follow the selected page. Only the last page shows a button, which records the current
 * version code and moves on to login.
 */
package com.yz.jdd.module.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.util2.CommonUtils;
import app.util2.SharedPrefs;
import app.util2.SystemUtils;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.module.launch.view.LaunchActivity;
import com.yz.jdd.module.login.view.LoginActivity;
import com.yz.jdd.widget.FlowIndicator;

import java.util.ArrayList;
import java.util.List;

import app.ui.pager.ViewListPagerAdapter;

public class WelcomActivity extends BaseActivity {
    FlowIndicator indicator;
    ViewPager viewPager;
    ViewListPagerAdapter pageAdapter;
    private List<View> pageViews;
    /**
     * The page count is the array length; with two images the button goes on index 1.
     */
    int[] welcomeImages = new int[]{R.drawable.welcome1, R.drawable.welcome2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcomes);
        // Closes the launch screen through its static reference and clears the reference so it no
        // longer points at a finished activity.
        if (LaunchActivity.instance != null) {
            LaunchActivity.instance.finish();
            LaunchActivity.instance = null;
        }
        indicator = (FlowIndicator) findViewById(R.id.help_indicator);
        viewPager = (ViewPager) findViewById(R.id.help_viewpager);
        // Dots have a 6dp radius and 6dp spacing, converted to pixels for this display.
        indicator.setRadius(CommonUtils.dpToPx(this, 6f));
        indicator.setSpace(CommonUtils.dpToPx(this, 6f));
        indicator.setNormalColor(0xffdcdbe1);
        indicator.setSelectedColor(0xff508cee);
        indicator.setSelection(0);
        indicator.setCount(welcomeImages.length);
        pageViews = new ArrayList<>();
        for (int i = 0; i < welcomeImages.length; i++) {
            View view = View.inflate(this, R.layout.layout_welcome_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.welcome_image);
            imageView.setImageResource(welcomeImages[i]);
            // Only the last index gets the visible button and its click handler; the other pages
            // show just their image.
            if (i == welcomeImages.length - 1) {
                Button btn = (Button) view.findViewById(R.id.welcome_btn);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves this build's version code under INT_APP_VERSION before it opens
                        // login and finishes the intro.
                        int versionCode = SystemUtils.getVersionCode(WelcomActivity.this);
                        SharedPrefs.putInt(WelcomActivity.this,"INT_APP_VERSION", versionCode);
                        startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
                        finish();
                    }
                });
            }
            pageViews.add(view);
        }
        pageAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot selection matching the page the user swipes to.
                indicator.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
