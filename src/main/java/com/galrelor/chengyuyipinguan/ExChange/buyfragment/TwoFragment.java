/*
 * Shows the items of MyApplication.mWareList2 in a two-column grid, with stock figures chosen from
 * the device clock when the view is built. Between 12:00 and 16:00 the hour and minute select one
 * of several fixed four-entry arrays. Before noon the flag is 0 with a fixed array, within the
 * window it is 1, and from 16:00 on it is 2. The static adapter and array let other code push
 * stock, lock state and ware data through the static methods once a view exists, and a tap opens
 * the shared exchange view.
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

public class TwoFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Assigned only in initRecyclerView, so the static updaters need onCreateView to have run at
     * least once.
     */
    private static BuyAdapter adapter;
    /**
     * Four entries by grid position; the last two are 10 in every branch below.
     */
    static Integer[] stockData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_time_two, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_2);
        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        // 设置布局管理器
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Default time zone and 24-hour "HH", so the window follows the device's local clock.
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
        SimpleDateFormat sdfMinu = new SimpleDateFormat("mm");
        Date now = new Date();
        String hour = sdfHour.format(now);
        String min = sdfMinu.format(now);
        int ihour = Integer.valueOf(hour);
        int imin = Integer.valueOf(min);
        int flag = 1;
        // Each hour splits into :00, :01–:10, :11–:50 and :51–:59; for example, 14:05 gives ihour
        // 14 and imin 5, which takes the second branch and yields {53, 69, 10, 10}.
        if (ihour >= 12 && ihour < 16) {
            if (ihour == 12) {
                if (imin == 0) {
                    stockData = new Integer[]{100, 100, 10, 10};
                } else if (imin <= 10) {
                    stockData = new Integer[]{96, 98, 10, 10};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{90, 91, 10, 10};
                } else {
                    stockData = new Integer[]{86, 88, 10, 10};
                }
            } else if (ihour == 13) {
                if (imin == 0) {
                    stockData = new Integer[]{86, 88, 10, 10};
                } else if (imin <= 10) {
                    stockData = new Integer[]{84, 85, 10, 10};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{78, 79, 10, 10};

                } else {
                    stockData = new Integer[]{72, 74, 10, 10};
                }
            } else if (ihour == 14) {
                if (imin == 0) {
                    stockData = new Integer[]{72, 74, 10, 10};
                } else if (imin <= 10) {
                    stockData = new Integer[]{53, 69, 10, 10};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{45, 47, 10, 10};

                } else {
                    stockData = new Integer[]{31, 36, 10, 10};
                }
            } else {
                // Only hour 15 reaches here.
                if (imin == 0) {
                    stockData = new Integer[]{31, 36, 10, 10};
                } else if (imin <= 10) {
                    stockData = new Integer[]{28, 33, 10, 10};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{24, 31, 10, 10};
                } else {
                    stockData = new Integer[]{18, 29, 10, 10};
                }
            }
        } else if (ihour >= 16) {
            // From 16:00 on, the first two entries drop to 0 while the last two stay 10.
            flag = 2;
            stockData = new Integer[]{0,0,10,10};
        } else {
            // Hours 0–11 fall before the window.
            stockData = new Integer[]{100,100,10,10};
            flag = 0;
        }
        // Each new view replaces the static adapter that the updaters use.
        adapter = new BuyAdapter(getActivity(), MyApplication.mWareList2, stockData, flag);
        mRecyclerView.setAdapter(adapter);
        // 设置Item增加、移除动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemClickLitener(new BuyAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position must be in range for both mWareList2 and the four-entry stockData
                // read at tap time.
                MainActivity.changeView.setContent(MyApplication.mWareList2.get(position).getPicUrl(), MyApplication.mWareList2.get(position).getCount(), MyApplication.mWareList2.get(position).getStock(), stockData[position]);
                // Shown over the shop screen; a view left on a finished shop screen is taken off first.
                ExChangeView.onDismiss();
                MainActivity.changeView.show((ViewGroup) getActivity().findViewById(android.R.id.content));
                MainActivity.showHuanGouReward();
            }

        });
    }

    public static void updateTwoState(int position) {
        // Forwards the position unchanged to the adapter's seTimeLock.
        adapter.seTimeLock(position);
    }

    public static void updateStock(Integer[] stocks) {
        // Keeps the field read by the click handler and the adapter's array in step.
        stockData = stocks;
        adapter.setStockData(stocks);
    }

    /**
     * Redraws every row; the other updaters do not call this themselves.
     */
    public static void updateUI() {
        adapter.notifyDataSetChanged();
    }

    public static void updateWareDate() {
        adapter.setWareData(MyApplication.mWareList2);
    }

    @Override
    public void onResume() {
        // Refreshes the ware data and redraws on each resume, so changes made while hidden appear.
        super.onResume();
        updateWareDate();
        updateUI();
    }
}
