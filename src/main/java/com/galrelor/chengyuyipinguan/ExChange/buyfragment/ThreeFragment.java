/*
 * Shows the items of MyApplication.mWareList3 in a two-column grid, with a stock figure for each
 * picked from the device clock when the view is built. The 16:00–20:00 window is split by hour and
 * minute into fixed arrays. The flag is 0 before the window, 1 inside it and 2 from 20:00 on, and
 * the array and flag go to a BuyAdapter. The adapter and stock array are static, so the static
 * update methods can push stock, lock state and ware data from outside, provided a view has been
 * created first. A tap fills the shared exchange view and shows it over the activity's content.
 */
package com.galrelor.chengyuyipinguan.ExChange.buyfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelor.chengyuyipinguan.ExChange.ExChangeView;
import com.galrelor.chengyuyipinguan.ExChange.buyadapter.BuyAdapter;
import com.galrelor.chengyuyipinguan.MainActivity;
import com.galrelor.chengyuyipinguan.MyApplication;
import com.galrelor.chengyuyipinguan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreeFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Static and assigned only in initRecyclerView, so every static updater below throws a
     * NullPointerException if called before any instance has built its view.
     */
    private static BuyAdapter adapter;
    /**
     * Eight entries, indexed by grid position; the click handler reads it at tap time, so a later
     * updateStock changes what a tap passes on.
     */
    static Integer[] stockData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_time_three, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_3);
        initRecyclerView();

        return rootView;
    }

    private void initRecyclerView() {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        // 设置布局管理器
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Both formatters use the default time zone, so the window follows the device clock; "HH"
        // runs 00–23.
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
        SimpleDateFormat sdfMinu = new SimpleDateFormat("mm");
        Date now = new Date();
        String hour = sdfHour.format(now);
        String min = sdfMinu.format(now);
        int ihour = Integer.valueOf(hour);
        int imin = Integer.valueOf(min);
        int flag = 1;
        // Minutes split into :00, :01–:10, :11–:50 and :51–:59, and each hour's :00 array repeats
        // the previous hour's last one; for example, 17:35 gives imin 35, which takes the third
        // branch of hour 17.
        if (ihour >= 16 && ihour < 20) {
            if (ihour == 16) {
                if (imin == 0) {
                    stockData = new Integer[]{10, 10, 100, 98, 20, 20, 20, 100};
                } else if (imin <= 10) {
                    stockData = new Integer[]{10, 10, 98, 94, 20, 20, 20, 92};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{10, 10, 86, 85, 20, 20, 20, 89};
                } else {
                    stockData = new Integer[]{10, 10, 88, 82, 20, 20, 20, 86};
                }
            } else if (ihour == 17) {
                if (imin == 0) {
                    stockData = new Integer[]{10, 10, 88, 82, 20, 20, 20, 86};
                } else if (imin <= 10) {
                    stockData = new Integer[]{10, 10, 83, 78, 20, 20, 20, 83};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{10, 10, 78, 73, 20, 19, 20, 72};

                } else {
                    stockData = new Integer[]{10, 10, 71, 69, 20, 19, 20, 66};
                }
            } else if (ihour == 18) {
                if (imin == 0) {
                    stockData = new Integer[]{10, 10, 71, 69, 20, 19, 20, 66};
                }else if (imin <= 10) {
                    stockData = new Integer[]{10, 10, 67, 63, 20, 19, 20, 59};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{10, 10, 51, 47, 20, 18, 20, 43};

                } else {
                    stockData = new Integer[]{10, 10, 42, 38, 20, 18, 20, 32};
                }
            } else {
                // Only hour 19 reaches here, since 16, 17 and 18 are caught above.
                if (imin == 0) {
                    stockData = new Integer[]{10, 10, 42, 38, 20, 18, 20, 32};
                } else if (imin <= 10) {
                    stockData = new Integer[]{10, 10, 34, 32, 19, 17, 20, 30};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{10, 10, 25, 23, 19, 16, 20, 18};
                } else {
                    stockData = new Integer[]{10, 10, 22, 21, 19, 15, 20, 15};
                }
            }
        } else if (ihour >= 20) {
            // From 20:00 to 23:59, a fixed array is used whatever the minute.
            flag = 2;
            stockData = new Integer[]{10, 10, 0, 0, 19, 12, 20, 0};
        } else {
            // Hours 0–15 fall before the window.
            stockData = new Integer[]{10, 10, 100, 100, 20, 20, 20, 100};
            flag = 0;
        }

        // Rebuilt each time the view is created, which replaces the static adapter the updaters
        // talk to.
        adapter = new BuyAdapter(getActivity(), MyApplication.mWareList3, stockData, flag);
        mRecyclerView.setAdapter(adapter);
        // 设置Item增加、移除动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemClickLitener(new BuyAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks up the ware by position in the shared list at tap time, so position must
                // be valid for both that list and stockData.
                MainActivity.changeView.setContent(MyApplication.mWareList3.get(position).getPicUrl(), MyApplication.mWareList3.get(position).getCount(), MyApplication.mWareList3.get(position).getStock(), stockData[position]);
                // Shown over the shop screen; a view left on a finished shop screen is taken off first.
                ExChangeView.onDismiss();
                MainActivity.changeView.show((ViewGroup) getActivity().findViewById(android.R.id.content));
                MainActivity.showHuanGouReward();
            }

        });
    }

    public static void updateThreeState(int position) {
        // Forwards the position unchanged to the adapter's seTimeLock.
        adapter.seTimeLock(position);
    }

    public static void updateStock(Integer[] stocks) {
        // Sets the field the click handler reads and also hands the array to the adapter, keeping
        // taps and display in step.
        stockData = stocks;
        adapter.setStockData(stocks);
    }

    public static void updateUI() {
        adapter.notifyDataSetChanged();
    }

    public static void updateWareDate() {
        adapter.setWareData(MyApplication.mWareList3);
    }

    /**
     * Re-pulls the ware list and redraws on every resume, so changes made while the fragment was
     * hidden appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateWareDate();
        updateUI();
    }
}
