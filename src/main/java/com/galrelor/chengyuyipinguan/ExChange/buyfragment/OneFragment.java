/*
 * Shows the morning shop slot as a two-column grid backed by BuyAdapter over
 * MyApplication.mWareList1. When the view is created, the current hour and minute pick a sale
 * state of 0, 1 or 2 and an eight-entry stock array from fixed tables. The adapter and the stock
 * array are static, so the static update methods and the click handler work on the latest created
 * instance. A tap fills MainActivity.changeView with the tapped ware's data, shows it over the
 * activity content and then calls MainActivity.showHuanGouReward.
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

public class OneFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Static and set in initRecyclerView, so updateOneState, updateStock, updateUI and
     * updateWareDate need a created view before they are called.
     */
    private static BuyAdapter adapter;
    /**
     * Holds eight entries, read by position in the adapter and in the click handler.
     */
    static Integer[] stockData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_one, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_1);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {

        //参数1：显示到哪里去；参数：你想要显示的列数；参数3：是否按竖向排列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2,GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        int isBuy =1; //0 1 2
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
        SimpleDateFormat sdfMinu = new SimpleDateFormat("mm");
        Date now = new Date();
        final String hour = sdfHour.format(now);
        final String min = sdfMinu.format(now);
        int ihour = Integer.valueOf(hour); //小时
        int imin = Integer.valueOf(min);
        // State 1 runs from 8:00 to 11:59, and within each hour the minute falls into a band of 0,
        // 1 to 10, 11 to 50 or 51 to 59; for example, 9:05 gives {10, 86, 10, 80, 20, 20, 82, 20}.
        if (ihour >= 8 && ihour < 12) {
            //电商领用
            isBuy = 1;
            if (ihour == 8) {
                //判断是否出货
               if (imin == 0) {//准时开点的几容器更新
                   stockData = new Integer[]{10,100,10,100,20,20,100,20};
                } else if (imin <= 10) {
                   stockData = new Integer[]{10, 99, 10, 98, 20, 20, 97, 20};
                } else if (imin > 10 && imin <= 50) {
                   stockData = new Integer[]{10, 93, 10, 89, 20, 20, 91, 20};
                } else {
                   stockData = new Integer[]{10, 89, 10, 82, 20, 20, 84, 20};
                }
            } else if (ihour == 9) {

                if (imin == 0) {
                    // Matches the last band of the 8 o'clock hour, so the numbers carry on without
                    // a jump at the hour.
                    stockData = new Integer[]{10, 89, 10, 82, 20, 20, 84, 20};
                } else if (imin <= 10) {
                    stockData = new Integer[]{10, 86, 10, 80, 20, 20, 82, 20};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{10, 81, 10, 78, 20, 20, 74, 20};
                } else {
                    stockData = new Integer[]{10, 78, 10, 74, 20, 20, 65, 20};
                }
            } else if (ihour == 10) {
                if (imin == 0) {
                    stockData = new Integer[]{10, 78, 10, 74, 20, 20, 65, 20};
                } else if (imin <= 10) {
                    stockData = new Integer[]{10, 74, 10, 72, 20, 20, 62, 20};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{10, 58, 10, 59, 20, 20, 57, 20};
                } else {
                    stockData = new Integer[]{10, 46, 10, 42, 20, 20, 45, 20};
                }
            } else if (imin == 0) {
                // Only hour 11 gets here, because hours 8, 9 and 10 are matched above.
                stockData = new Integer[]{10, 46, 10, 42, 20, 20, 45	, 20};
            } else if (imin <= 10) {
                stockData = new Integer[]{10, 44 , 10, 41, 20, 20, 41, 20};
            } else if (imin > 10 && imin <= 50) {
                stockData = new Integer[]{10, 36, 10, 38, 20, 20, 37, 20};
            } else {
                stockData = new Integer[]{10, 28, 10, 34, 19, 20, 28, 20};
            }
        } else if (ihour >=12) {
            //已买完
            isBuy = 2;
            // From 12:00 on the state is 2. Entries 1, 3 and 6 are 0, and in the adapter their
            // sold-out image is replaced by the close image.
            stockData = new Integer[]{10, 0, 10, 0, 19,20,0,20};
        } else {
            //未开始
            isBuy = 0;
            // Before 8:00 the sale has not started and full stock is shown.
            stockData = new Integer[]{10, 100, 10, 100, 20, 20, 100, 20};
        }

        //选择适配器
        adapter = new BuyAdapter(getActivity(),MyApplication.mWareList1,stockData,isBuy);
        // mWareList1 must be no longer than the eight-entry stock array, because each bound
        // position reads stockData[position].
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //gridview 点击事件  position 是点选gridview的 第几个项
        adapter.setOnItemClickLitener(new BuyAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The same position indexes both mWareList1 and stockData, so the two must stay
                // aligned.
                MainActivity.changeView.setContent(MyApplication.mWareList1.get(position).getPicUrl(),MyApplication.mWareList1.get(position).getCount(),MyApplication.mWareList1.get(position).getStock(),stockData[position]);
                // Shown over the shop screen; a view left on a finished shop screen is taken off first.
                ExChangeView.onDismiss();
                MainActivity.changeView.show((ViewGroup) getActivity().findViewById(android.R.id.content));
                // Called after show, once the detail view is on screen.
                MainActivity.showHuanGouReward();//选好目标
            }
        });


    }


    public static void updateOneState(int isStart) {
        adapter.seTimeLock(isStart);
    }
    public static void updateStock(Integer[] stocks) {
        // The static field is replaced as well, so later taps pass the same stock the grid shows.
        stockData = stocks;
        adapter.setStockData(stockData);
    }

    public static void updateUI() {
        adapter.notifyDataSetChanged();
    }

    public static void updateWareDate(){
        adapter.setWareData(MyApplication.mWareList1);
    }

    @Override
    public void onResume() {
        // Reloads the ware list from MyApplication on every resume and then redraws all rows.
        super.onResume();
        updateWareDate();
        updateUI();
    }
}
