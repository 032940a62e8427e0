package com.galrelor.chengyuyipinguan.Share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.R;

import java.util.List;

/** The share popup's grid cells: each app's icon above its name. */
public class AppInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<AppInfo> mAppList;

    public AppInfoAdapter(Context context, List<AppInfo> appList) {
        mContext = context;
        mAppList = appList;
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they are not stable when the list changes.
        return position;
    }

    /**
     * Recycles convertView but looks up both child views on every call. A null icon or name leaves
     * that part of the cell empty.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.share_app_item, parent, false);
        }
        AppInfo appInfo = mAppList.get(position);
        ((ImageView) convertView.findViewById(R.id.share_app_icon)).setImageDrawable(appInfo.getAppIcon());
        ((TextView) convertView.findViewById(R.id.share_app_name)).setText(appInfo.getAppName());
        return convertView;
    }
}
