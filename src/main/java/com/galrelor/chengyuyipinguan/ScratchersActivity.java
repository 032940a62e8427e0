/*
 * Shows one scratch card. When scratching completes, it draws random winnings within the start–end
 * range from the "MONEY" extra, adds them to Constant.TempMoney, reports them through
 * ClientFunction.sendJsMessage and shows a bonus dialog. Closing that dialog raises the stored
 * TYPEPOS count and returns result 1001 with the card position to the list. The back button and
 * the back key only show a toast, so the screen is left through the dialog.
 */
package com.galrelor.chengyuyipinguan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

//刮刮乐展示页
public class ScratchersActivity extends FragmentActivity implements View.OnClickListener {
    private ScratchersView scratch_view;
    private TextView tv_money;
    private TextView tv_bonus;
    private RelativeLayout rl_back;
    private RelativeLayout rl_help;
    private GridView gridView;
    private int position;
    private String money;
    private float bonus;
    DecimalFormat df;
    private double[] fbonus1 = {1.00, 0.80, 0.50};
    private double[] fbonus = {0.02, 0.08, 0.05};
    private List<Integer> urlpos = new ArrayList<>();

    private boolean mHasShowDownloadActive = false;
    private boolean isOne = true;//是第一次进入
    private int typePos;//卡片详情页面观看的次数
    private FrameLayout mExpressContainer;
    private TTNativeExpressAd mTTAd;
    private TTRewardVideoAd mttRewardVideoAd;
    private TTAdNative mTTAdNative;
    private String guaStart = "";
    private String guaEnd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratchers);
        df = new DecimalFormat("#0.00");
        isOne = (boolean) SPUtil.get(this, "ISONE", true);
        // Read here and raised after each bonus dialog; ScratchListActivity reads the same key to
        // decide when to require a video.
        typePos = (int) SPUtil.get(this,"TYPEPOS",0);
        getData();
        initView();
        initData();
    }
    private void getData(){
        position = getIntent().getIntExtra("POSITION",1);
        String extraData = getIntent().getStringExtra("MONEY") ;
        // The format matches the caller's: card amount, range start, range end.
        // ScratchListActivity always sends three fields; the 0.1 to 0.5 fallback is used only for
        // shorter strings.
        String[] moneyArr = extraData.split(",");
        if (moneyArr.length>=3){
            money = moneyArr[0];
            guaStart = moneyArr[1];
            guaEnd = moneyArr[2];
        }else{
            money = "0";
            guaStart = "0.1";
            guaEnd = "0.5";
        }
    }

    private void initData() {
        // On the first visit the headline is a fixed 2 yuan, and clearing "ISONE" also stops the
        // list screen's intro dialog.
        if (isOne){
            tv_bonus.setText("奖¥2元");
            SPUtil.put(this, "ISONE", false);
        }else {
            // money is the card's integer amount from the adapter. Example: "12" shows "奖¥12.00元".
            float mz = Float.valueOf(money);
            tv_bonus.setText("奖¥" + df.format(mz) + "元");
        }
        tv_money.setText(Constant.TempMoney + "元");

        // The start is 0 to 80. Each step adds 5 and wraps by subtracting 81, so the values stay
        // in 1 to 81, and because 5 shares no factor with 81 the nine values are distinct.
        // Example: start 78 gives 2, 7, 12 and so on.
        int index = new Random().nextInt(81);
        for (int i = 0; i < 9; i++) {
            index = index + 5;
            if (index > 81) {
                index = index - 81;
            }
            urlpos.add(index);
        }

        ScratchGridviewAdapter adapter = new ScratchGridviewAdapter(this, urlpos);
        gridView.setAdapter(adapter);
    }

    private void initView() {
        scratch_view = findViewById(R.id.scratch_view);
        gridView = findViewById(R.id.gridView);
        rl_back = findViewById(R.id.rl_back);
        rl_help = findViewById(R.id.rl_help);
        tv_money = findViewById(R.id.tv_money);
        tv_bonus = findViewById(R.id.tv_bonus);
        mExpressContainer = findViewById(R.id.express_container);
        rl_help.setVisibility(View.VISIBLE);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        rl_help.setOnClickListener(this);
        scratch_view.setOnScratchListener(new ScratchersView.OnScratchListener() {
            @Override
            public void onScratch() {

            }
        });
        scratch_view.setOnCompleteListener(new ScratchersView.OnCompleteListener() {
            @Override
            public void complete() {
                scratch_view.setVisibility(View.GONE);
                // Example with range 0.01 to 0.05: 1 + floor(r × 4) gives 1 to 4 cents, so the
                // winnings are 0.01 to 0.04 and never reach the range end.
                double tempMoney = Double.valueOf(Constant.TempMoney);
                double tempW = Double.valueOf(guaStart) ;
                double tempD = Double.valueOf(guaEnd);
                double newData = tempW * 100 + Math.floor(Math.random() * (tempD - tempW) * 100);
                double tempData = newData / 100;
                // new BigDecimal(double) keeps the exact binary value, so rounding to two places
                // HALF_UP removes float noise such as 0.030000000000000002.
                BigDecimal b = new BigDecimal(tempData);
                double balance = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                BigDecimal d = new BigDecimal(tempMoney + balance);
                double money = d.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tv_money.setText(money + "元");
                // Stored with two decimals so the list screen and later parses see values like
                // "3.54".
                Constant.TempMoney = String.format("%.2f", money);
                ClientFunction.sendJsMessage("AddCrash", String.format("%.2f", balance));

                DialogFragmentBonus bonusDialog = DialogFragmentBonus.newInstance(balance + "");
                bonusDialog.setCloseActivityListener(new DialogFragmentBonus.CloseActivityListener() {
                    @Override
                    public void CloseActivityListener() {
                        // Both branches close the screen. The count is still raised afterwards,
                        // because finish() does not stop this method, so it records the finished
                        // card.
                        if (typePos>=2){
                            closeActivity();
                        }else{
                            closeActivity();
                        }
                        typePos++;
                        SPUtil.put(ScratchersActivity.this, "TYPEPOS", typePos);
                    }
                });
                bonusDialog.show(getSupportFragmentManager(), "bonus");
            }
        });
    }

    /**
     * Result code 1001 with the position is what ScratchListActivity checks to remove this card.
     */
    private void closeActivity() {
        Intent intent = new Intent();
        intent.putExtra("POSITION", position);
        setResult(1001, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button only warns; leaving goes through the bonus dialog.
            case R.id.rl_back:
                Toast.makeText(ScratchersActivity.this, "还有卡片没有刮完", Toast.LENGTH_LONG).show();
                break;
            case R.id.rl_help:
                DialogFragmentHelp helpDialog = DialogFragmentHelp.newInstance(money);
                helpDialog.show(getSupportFragmentManager(), "help");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so the default back handling doesn't run and the back
        // key only shows the toast.
        if (keyCode == event.KEYCODE_BACK) {
            Toast.makeText(ScratchersActivity.this, "还有卡片没有刮完", Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
