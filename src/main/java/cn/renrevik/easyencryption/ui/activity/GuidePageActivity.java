/*
 * Shows a full-screen guide of three pages. The adapter serves as both the pager's adapter and its
 * page-change listener, and it receives the indicator container, so it can update the indicators
 * as pages change. The pages are supplied only after the adapter is attached.
 */
package cn.renrevik.easyencryption.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.renrevik.easyencryption.R;
import cn.renrevik.easyencryption.bean.ItemInfos;
import cn.renrevik.easyencryption.ui.adapter.LoopViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity implements View.OnClickListener{
    private View contentView;
    private ViewGroup indicators;
    private ViewPager viewPager;
    private LoopViewPagerAdapter mPagerAdapter;
    @Override
    protected View createContentView(ViewGroup parent) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_guide_page,parent);
        viewPager = (ViewPager)contentView.findViewById(R.id.viewPager);
        indicators = (ViewGroup)contentView.findViewById(R.id.indicators);
        mPagerAdapter = new LoopViewPagerAdapter(viewPager, indicators,this);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(mPagerAdapter);
        mPagerAdapter.setList(getList());
        return contentView;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Builds one ItemInfos per page, each holding only an image: guide1, guide2 and guide3 in that
     * order.
     */
    private List<ItemInfos> getList(){
        List<ItemInfos> itemInfos = new ArrayList<>();
        for(int i = 0 ; i < 3 ; i++){
            ItemInfos info = new ItemInfos();
            switch (i){
                case 0:
                    info.setImage(R.mipmap.guide1);
                    break;
                case 1:
                    info.setImage(R.mipmap.guide2);
                    break;
                case 2:
                    info.setImage(R.mipmap.guide3);
                    break;
                default:
            }
            itemInfos.add(info);
        }
        return itemInfos;
    }
    /**
     * Clicks have no effect in this activity.
     */
    @Override
    public void onClick(View v) {
    }
}
