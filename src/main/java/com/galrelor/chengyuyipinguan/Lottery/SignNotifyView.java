/*
 * Shows sign-in progress toward fragment rewards, rereading the stored day count "CHOUJIANGSIGDAY"
 * each time the dialog is shown. Days 4, 7, 10, 12 and 14 are reward days: they switch the button
 * image and show the reward. Other days count down to the next reward day. The confirm button
 * dismisses and requests reward video "11", while close only dismisses.
 */
package com.galrelor.chengyuyipinguan.Lottery;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.MainActivity;
import com.galrelor.chengyuyipinguan.R;
import com.galrelor.chengyuyipinguan.SPUtil;

public class SignNotifyView extends Dialog implements View.OnClickListener {

    Context mContext;
    static View contentView;
    static ViewGroup viewGroup;
    private ImageView closeBtn,zhidaoBtn;
    private TextView txtsignRe,txtChoujiang;
    /**
     * Reloaded on every showWindow; the initial 0 matters only until the first show.
     */
    private int chouJSignDay = 0;

    public SignNotifyView(Context context) {
        super(context);
        mContext = context;
        contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.view_signnotify, null, false);
        this.setContentView(contentView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCanceledOnTouchOutside(false);
        zhidaoBtn = contentView.findViewById(R.id.zhidaole);
        txtChoujiang = contentView.findViewById(R.id.signreward);
        txtsignRe = contentView.findViewById(R.id.signtxt);
        closeBtn = contentView.findViewById(R.id.close_iv);
        RelativeLayout rlayout = contentView.findViewById(R.id.viewsignnotify);
        // Swallow clicks on the dialog body
        rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        zhidaoBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    public void showWindow(final ViewGroup viewGroup) {
        show();
        //获取抽奖天数
        chouJSignDay = (int) SPUtil.get(mContext,"CHOUJIANGSIGDAY",0);
        //根据天数显示按钮
        if (chouJSignDay == 4 || chouJSignDay == 7 || chouJSignDay ==10 || chouJSignDay == 12 || chouJSignDay == 14) {
            zhidaoBtn.setBackgroundResource(R.mipmap.linsuip);
            // Day 4 shows a reward of one fragment, and days 7, 10, 12 and 14 show 0.1.
            if (chouJSignDay == 4) {
                txtChoujiang.setText("获得P30手机碎片*1");
            } else {
                txtChoujiang.setText("获得P30手机碎片*0.1");
            }
        } else {
            zhidaoBtn.setBackgroundResource(R.mipmap.zhidaole);
            // Example: stored 5 gives 7 - 5, so "再签到2天" is shown. Values above 14 match no branch
            // and keep the previous text.
            if (chouJSignDay < 4)
                txtChoujiang.setText("再签到" + (4 - chouJSignDay) + "天可获得碎片");
            else if (chouJSignDay < 7)
                txtChoujiang.setText("再签到" + (7 - chouJSignDay) + "天可获得碎片");
            else if (chouJSignDay < 10)
                txtChoujiang.setText("再签到" + (10 - chouJSignDay) + "天可获得碎片");
            else if (chouJSignDay < 12)
                txtChoujiang.setText("再签到" + (12 - chouJSignDay) + "天可获得碎片");
            else if (chouJSignDay < 14)
                txtChoujiang.setText("再签到" + (14 - chouJSignDay) + "天可获得碎片");
        }
        //显示签到天数
        if (chouJSignDay > 1) {
            // The displayed count is one less than the stored value. A stored 5 shows "已签到4天",
            // while 0 or 1 shows the sign-in prompt instead.
            txtsignRe.setText("已签到" + (chouJSignDay - 1) + "天");
        } else {
            txtsignRe.setText("签到领取抽奖机会");
        }
    }

    public void closeWindow() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // onBackPressed is not overridden, so the back key falls to Dialog's default cancel and
        // requests no video.
        switch (v.getId()) {
            case R.id.zhidaole:
                closeWindow();
                // The dialog is dismissed first, then video "11" is requested. This happens on
                // every day: only the button image differs between reward days and other days, not
                // the action.
                MainActivity.showLotteryRewardVideo("11");
                break;
            case R.id.close_iv:
                closeWindow();
                break;
        }
    }
}
