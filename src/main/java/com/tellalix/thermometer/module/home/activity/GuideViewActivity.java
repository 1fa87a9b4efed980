/*
 * Shows a first-run guide: a ViewPager with three full-bleed images followed by a page inflated
 * from layout_guide_three, whose button opens AccountActivity and closes the guide.
 * FirstLoadPrefs.setFirstLoad is called with false as soon as the pages are built, before the user
 * reaches the last page. GuidePagerAdapter serves the prebuilt views, adding and removing them as
 * the pager asks.
 */
package com.tellalix.thermometer.module.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.module.account.view.AccountActivity;
import com.tellalix.thermometer.module.home.prefs.FirstLoadPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 初次加载引导界面
 */
public class GuideViewActivity extends Activity implements View.OnClickListener {
    /**
     * Images for pages 0 to 2. Page 3 is the button page, so the loop below never reads past this
     * array.
     */
    private final int[] guideImages = {R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three};
    private ViewPager viewPager;
    private Button experienceButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide_view);
        initPages();

    }


    //初始化每页引导图片.
    private void initPages() {
        FirstLoadPrefs.setFirstLoad(this, false);
        viewPager = (ViewPager) findViewById(R.id.guide_view);
        List<View> pageList = new ArrayList<>();
        // Four pages in order: three images, then the button page.
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                View three = getLayoutInflater().inflate(R.layout.layout_guide_three, null);
                experienceButton = (Button) three.findViewById(R.id.to_experience);
                experienceButton.setOnClickListener(this);
                pageList.add(three);
            } else {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundResource(guideImages[i]);
                pageList.add(imageView);
            }
        }
        viewPager.setAdapter(new GuidePagerAdapter(pageList));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_experience:
                // Finishing right after starting the account screen means Back from there does not
                // return to the guide.
                startActivity(new Intent(this, AccountActivity.class));
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Pages are built once and reused. instantiateItem adds the view and returns it as the page
     * key, isViewFromObject matches by identity, and destroyItem removes the view so it can be
     * added again later.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        /**
         * This initial list is replaced by the list passed to the constructor.
         */
        private List<View> pageViews = new ArrayList<>();

        public GuidePagerAdapter(List<View> views) {
            this.pageViews = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = pageViews.get(position);
            container.addView(pageView);
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
