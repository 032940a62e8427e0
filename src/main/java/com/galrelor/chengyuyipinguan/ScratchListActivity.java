/*
 * Lists 32 scratch-card images and sends a tapped card to ScratchersActivity, sometimes only after
 * a rewarded video has played. onCreate reads two stored flags, binds the views and parses the
 * "MONEY" extra, whose first comma field becomes the shown balance in Constant.TempMoney. It also
 * starts a background thread that posts message 1001 to mHandler every four seconds to rotate a
 * TextSwitcher through four fixed lines. A tap stores pos and mon, then opens the card either at
 * once or after the video ends. The child returns result code 1001 with the card position, and
 * that card is then removed from urls and the list.
 */
package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zalrania.stat.LBStat;
import com.zalrania.stat.utils.HttpUtils;
import com.zalrania.stat.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScratchListActivity extends Activity {

    private RecyclerView recycler_view;
    private ScratchRcvAdapter adapter;
    private TextSwitcher text_switcher;
    private RelativeLayout rl_back;
    private TextView tv_money;//金额
    private String money;
    private float bonus;
    private List<String> urls = new ArrayList<>();
    DecimalFormat df;
    private int index = 0;
    private int pos;
    private int mon;
    /**
     * The default is replaced in onCreate by the stored "ISONE" value, which ScratchersActivity
     * sets to false on its first visit, so the intro dialog keeps appearing until one card has
     * been opened.
     */
    private boolean isOne = true;//第一次进入时弹出说明框
    private String[] txts;
    private boolean isSecond = true;
    /**
     * Set only on the OpenGDT "4" path, just before MainActivity.showMAHAYORewardAd; being static
     * and package-visible, it keeps a reference to this activity beyond the tap.
     */
    static ScratchListActivity rewardTarget;//等待selroren视频播完后打开卡片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_acratch_list);
        df = new DecimalFormat("#0.00");
        isOne = (boolean) SPUtil.get(this, "ISONE", true);
        isSecond = (boolean) SPUtil.get(this,Constant.isSecond,true);
        initView();
        initData();
        if (isOne) {
            showDialog();
        }
        DayTJ("guagualeClick");
        // With OpenGDT "4", taps use MainActivity's ad instead, so the local reward video is not
        // preloaded and ttRewardVideoAd stays null.
        if (!Constant.OpenGDT.equals("4")) {
            loadRewardAd(Constant.GUAGUAVIDEOID);
        }
    }

    private void showSecondDialog() {
        Log.d("xxxxxxx ", "showSecondDialog");

    }

    /**
     * Hands the download URL to whatever app resolves ACTION_VIEW for it.
     */
    private void downApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url="https://download.example/zjjz_apk/zsjz_2702.apk";
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void showDialog() {
        Log.d("xxxxxxx ","showDialog");
        DialogFragmentFirst firstDialog = new DialogFragmentFirst(this);
        firstDialog.setCloseActivityListener(new DialogFragmentFirst.CloseActivityListener() {
            @Override
            public void CloseActivityListener() {
            }
        });
        firstDialog.show();
    }

    private void initData() {
        // Kept in a field because skipActivity splits it again to forward the second and third
        // fields. The intent must carry this extra, since split is called on it directly. Example:
        // "3.50,0.01,0.05" shows "3.50元"; fewer than three fields shows "0".
        ExtraData = getIntent().getStringExtra("MONEY");
        String[] moneyArr = ExtraData.split(",");
        if (moneyArr.length >= 3) {
            money = moneyArr[0];
        } else {
            money = "0";
        }

        // Constant.TempMoney is the balance shared with ScratchersActivity, which adds winnings to
        // it; onResume shows it again and the tap handler parses it with Double.valueOf, so it
        // must stay numeric.
        Constant.TempMoney = money;
        tv_money.setText(money + "元");
        text_switcher.setInAnimation(this, R.anim.tt_dislike_animation_show);
        text_switcher.setOutAnimation(this, R.anim.tt_dislike_animation_dismiss);
        txts = new String[]{"130****0001刮中0.6元", "150****0002刮中0.15元", "186****0003刮中0.05元", "186****0004刮中0.25元"};

        text_switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(ScratchListActivity.this);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(22);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                        .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                        .WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(layoutParams);
                return textView;
            }
        });
        // mHandler resets index to 0 in the same step that raises it to txts.length, so this loop
        // normally runs until the activity is destroyed. Posting through the handler keeps every
        // TextSwitcher update on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // the winner lines roll until the screen is gone
                while (index < txts.length && !isDestroyed()) {
                    synchronized (this) {
                        SystemClock.sleep(4000);
                        mHandler.sendEmptyMessage(1001);
                    }
                }
            }
        };
        thread.start();

        // URLs numbered 1 to 32. Each URL is also the adapter's key for that card's amount, so
        // removing a card doesn't shift its amount onto the next row.
        for (int i = 0; i < 32; i++) {
            urls.add("https://config.example/yzs/scratch/" + (i + 1) + ".jpg");
        }

        adapter = new ScratchRcvAdapter(this, urls);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new ScratchRcvAdapter.onItemClickListener() {
            @Override
            public void onClick(int position, int money) {
                pos = position;
                mon = money;
                // TYPEPOS is raised by ScratchersActivity each time a bonus dialog closes.
                // Example: after two finished cards, or with a balance of "10.00", the next tap
                // goes through the reward video.
                int typePos = (int) SPUtil.get(ScratchListActivity.this, "TYPEPOS", 0);//卡片详情页面观看的次数
                double tempBalance = Double.valueOf(Constant.TempMoney);//余额满足则额外观看广告
                if (typePos >= 2 || tempBalance >= 10) {
                    LBStat.collect("视频", "成语刮刮卡视频点击");
                    DayTJ("guagualevideo");
                    if (Constant.OpenGDT.equals("4")) {
                        rewardTarget = ScratchListActivity.this;
                        MainActivity.showMAHAYORewardAd();
                    } else {
                        showRewardAd();
                    }
                } else {
                    skipActivity();
                }
                LBStat.collect("点击", "成语刮刮乐点击");
            }
        });
    }

    /**
     * Reports each event twice: to Umeng under a name prefixed with the UMENG_CHANNEL metadata,
     * and as a GET to the tracking endpoint carrying the raw event and the URL-encoded name from
     * ClientFunction.GetEventName2. The reply is only parsed and then dropped, and failures are
     * ignored.
     */
    public void DayTJ(String event) {
        MobclickAgent.onEvent(this, Utils.getMetaData(getApplicationContext(), "UMENG_CHANNEL") + event);
        String name = ClientFunction.GetEventName2(event);
        String url = "https://api.example/open/app/maidian.do?pagename=" + Constant.packet + "&code=" + Constant.USER_ID + "&from=" + Utils.getMetaData(getApplicationContext(),"UMENG_CHANNEL") + "-" + Constant.DABAO;
        HttpUtils.getString(url + "&event1=" + event + "&event2=" + Utils.urlEncode(name), new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    // json解析失败
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Created on the main thread during construction, so it binds to the main looper and can touch
     * the switcher.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                index++;
                // The counter rises before it is used, so the first tick shows the second line.
                // Example: index 3 becomes 4, 4 % 4 shows txts[0], then index is reset to 0.
                text_switcher.setText(txts[index % txts.length]);
                if (index == txts.length) {
                    //到末尾时重置到0
                    index = 0;
                }
            }
        }
    };



    private TTRewardVideoAd ttRewardVideoAd;

    /**
     * If the ad hasn't loaded or failed to load, only a toast appears and the card is not opened.
     */
    private void showRewardAd() {
        if (ttRewardVideoAd != null) {
            ttRewardVideoAd.showRewardVideoAd(ScratchListActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "视频打卡场景");
        } else {
            PreToast.show(ScratchListActivity.this, "广告加载不成功");
        }
    }

    public String rewardStr = "guagualevideo";
    /**
     * Set by onVideoComplete and cleared in onAdClose, so the card opens only when the video
     * played to its end; a skip or early close leaves it false.
     */
    private boolean isReward = false;
    //激励视频广告
    private void loadRewardAd(String codeId) {
        // Called from onCreate and again after every close, so ttRewardVideoAd is replaced with a
        // fresh ad after each showing.
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        TTAdNative mTTAdNative = ttAdManager.createAdNative(getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920) //根据广告平台选择的尺寸，传入同比例尺寸
                .setRewardName("提示") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.HORIZONTAL) //设置期望视频播放的方向
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error ttRewardVideoAd keeps its previous value, which is null on the first
                // load, so the next tap only gets the toast.
                Log.e(TAG2, "onError: " + message + ", code:" + code);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ttRewardVideoAd = ad;
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        DayTJ(rewardStr+"start");
                        Log.d(TAG2, "onAdShow: " + "视频显示");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG2, "onAdVideoBarClick: " + "视频点击");
                    }

                    @Override
                    public void onAdClose() {
                        //视频关闭
                        Log.d(TAG2, "onAdClose: " + "视频关闭");
                        // skipActivity uses the pos and mon stored at tap time, which is why the
                        // tap handler saves them before showing the video.
                        if (isReward) {
                            // 跳转页面
                            skipActivity();
                            DayTJ(rewardStr+"end");
                            isReward = false;
                        }
                        loadRewardAd(Constant.GUAGUAVIDEOID);
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG2, "onVideoComplete: " + "视频播放完成回调");
                        isReward = true;
                    }


                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        //奖励的验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                        Log.d(TAG2, "onRewardVerify: " + "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG2, "onSkippedVideo: ");
                    }
                });
                //视频下载监听
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Tracks whether an active download has been seen; it is reset whenever
                        // the download goes idle.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }

            @Override
            public void onRewardVideoCached() {

            }
        });

    }

    private boolean mHasShowDownloadActive = false;
    private String TAG2 = "Video";

    /**
     * Passes the card position and the tapped amount as the new first MONEY field, forwarding the
     * range from ExtraData. Example: ExtraData "3.50,0.01,0.05" with mon 12 sends "12,0.01,0.05";
     * with fewer fields the range becomes 0.01 to 0.05.
     */
    void skipActivity() {
        Intent intent = new Intent(this, ScratchersActivity.class);
        intent.putExtra("POSITION", pos);
        String[] moneyArr = ExtraData.split(",");
        if (moneyArr.length >= 3) {
            intent.putExtra("MONEY", mon + "," + moneyArr[1] + "," + moneyArr[2]);
        } else {
            intent.putExtra("MONEY", mon + "," + "0.01" + "," + "0.05");
        }
        startActivityForResult(intent, 1001);
    }

    private void initView() {
        recycler_view = findViewById(R.id.recycler_view);
        text_switcher = findViewById(R.id.text_switcher);
        rl_back = findViewById(R.id.rl_back);
        tv_money = findViewById(R.id.tv_money);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just finishes this screen; the balance already lives in Constant.TempMoney.
                finish();
            }
        });
    }

    private String ExtraData;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, and ScratchersActivity.closeActivity is what sets 1001
        // together with a data intent holding "POSITION".
        if (resultCode == 1001) {
            pos = data.getIntExtra("POSITION", 0);
            removeList(pos);
        }
    }

    /**
     * pos is the row index captured when the card was tapped. Rebinding the rows after it lets
     * their click listeners capture the shifted positions, while their amounts stay the same
     * because they are keyed by URL.
     */
    private void removeList(int pos) {
        urls.remove(pos);
        adapter.notifyItemRemoved(pos);
        adapter.notifyItemRangeChanged(pos,urls.size());
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Shows the balance again after returning from a card, which may have added winnings to
        // Constant.TempMoney.
        tv_money.setText(Constant.TempMoney + "元");
    }
}
