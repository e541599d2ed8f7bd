/*
 * Supplies the pages of the first-run guide to a ViewPager and keeps the indicator dots in step
 * with it. setList builds one dot per item and marks the current page's dot. instantiateItem makes
 * an image page, and the last page also gets a start button that runs finishGuide. onPageSelected
 * marks the dot of the shown page, but only once this object is registered as the pager's
 * page-change listener.
 */
package cn.renrevik.easyencryption.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ItemInfos;
import cn.renrevik.easyencryption.ui.activity.SystemPickActivity;
import cn.renrevik.easyencryption.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the first-run guide, one image each, with one indicator dot per page. The last page
 * has a button that ends the guide: it stores "isInstalledFirst" and opens SystemPickActivity.
 */
public class LoopViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Read in setList to find the current page when the dots are rebuilt.
     */
    private ViewPager viewPager;
    /**
     * Receives one dot view per page; its children are matched to pages by index.
     */
    private ViewGroup indicators;
    private Activity activity;
    /**
     * Starts empty, so the pager shows no pages until setList runs.
     */
    private List<ItemInfos> list = new ArrayList<>();

    public LoopViewPagerAdapter(ViewPager viewPager, ViewGroup indicators, Activity activity) {
        this.viewPager = viewPager;
        this.indicators = indicators;
        this.activity = activity;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it reach the pager only
     * after notifyDataSetChanged.
     */
    public void setList(List<ItemInfos> list) {
        this.list = list;
        indicators.removeAllViews();
        // 8 dp in pixels; at density 2.0 each dot is 16 px wide with 8 px of margin on each side.
        int size = (int) (8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            View dot = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.guide_indicator);
            indicators.addView(dot);
        }
        // Makes the pager rebuild its pages for the new list before the dot of the current page is
        // marked.
        notifyDataSetChanged();
        onPageSelected(viewPager.getCurrentItem());
    }

    /** Stores that the guide was seen and goes on to the system picker. */
    private void finishGuide() {
        // Stores the value "1" under "isInstalledFirst" before leaving the guide.
        SharedPreferenceUtil.setSharedPreference(activity, "isInstalledFirst", "1");
        activity.startActivity(new Intent(activity, SystemPickActivity.class));
        // Finishing removes the guide, so Back from the picker does not return to it.
        activity.finish();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view serves as its own key, which works because instantiateItem returns the
        // view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(list.get(position).getImage());
        View page = imageView;
        // Only the last page gets the button; its image is wrapped in a FrameLayout so the button
        // can sit on top of it.
        if (position == list.size() - 1) {
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(imageView);
            Button start = new Button(activity);
            start.setId(R.id.guide_start);
            start.setText(R.string.guide_start);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Puts the button 60 dp above the bottom edge, centred horizontally.
            params.bottomMargin = (int) (60 * activity.getResources().getDisplayMetrics().density);
            frame.addView(start, params);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishGuide();
                }
            });
            page = frame;
        }
        // The same view is added to the container and returned, as isViewFromObject and
        // destroyItem expect.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selects only the dot at the given position; a position with no dot leaves every dot
        // unselected.
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicators.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
