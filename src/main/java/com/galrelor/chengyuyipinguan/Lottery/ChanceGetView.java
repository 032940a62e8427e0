/*
 * A see-through modal dialog that offers a reward video in exchange for a draw chance, or lets the
 * user decline. Every path goes through onClick. Declining, closing and the back key post the same
 * message to LotteryActivity's static handler and then dismiss. The video path dismisses without
 * posting anything. The constructor does all the inflation and listener wiring, so showWindow only
 * has to show the dialog.
 */
package com.galrelor.chengyuyipinguan.Lottery;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.MainActivity;
import com.galrelor.chengyuyipinguan.R;

/**
 * Dialog whose lijitiyan button requests reward video "8", while bulexiexie, close_iv and back post
 * message 802 to LotteryActivity.mHandler.
 */
public class ChanceGetView extends Dialog implements View.OnClickListener {

    Context mContext;

    /**
     * This field is static, so each new instance replaces the shared reference, but each
     * instance's listeners stay bound to the views it inflated itself.
     */
    static View contentView;
    static ViewGroup viewGroup;
    private TextView txtNoThanks;
    private ImageView closeBtn,tiyanBtn;

    public ChanceGetView(Context context) {
        super(context);
        mContext = context;
        contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.view_tequan, null, false);
        this.setContentView(contentView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps never dismiss it; the back key does what close_iv does.
        this.setCanceledOnTouchOutside(false);
        tiyanBtn = contentView.findViewById(R.id.lijitiyan);
        txtNoThanks = contentView.findViewById(R.id.bulexiexie);
        closeBtn = contentView.findViewById(R.id.close_iv);
        RelativeLayout rlayout = contentView.findViewById(R.id.viewtequan);
        // Swallow clicks on the dialog body
        rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tiyanBtn.setOnClickListener(this);
        txtNoThanks.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    public void showWindow(final ViewGroup viewGroup) {
        show();
    }

    public void closeWindow() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lijitiyan:
                // The video request is made before dismissal, and this path posts no message to
                // LotteryActivity.mHandler.
                clickVideo();
                closeWindow();
                break;
            case R.id.bulexiexie:
            case R.id.close_iv:
                // Because mHandler is static, the message needs no reference to a LotteryActivity
                // instance; it is sent before the dialog is dismissed.
                Message message =  new Message();
                message.what = 802;
                LotteryActivity.mHandler.sendMessage(message);
                closeWindow();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Dialog's default cancel does not run; back behaves exactly
        // like tapping close_iv.
        onClick(closeBtn);
    }

    private void clickVideo() {
        MainActivity.showLotteryRewardVideo("8");
    }
}
