/*
 * Builds a share popup that lists every installed activity accepting a generic send intent and
 * sends a bundled image to the one the user taps. The constructor inflates share_dialog and
 * inserts the share drawable into the device image store. It then fills the GridView from
 * ShareUtil's list. changeGridView must run after mAppinfoList is set, because the grid's width
 * and column count come from its size. A tap records a click event and writes share preferences
 * through SPUtil before launching the target. The close label, or a touch outside, dismisses the
 * window.
 */
package com.galrelor.chengyuyipinguan.Share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.Constant;
import com.galrelor.chengyuyipinguan.InviteShare;
import com.galrelor.chengyuyipinguan.R;
import com.galrelor.chengyuyipinguan.SPUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SharePopupWindow extends PopupWindow {

    private View mMenuView;
    private GridView mGridView;
    private TextView mTextViewClose;
    private AppInfoAdapter mAdapter;
    private Intent shareIntent;
    private List<AppInfo> mAppinfoList;
    private static final int APP_SIZE =8;
    private List<GridView> mGridViewList;
    public SharePopupWindow(
            final Context context, String text) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.share_dialog, null);
        mGridView = (GridView) mMenuView.findViewById(R.id.sharePopupWindow_gridView);
        mTextViewClose = (TextView) mMenuView.findViewById(R.id.sharePopupWindow_close);
        // The image is inserted into the media store once per popup construction, and its content
        // URI is kept as shareIntent's EXTRA_STREAM so every tap reuses it.
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        Bitmap bmpDrawable = BitmapFactory.decodeResource(context.getResources(),R.drawable.share);
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bmpDrawable, null,null)));
        // This list fixes both the grid's contents and its geometry, and grid positions index
        // straight into it.
        mAppinfoList = ShareUtil.getShareAppList(context, shareIntent);
        mAdapter = new AppInfoAdapter(context, mAppinfoList);
        mGridView.setAdapter(mAdapter);
        changeGridView(context);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches mAppinfoList because the adapter was built from this same list.
                AppInfo appInfo = mAppinfoList.get(position);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // An explicit component sends the intent directly to the tapped activity, so no
                // system chooser appears.
                intent.setComponent(new ComponentName(appInfo.getPkgName(),appInfo.getLaunchClassName()));
                intent.setType("image/*");
                // The stream extra is copied from shareIntent rather than inserting a new image on
                // each tap.
                intent.putExtra(android.content.Intent.EXTRA_STREAM, (Uri) shareIntent.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
                // Before launching, the share is flagged in Constant and its time stored as
                // yyyy-MM-dd HH:mm:ss, with fixed strings for SHARETIME1 and SHARENUM, so code
                // reading these keys sees a fresh share.
                Constant.isShare = true;
                InviteShare.DayTJ(context, "shareClick");
                SimpleDateFormat SD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SPUtil.put(context, "SHAREDATE", SD.format(new Date(System.currentTimeMillis())));
                SPUtil.put(context, "SHARETIME1", "5");
                SPUtil.put(context, "SHARENUM", "1");
                context.startActivity(intent);
            }
        });

        mTextViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setContentView(mMenuView);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together with a non-null transparent background let
        // outside touches dismiss the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.circleDialog);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
       this.setBackgroundDrawable(dw);

    }
    /** 根据gridview中图标的数量动态改变gridview的宽度，列数为图标数量的一半（向上取整）*/
    private void changeGridView(Context mContext) {
        int columnWidth = dip2px(mContext, 100); // 图标的宽度
        int horizontalSpacing = dip2px(mContext, 1);
        // The column count is half the app count rounded up: with 5 apps, (5+1)/2 = 3 columns, so
        // the width is 3 × (100dp + 1dp) in pixels and the items fill two rows; with 0 apps the
        // width and columns are 0.
        int gridviewWidth = (columnWidth + horizontalSpacing) * ((mAppinfoList.size()+1)/2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth(columnWidth);
        mGridView.setHorizontalSpacing(horizontalSpacing);
        // NO_STRETCH keeps each column at exactly columnWidth, so the computed total width matches
        // the content.
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setNumColumns((mAppinfoList.size()+1)/2);
    }
    /**
     * Converts dp to pixels by display density, rounding to nearest: 1dp at density 1.5 gives 1.5
     * + 0.5 = 2.0, cast to 2.
     */
    public static int dip2px(Context ctx, float dip) {
        float scale=ctx.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
    /**
     * Returns a file URI for the file named image in app-private storage, and writes the share
     * drawable there as JPEG at quality 100 only when that file does not yet exist.
     */
    private Uri saveImage(Context context){
        File file = new File(context.getFilesDir().getAbsolutePath()+"/image");
        if(file.exists()){
            return Uri.fromFile(file);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share);
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput("image", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally{
            if(fos != null){
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Uri.fromFile(file);
    }

}
