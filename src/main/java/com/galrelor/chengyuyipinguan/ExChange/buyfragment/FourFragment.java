/*
 * Shows the evening shop slot as a two-column grid backed by BuyAdapter over
 * MyApplication.mWareList4. When the view is created, the current hour and minute pick a sale
 * state and a four-entry stock array from fixed tables, and the adapter is built from them. The
 * adapter and the stock array are static, so the static update methods reach the latest instance
 * and the click handler reads stock set through updateStock. A tap fills MainActivity.changeView
 * with the ware's data and shows it over the activity content.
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

public class FourFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Set in initRecyclerView; the static update methods dereference it, so onCreateView must have
     * run before any of them is called.
     */
    private static BuyAdapter adapter;
    /**
     * Holds four entries, read by position in both the adapter and the click handler.
     */
    static Integer[] stockData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_four, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view_4);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {

        //参数1：显示到哪里去；参数：你想要显示的列数；参数3：是否按竖向排列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2,GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        int isStart =0;//0  1  2
        // HH is the 24-hour hour in the device's default time zone, so 8 pm parses as 20.
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
        SimpleDateFormat sdfMinu = new SimpleDateFormat("mm");
        Date now = new Date();
        final String hour = sdfHour.format(now);
        final String min = sdfMinu.format(now);
        int ihour = Integer.valueOf(hour);
        int imin = Integer.valueOf(min);
        // From 20:00 to midnight the state is 1 and the stock comes from the hour and a minute
        // band of 0, 1 to 10, 11 to 50 or 51 to 59; for example, 21:30 gives {72, 10, 10, 73}.
        if (ihour >= 20) {
            //电商领用
            isStart = 1;
            if (ihour == 20) {
                if (imin == 0) {//准时开点的几容器更新
                    stockData = new Integer[]{100,10,10,100};
                } else if (imin <= 10) {
                    stockData = new Integer[]{98, 10, 10, 97};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{92, 10, 10, 89};
                } else {
                    stockData = new Integer[]{87, 10, 10, 84};
                }
            } else if (ihour == 21) {
                if (imin == 0) {
                    // Each :00 row repeats the previous hour's last band, so the numbers do not
                    // rise at the turn of the hour.
                    stockData = new Integer[]{87, 10, 10, 84};
                } else if (imin <= 10) {
                    stockData = new Integer[]{83, 10, 10, 79};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{72, 10, 10, 73};
                } else {
                    stockData = new Integer[]{69, 10, 10, 71};
                }
            } else if (ihour == 22) {
                if (imin == 0) {
                    stockData = new Integer[]{69, 10, 10, 71};
                } else if (imin <= 10) {
                    stockData = new Integer[]{60, 10, 10, 62};
                } else if (imin > 10 && imin <= 50) {
                    stockData = new Integer[]{47, 10, 10, 43};
                } else {
                    stockData = new Integer[]{42, 10, 10, 37};
                }
            } else if (imin == 0) {
                // Only hour 23 reaches these branches, because hours 20 to 22 are matched above.
                stockData = new Integer[]{42, 10, 10, 37};
            } else if (imin <= 10) {
                stockData = new Integer[]{39, 10, 9, 32};
            } else if (imin > 10 && imin <= 50) {
                stockData = new Integer[]{27, 10, 9, 24};
            } else {
                stockData = new Integer[]{24, 10, 9, 18};
            }
        } else {
            // Before 20:00 the sale has not started and every entry shows full stock.
            isStart = 0;
            stockData = new Integer[]{100,10,10,100};
        }
        // The adapter keeps the ware list object that MyApplication holds at this moment; onResume
        // passes in the current one again.
        adapter = new BuyAdapter(getActivity(),MyApplication.mWareList4,stockData,isStart);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //gridview 点击事件  position 是点选gridview的 第几个项
        adapter.setOnItemClickLitener(new BuyAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // stockData is read at tap time, so a value set through updateStock is the one
                // that gets passed.
                MainActivity.changeView.setContent(MyApplication.mWareList4.get(position).getPicUrl(),MyApplication.mWareList4.get(position).getCount(),MyApplication.mWareList4.get(position).getStock(),stockData[position]);
                // Shown over the shop screen; a view left on a finished shop screen is taken off first.
                ExChangeView.onDismiss();
                // Attached to the activity's content root so that it sits above the whole screen.
                MainActivity.changeView.show((ViewGroup) getActivity().findViewById(android.R.id.content));
                MainActivity.showHuanGouReward();//选好目标
            }
        });
    }

    public static void updateFourState(int isStart) {
        adapter.seTimeLock(isStart);
    }

    public static void updateStock(Integer[] stocks) {
        // The field is replaced along with the adapter's array, so later taps pass the same
        // numbers the grid shows.
        stockData = stocks;
        adapter.setStockData(stockData);
    }

    public static void updateUI() {
        adapter.notifyDataSetChanged();
    }

    public static void updateWareDate(){
        adapter.setWareData(MyApplication.mWareList4);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the ware list from MyApplication and then redraws the grid.
        updateWareDate();
        updateUI();
    }

}
