package com.galrelor.chengyuyipinguan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

//刮刮卡九宫格：每格显示一张图（图序号1~81）
public class ScratchGridviewAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> data;

    public ScratchGridviewAdapter(Context context, List<Integer> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflate when no recycled view is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_scratch_grid_item, parent, false);
        }
        TextView tv_num = convertView.findViewById(R.id.tv_num);
        // String.valueOf is needed because setText(int) would treat the number as a resource id.
        tv_num.setText(String.valueOf(data.get(position)));
        return convertView;
    }
}
