/*
 * Runs a four-slot timed sale screen: a ViewPager of four fragments, driven by two tab strips. One
 * strip shows the fixed start times and the other shows each slot's status for the current hour.
 * onCreate binds the views and builds the fragments, then picks the page and labels from the
 * clock. It also wires both strips and the pager to onTabSelect and onPageSelected, which keep the
 * indicator images in step. Views, fragments and the activity sit in static fields, so
 * updateUIBuyDate and updateStockData can be called statically from elsewhere, but only after
 * onCreate has run.
 */
package com.galrelor.chengyuyipinguan.ExChange;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.galrelor.chengyuyipinguan.ExChange.buyfragment.FourFragment;
import com.galrelor.chengyuyipinguan.ExChange.buyfragment.OneFragment;
import com.galrelor.chengyuyipinguan.ExChange.buyfragment.ThreeFragment;
import com.galrelor.chengyuyipinguan.ExChange.buyfragment.TwoFragment;
import com.galrelor.chengyuyipinguan.MyApplication;
import com.galrelor.chengyuyipinguan.R;
import com.galrelor.chengyuyipinguan.SPUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class BuyActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,OnTabSelectListener {


    /**
     * Both tab strips are bound to this one pager, so a tab in either strip moves the same page.
     */
    private static ViewPager mViewPager;
    private static SlidingTabLayout slidingTabLayout;
    private static SlidingTabLayout sliding2TabLayout;
    /**
     * Index 0 to 3 stands for the 8:00, 12:00, 16:00 and 20:00 slots, and every index-based method
     * below relies on that order.
     */
    private static ArrayList<Fragment> mFragments;

    private static OneFragment mFragment1;
    private static TwoFragment mFragment2;
    private static ThreeFragment mFragment3;
    private static FourFragment mFragment4;

    private static ImageView chosePageOne;
    private static ImageView chosePageTwo;
    private static ImageView chosePageThree;
    private static ImageView chosePageFour;
    private static ImageView backBtn;

    /**
     * Set in onCreate and used as the Context for onResume's network check and for the Toast in
     * updateUIBuyDate, so it is null until the first onCreate.
     */
    private static Activity mActivity;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_buy);
        bindView();
        initData();
        // Before 8 the first page is selected and every slot reads "starting soon". From 8 on,
        // each four-hour band selects its own page, labels it "selling now" and labels earlier
        // slots "ended". Example: at 14 the 12 to 16 branch gives index 1 and the labels ended,
        // selling now, starting soon, starting soon.
        int index=0;
        String[] dates = new String[] {};
        Calendar calendar = Calendar.getInstance();
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        if(hour < 8){
            index=0;
            dates = new String[] {"即将开始", "即将开始", "即将开始", "即将开始"};
        }else if(hour >= 8 && hour < 12){
            index=0;
            dates = new String[] {"正在抢购", "即将开始", "即将开始", "即将开始"};
        }else if(hour >= 12 && hour < 16){
            index=1;
            dates = new String[] {"已结束", "正在抢购", "即将开始", "即将开始"};
        }else if(hour >= 12 && hour < 20){
            index=2;
            dates = new String[] {"已结束", "已结束", "正在抢购", "即将开始"};
        }else if(hour >= 20){
            index=3;
            dates = new String[] {"已结束", "已结束", "已结束", "正在抢购"};
        }

        mActivity=this;
        // This four-argument form builds the pager's adapter from mFragments. The top strip gets
        // fixed start times, and the second strip, bound to the same pager and fragments, gets the
        // status labels computed above.
        slidingTabLayout.setViewPager(mViewPager, new String[] {"8:00", "12:00", "16:00", "20:00"}, this, mFragments);
        sliding2TabLayout.setViewPager(mViewPager, dates, this, mFragments);
        // The activity listens to the pager and to both strips, so a swipe or a tap on either
        // strip ends in updateBotTag with the new position.
        mViewPager.addOnPageChangeListener(this);
        slidingTabLayout.setOnTabSelectListener(this);
        sliding2TabLayout.setOnTabSelectListener(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyActivity.this.finish();
            }
        });
        // updateBotTag is also called directly, because the pager reports no page change when the
        // index equals the page already shown, as with index 0.
        mViewPager.setCurrentItem(index);
        updateBotTag(index);
    }

    private void bindView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.stl_main);
        sliding2TabLayout = (SlidingTabLayout) findViewById(R.id.stl2_main);
        chosePageOne=(ImageView)findViewById(R.id.page_one_iv);
        chosePageTwo=(ImageView)findViewById(R.id.page_two_iv);
        chosePageThree=(ImageView)findViewById(R.id.page_three_iv);
        chosePageFour=(ImageView)findViewById(R.id.page_four_iv);
        backBtn=(ImageView)findViewById(R.id.backBtn);
    }

    /**
     * Makes new fragment instances on each onCreate, replacing the static references that
     * updateUIBuyDate and updateStockData use.
     */
    private void initData() {
        mFragment1 = new OneFragment();
        mFragment2 = new TwoFragment();
        mFragment3 = new ThreeFragment();
        mFragment4 = new FourFragment();
        mFragments = new ArrayList<>();
        mFragments.add(mFragment1);
        mFragments.add(mFragment2);
        mFragments.add(mFragment3);
        mFragments.add(mFragment4);
    }

    /**
     * A tab click in either strip lands here; the tab position 0 to 3 equals the page index.
     */
    @Override
    public void onTabSelect(int position) {
        mViewPager.setCurrentItem(position);
        updateBotTag(position);
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Fires for swipes and for setCurrentItem calls that change the page, keeping the indicator
     * images matched to the page.
     */
    @Override
    public void onPageSelected(int position) {
        mViewPager.setCurrentItem(position);
        updateBotTag(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a load only when MyApplication reports nothing loaded and the network is up;
        // otherwise it does nothing, so it can run on every return to the screen.
        if(!MyApplication.isLoadData){
            if(SPUtil.isNetworkConnected(mActivity)){
                //开始请求数据
                MyApplication.getWareLocad();
            }
        }
    }

    /**
     * Shows exactly one of the four indicator images, the one under the selected slot; a position
     * outside 0 to 3 leaves all four as they were.
     */
    private static void updateBotTag(int position) {
        switch (position){
            case 0:
                chosePageOne.setVisibility(View.VISIBLE);
                chosePageTwo.setVisibility(View.INVISIBLE);
                chosePageThree.setVisibility(View.INVISIBLE);
                chosePageFour.setVisibility(View.INVISIBLE);
                break;
            case 1:
                chosePageOne.setVisibility(View.INVISIBLE);
                chosePageTwo.setVisibility(View.VISIBLE);
                chosePageThree.setVisibility(View.INVISIBLE);
                chosePageFour.setVisibility(View.INVISIBLE);
                break;
            case 2:
                chosePageOne.setVisibility(View.INVISIBLE);
                chosePageTwo.setVisibility(View.INVISIBLE);
                chosePageThree.setVisibility(View.VISIBLE);
                chosePageFour.setVisibility(View.INVISIBLE);
                break;
            case 3:
                chosePageOne.setVisibility(View.INVISIBLE);
                chosePageTwo.setVisibility(View.INVISIBLE);
                chosePageThree.setVisibility(View.INVISIBLE);
                chosePageFour.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Re-runs onCreate's clock logic for a caller-supplied hour: it relabels the status strip,
     * selects the slot's page and tells the affected fragments their new state. State 2 goes to
     * the slot that has just turned "ended" and 1 to the one now "selling"; at hour 14, fragment
     * one gets 2 and fragment two gets 1. Before 12 no fragment is told anything.
     */
    public static void updateUIBuyDate(int hour){
        int index=0;
        Toast.makeText(mActivity,"当前时间 "+hour,Toast.LENGTH_SHORT).show();
        if(hour < 8){
            index=0;
            String[] mDates = new String[] {"即将开始", "即将开始", "即将开始", "即将开始"};
            // The two-argument form only supplies new titles for the pager wired in onCreate, so
            // there must be four labels, one per page.
            sliding2TabLayout.setViewPager(mViewPager, mDates);
        }else if(hour >= 8 && hour < 12){
            index=0;
            String[] mDates = new String[] {"正在抢购", "即将开始", "即将开始", "即将开始"};
            sliding2TabLayout.setViewPager(mViewPager, mDates);
        }else if(hour >= 12 && hour < 16){
            index=1;
            String[] mDates = new String[] {"已结束", "正在抢购", "即将开始", "即将开始"};
            sliding2TabLayout.setViewPager(mViewPager, mDates);
            mFragment1.updateOneState(2);
            mFragment2.updateTwoState(1);
        }else if(hour >= 12 && hour < 20){
            index=2;
            String[] mDates = new String[] {"已结束", "已结束", "正在抢购", "即将开始"};
            sliding2TabLayout.setViewPager(mViewPager, mDates);
            mFragment2.updateTwoState(2);
            mFragment3.updateThreeState(1);
        }else if(hour >= 20){
            index=3;
            String[] mDates = new String[] {"已结束", "已结束", "已结束", "正在抢购"};
            sliding2TabLayout.setViewPager(mViewPager, mDates);
            mFragment3.updateThreeState(2);
            mFragment4.updateFourState(1);
        }

        mViewPager.setCurrentItem(index);
        updateBotTag(index);
    }

    /**
     * Routes the stock array to the fragment whose slot contains the hour: 8 to 11 the first, 12
     * to 15 the second, 16 to 19 the third, and 20 on the fourth. Before 8 the array goes nowhere.
     */
    public static void updateStockData(int hour, Integer[] stocks) {
        if(hour >= 8 && hour < 12){
            mFragment1.updateStock(stocks);
        }else if(hour >= 12 && hour < 16){
            mFragment2.updateStock(stocks);
        }else if(hour >= 12 && hour < 20){
            mFragment3.updateStock(stocks);
        }else if(hour >= 20){
            mFragment4.updateStock(stocks);
        }
    }
}
