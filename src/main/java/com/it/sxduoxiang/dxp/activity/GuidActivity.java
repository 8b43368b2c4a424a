/*
 * Shows a swipeable intro of three centered text pages built in code from PAGES, plus a start
 * button that opens DxpMainActivity and finishes this activity so that back does not return to the
 * intro.
 */
package com.it.sxduoxiang.dxp.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.it.sxduoxiang.dxp.R;

/**
 * 首次安装或升级后的引导页，结束后进入登录界面
 */
public class GuidActivity extends BaseActivity {

    private static final String[] PAGES = {"拍摄任务视频", "找到身边的老板", "分享给好友"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guid);
        ViewPager viewPager = (ViewPager) findViewById(R.id.guid_viewpager);
        // The adapter has no layout file: each page is a plain TextView created on demand and
        // dropped when the pager discards it.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows the PAGES length, so adding a string here adds a page
                // with no other change.
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the TextView itself, so identity comparison is enough to
                // match a view to its item.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuidActivity.this);
                page.setText(PAGES[position]);
                page.setTextSize(24);
                page.setGravity(Gravity.CENTER);
                // The pager does not add the view itself. It must be added here, and destroyItem
                // removes the same object that was returned.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        findViewById(R.id.guid_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DxpMainActivity.actionStart(GuidActivity.this);
                finish();
            }
        });
    }
}
