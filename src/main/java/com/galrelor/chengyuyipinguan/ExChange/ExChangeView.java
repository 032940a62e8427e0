/*
 * Builds an exchange panel, not an Android View, inflated from dialog_exchange. It shows an item
 * picture, the user's balance in MyApplication.allTimes against the item's cost, and a stock bar.
 * setContent fills the panel and chooses between an exchange button, which opens ExChangeActivity,
 * and a watch-video button. show adds the panel to a container and the static onDismiss removes
 * it. Its Handler, registered with MyApplication, takes code 274 from the order form and, on
 * success, deducts the cost and one unit of stock.
 */
package com.galrelor.chengyuyipinguan.ExChange;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galrelor.chengyuyipinguan.MainActivity;
import com.galrelor.chengyuyipinguan.MyApplication;
import com.galrelor.chengyuyipinguan.R;
import com.galrelor.chengyuyipinguan.SPUtil;

public class ExChangeView {
    RelativeLayout clickLay;
    ImageView closeIv, picIv;
    TextView stockTv, allStockTv,explainTv, seeVideoTv, exchangeTv;
    ProgressBar mProgressbar;
    FrameLayout bigGoldAd;

    Context mContext;
    int mStock, mCount;
    String mPicStr;
    private Handler handler;

    public ExChangeView(Context context) {
        this.mContext = context;
        // new Handler() uses the looper of the constructing thread and throws on a thread without
        // one; built on the main thread, handleMessage can update the views directly.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==274){
                    Toast.makeText(mContext,"handler",Toast.LENGTH_SHORT).show();
                    boolean state=msg.getData().getBoolean("state");
                    // Only state true changes anything. Example: balance 30, cost 20 and stock 5
                    // become balance 10, saved under "all_time", with the watch-video button shown
                    // since 10 < 20, and stock 4 on the bar and label.
                    if(state){
                        //兑换成功
                        MyApplication.allTimes-=mCount;
                        SPUtil.put(mContext, "all_time", MyApplication.allTimes);
                        stockTv.setText(""+MyApplication.allTimes);
                        if(MyApplication.allTimes >= mCount){
                            seeVideoTv.setVisibility(View.INVISIBLE);
                            exchangeTv.setVisibility(View.VISIBLE);
                        }else{
                            seeVideoTv.setVisibility(View.VISIBLE);
                            exchangeTv.setVisibility(View.INVISIBLE);
                        }
                        mStock-=1;
                        mProgressbar.setProgress(mStock);
                        explainTv.setText("库存剩余"+mStock+"件");
                    }
                }
            }
        };
        MyApplication.instance.setHandler(handler);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_exchange, null, false);
        clickLay = contentView.findViewById(R.id.lanjie_lay);
        closeIv = contentView.findViewById(R.id.close_view_iv);

        picIv = contentView.findViewById(R.id.img_icon);
        stockTv = contentView.findViewById(R.id.stock_tv);
        allStockTv = contentView.findViewById(R.id.all_stock_tv);
        mProgressbar = contentView.findViewById(R.id.progress_bar_h);
        explainTv = contentView.findViewById(R.id.tv_kucun);
        seeVideoTv = contentView.findViewById(R.id.goto_seev_tv);
        exchangeTv = contentView.findViewById(R.id.goto_exchange_tv);
        bigGoldAd = contentView.findViewById(R.id.fl_ad);

        bigGoldAd.removeAllViews();

        // Consumes the Back key, press and release, for key events that reach contentView, so the
        // close icon is the panel's way out.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        // An empty click listener makes the layer clickable, so taps on it are consumed instead of
        // reaching views underneath.
        clickLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
        // Passes the picture URL to the order form. The balance is deducted only later, when the
        // form reports success through the handler.
        exchangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExChangeActivity.class);
                intent.putExtra("picUrl", mPicStr);
                mContext.startActivity(intent);
            }
        });
        seeVideoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showHuanGouReward();
            }
        });
    }

    /**
     * share is the item's cost in allTimes units, allStock the bar's maximum and stock the
     * remaining count. Example: with balance 12 and share 20, the watch-video button shows,
     * followed by "/20）" after the balance.
     */
    public void setContent(String picStr, int share, int allStock, int stock) {
        mCount = share;
        mPicStr = picStr;
        mStock = stock;
        if (MyApplication.allTimes >= mCount) {
            seeVideoTv.setVisibility(View.INVISIBLE);
            exchangeTv.setVisibility(View.VISIBLE);
        } else {
            seeVideoTv.setVisibility(View.VISIBLE);
            exchangeTv.setVisibility(View.INVISIBLE);
        }
        Glide.with(mContext).load(picStr).into(picIv);
        stockTv.setText(""+MyApplication.allTimes);
        allStockTv.setText("/" + mCount + "）");
        mProgressbar.setMax(allStock);
        mProgressbar.setProgress(stock);
        explainTv.setText("库存剩余"+mStock+"件");
    }


    /**
     * Refreshes only the balance text and the button choice against the cost from the last
     * setContent; the picture and stock are left untouched.
     */
    public void setStock() {
        if(MyApplication.allTimes >= mCount){
            seeVideoTv.setVisibility(View.INVISIBLE);
            exchangeTv.setVisibility(View.VISIBLE);
        }else{
            seeVideoTv.setVisibility(View.VISIBLE);
            exchangeTv.setVisibility(View.INVISIBLE);
        }
        stockTv.setText(""+MyApplication.allTimes);
    }

    /**
     * Call onDismiss before showing again, since addView throws if contentView already has a
     * parent.
     */
    public void show(ViewGroup viewGroup){
        this.viewGroup=viewGroup;
        shownView=contentView;
        viewGroup.addView(contentView);
    }

    /**
     * shownView and viewGroup are static, so onDismiss removes whichever view was last shown, from
     * wherever it was added, and lets both go.
     */
    View contentView;
    static View shownView;
    static ViewGroup viewGroup;
    public static void onDismiss(){
        if(viewGroup!=null){
            viewGroup.removeView(shownView);
        }
        shownView=null;
        viewGroup=null;
    }
}
