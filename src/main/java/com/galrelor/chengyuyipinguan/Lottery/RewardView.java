/*
 * Shows the outcome of one lottery draw and applies its reward. showWindow takes a zero-based
 * result index and does one of three things: it adds tenths to a fragment counter kept in SPUtil
 * under Constant.framgrament, grants energy through MainActivity.AddEnery, or does nothing. It
 * then writes matching text. A banner is requested into fl_banner at construction and again after
 * each close; on show, whatever MainActivity.getAdView returns is inserted there. Closing posts
 * 804 to LotteryActivity.mHandler.
 */
package com.galrelor.chengyuyipinguan.Lottery;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.Constant;
import com.galrelor.chengyuyipinguan.MainActivity;
import com.galrelor.chengyuyipinguan.R;
import com.galrelor.chengyuyipinguan.SPUtil;

import java.text.DecimalFormat;

public class RewardView extends Dialog implements View.OnClickListener {

    Context mContext;

    static View contentView;
    static ViewGroup viewGroup;
    /**
     * bannerBg starts invisible and becomes visible only when an ad view is inserted on show.
     */
    private ImageView closeBtn,bannerBg;
    private FrameLayout red;
    private TextView txtLottery;

    public RewardView(Context context) {
        super(context);
        mContext = context;
        contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.view_description, null, false);
        this.setContentView(contentView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCanceledOnTouchOutside(false);
        txtLottery = contentView.findViewById(R.id.txtgetLottery);
        RelativeLayout rlayout = contentView.findViewById(R.id.descript);
        // Swallow clicks on the dialog body
        rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        closeBtn = contentView.findViewById(R.id.close_iv);
        closeBtn.setOnClickListener(this);
        bannerBg = contentView.findViewById(R.id.goto_money);
        bannerBg.setVisibility(View.INVISIBLE);
        red =  contentView.findViewById(R.id.fl_banner);
        MainActivity.loadRewardBanner(red);
    }

    public void showWindow(final ViewGroup viewGroup,int choujiangResult) {
        show();
        if (MainActivity.getAdView() != null) {
            // A View can have only one parent, and addView throws if the child already has one.
            // Clearing red first lets the same ad view be added again on a later show.
            red.removeAllViews();
            red.addView(MainActivity.getAdView());
            bannerBg.setVisibility(View.VISIBLE);
        }
        // Fragments are stored in tenths
        if ((choujiangResult+1) == 1) {
            // Index 0 adds 20 tenths. For example, a stored 35 becomes 55, which is saved and
            // shown as "5.5". The stored value must be an Integer for the cast to succeed.
            int p30fragment = (int) SPUtil.get(mContext,Constant.framgrament,0) + 20;
            double tempp30fragment = Double.valueOf(p30fragment)/10;
            DecimalFormat df = new DecimalFormat("0.0");
            SPUtil.put(mContext,Constant.framgrament,p30fragment);
            txtLottery.setText("恭喜抽到2个华为mate30PRO5G手机碎片!当前累积获得"+ df .format(tempp30fragment) + "个,集满10个即可兑换手机");
        } else if ((choujiangResult+1) ==2) {
            // Index 1 adds 10 tenths, index 2 adds 5, and indices 3 and 7 add 1 each; each branch
            // saves the new total before or after formatting it.
            int p30fragment = (int) SPUtil.get(mContext,Constant.framgrament,0) + 10;
            SPUtil.put(mContext,Constant.framgrament,p30fragment);
            double tempp30fragment = Double.valueOf(p30fragment)/10;
            DecimalFormat df = new DecimalFormat("0.0");
            txtLottery.setText("恭喜抽到1个华为mate30PRO5G手机碎片!当前累积获得"+ df .format(tempp30fragment) + "个,集满10个即可兑换手机");
        }else if ((choujiangResult+1) ==3) {
            int p30fragment = (int) SPUtil.get(mContext,Constant.framgrament,0) + 5;
            SPUtil.put(mContext,Constant.framgrament,p30fragment);
            double tempp30fragment = Double.valueOf(p30fragment)/10;
            DecimalFormat df = new DecimalFormat("0.0");
            txtLottery.setText("恭喜抽到0.5个华为mate30PRO5G手机碎片!当前累积获得"+ df .format(tempp30fragment) + "个,集满10个即可兑换手机");
        }else if ((choujiangResult+1) ==4) {
            int p30fragment = (int) SPUtil.get(mContext,Constant.framgrament,0) + 1;
            SPUtil.put(mContext,Constant.framgrament,p30fragment);
            double tempp30fragment = Double.valueOf(p30fragment)/10;
            DecimalFormat df = new DecimalFormat("0.0");
            txtLottery.setText("恭喜抽到0.1个华为mate30PRO5G手机碎片!当前累积获得"+ df .format(tempp30fragment) + "个,集满10个即可兑换手机");
        }else if ((choujiangResult+1) ==8) {
            // Index 7 repeats index 3's +1. Each branch tests a distinct value, so the order of
            // the else-if chain does not change the result.
            int p30fragment = (int) SPUtil.get(mContext,Constant.framgrament,0) + 1;
            double tempp30fragment = Double.valueOf(p30fragment)/10;
            DecimalFormat df = new DecimalFormat("0.0");
            SPUtil.put(mContext,Constant.framgrament,p30fragment);
            txtLottery.setText("恭喜抽到0.1个华为mate30PRO5G手机碎片!当前累积获得"+ df .format(tempp30fragment) + "个,集满10个即可兑换手机");
        }else if ((choujiangResult+1) ==5) {
            // Index 4 changes nothing. Any index outside 0 to 7 matches no branch and leaves the
            // previous text in place.
            txtLottery.setText("谢谢参与");
        }else if ((choujiangResult+1) ==6) {
            txtLottery.setText("恭喜获得2点体力值");
            // Energy amounts are passed to AddEnery as strings, and the fragment counter is left
            // unchanged.
            MainActivity.AddEnery("2");
        }else if ((choujiangResult+1) ==7) {
            txtLottery.setText("恭喜获得1点体力值");
            MainActivity.AddEnery("1");
        }
    }
    public void closeWindow() {
        dismiss();
        // The banner is reloaded into red after dismissal; the next showWindow inserts whatever
        // getAdView returns at that point.
        MainActivity.loadRewardBanner(red);
    }

    @Override
    public void onClick(View v) {
        // Only close_iv posts 804. onBackPressed is not overridden, so the back key uses Dialog's
        // default cancel and posts nothing.
        switch (v.getId()) {
            case R.id.close_iv:
                closeWindow();
                Message message = new Message();
                message.what = 804;
                LotteryActivity.mHandler.sendMessage(message);
                break;

        }
    }
}
