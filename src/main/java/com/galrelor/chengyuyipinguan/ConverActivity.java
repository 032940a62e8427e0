/*
 * Runs the withdrawal screen. The MONEY intent extra supplies the balance and a base amount, and a
 * seven-tile sign-in streak is rebuilt from the SPUtil keys SIGNDAY and SIGNDATEINFO. Each day's
 * tile is signed by watching a reward video to the end. onCreate reads the stored state, getData
 * splits the extra, and initData formats the balance, preloads the ad and arms at most one tile.
 * The ad's close callback then advances and saves the streak. Tapping the withdraw image checks
 * the account text, a chosen option and a full seven-day streak, then sends a withdrawal request
 * and lowers the local balance at once.
 */
package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zalrania.stat.utils.HttpUtils;
import com.zalrania.stat.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverActivity extends Activity  implements View.OnClickListener {

    private ImageButton backIBtn;
    private ImageView tixianIv;
    private ImageView videoFriDay,videoMonDay,videoTuesDay,videoWenDay,videoThursDay,videoStaturDay,videoSunDay;
    private TextView txt_coin,textView1,textView2;
    private LinearLayout oneChoseLay,twoChoseLay;
    private EditText editText;
    /**
     * 0 until an amount option is tapped; 1 is the first option (minimum 20, once per new user)
     * and 2 is the second (minimum 50).
     */
    private int chose_type = 0;
    /**
     * Balance as a decimal string. initData formats it to two places, and it is lowered right
     * after a withdrawal request is sent.
     */
    private String money;
    private static Context mContext;
    /**
     * Saved under XINUSER, default true. Option 1 can be withdrawn only while it is true, and both
     * withdrawal paths clear it.
     */
    private boolean isXinUser=false;
    /**
     * Count of consecutive signed days, 0 to 7 in the flows here. Withdrawal needs it to be above
     * 6, and it decides which tile resetVideoBackgr arms.
     */
    private int signday=0;
    private int position;
    /**
     * Date of the last sign in yyyy-MM-dd form, read from SIGNDATEINFO; empty when the user has
     * never signed.
     */
    private String signdateInfo;
    /**
     * Set when the reward video plays to its end and consumed in onAdClose, so a video closed
     * early signs nothing.
     */
    private boolean isReward = false;
    /**
     * Prefix of the analytics events sent when the reward video shows and when it ends with a
     * reward.
     */
    private static String videoStr = "tixianvideo";
    /**
     * Base amount from the MONEY extra, as an integer string; the second label shows twice this
     * value.
     */
    private String tixian;
    /**
     * Two-decimal formatter for the balance shown after a successful request. It is built at the
     * end of onCreate and used only from request callbacks.
     */
    DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conver);
        mContext = this;
        // The defaults give a first run the new-user flag, no sign date and a zero streak.
        isXinUser = (boolean) SPUtil.get(ConverActivity.this, "XINUSER", true);
        signdateInfo = (String) SPUtil.get(this, "SIGNDATEINFO", "");
        signday = (int) SPUtil.get(this, "SIGNDAY", 0);
        editText = (EditText)findViewById(R.id.edit_wechat);
        backIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        tixianIv = (ImageView) findViewById(R.id.tix_iv);
        txt_coin = (TextView) findViewById(R.id.txt_coin);
        oneChoseLay = (LinearLayout) findViewById(R.id.chose_one_lay);
        twoChoseLay = (LinearLayout) findViewById(R.id.chose_two_lay);
        videoMonDay = (ImageView) findViewById(R.id.choose_videoday1);
        videoTuesDay = (ImageView) findViewById(R.id.choose_videoday2);
        videoWenDay = (ImageView) findViewById(R.id.choose_videoday3);
        videoThursDay = (ImageView) findViewById(R.id.choose_videoday4);
        videoFriDay = (ImageView) findViewById(R.id.choose_videoday5);
        videoStaturDay = (ImageView) findViewById(R.id.choose_videoday6);
        videoSunDay = (ImageView) findViewById(R.id.choose_videoday7);
        textView1 = (TextView) findViewById(R.id.tixianText1);
        textView2 = (TextView) findViewById(R.id.tixianText2);
        // Only these four views get a listener here. The day tiles get theirs from
        // resetVideoBackgr, one tile at a time.
        backIBtn.setOnClickListener(this);
        tixianIv.setOnClickListener(this);
        oneChoseLay.setOnClickListener(this);
        twoChoseLay.setOnClickListener(this);
        // getData must run first, because initData parses the money and tixian values that getData
        // sets.
        getData();
        initData();
        DayTJ("tixianClick");
        df = new DecimalFormat("#0.00");
    }

    // 打点统计
    public void DayTJ(String param) {
        // The event id is the UMENG_CHANNEL meta-data value followed by param, so "tixianClick" is
        // appended to the channel name.
        MobclickAgent.onEvent(this, Utils.getMetaData(getApplicationContext(), "UMENG_CHANNEL")+param);
        String event2 = ClientFunction.GetEventName2(param);
        // The same event goes to the stat endpoint, tagged with the package, user id and
        // channel-plus-DABAO. event2 is the URL-encoded name that ClientFunction maps param to.
        String baseurl = "https://stat-api.example/open/app/maidian.do?pagename=" + Constant.packet + "&code=" + Constant.USER_ID + "&from=" +Utils.getMetaData(getApplicationContext(), "UMENG_CHANNEL") + "-" + Constant.DABAO;
        String params = baseurl + "&event1=" + param + "&event2=" + Utils.urlEncode(event2);

        // Neither outcome changes anything on screen; a reply that is not JSON only prints a stack
        // trace.
        HttpUtils.getString(params, new HttpUtils.Callback<String>() {

            @Override
            public void onSucceed(String s) {
                JSONObject json = null;

                try {
                    json = new JSONObject(s);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }


    /**
     * Splits the MONEY extra "balance,base" into money and tixian, so "35.5,20" gives money "35.5"
     * and tixian "20". A value without a comma, such as "35.5", falls back to balance "0" and base
     * "20", and any parts after the second are ignored. The extra must be present, because split
     * is called on it directly.
     */
    private void getData(){
        // POSITION defaults to 1 when the extra is absent.
        position = getIntent().getIntExtra("POSITION", 1);
        money = getIntent().getStringExtra("MONEY");
        String[] moneyArr = money.split(",");
        if(moneyArr.length>=2){
            money = moneyArr[0];
            tixian = moneyArr[1];

        }else {
            money="0";
            tixian = "20";
        }

    }

    private void initData() {

        // Formats the balance to two decimal places, so "35.5" becomes "35.50" for the label and
        // for later withdrawal requests.
        money=String.format("%.2f", Double.valueOf(money));
        txt_coin.setText(money);

        // Preloads the ad now so that a tile tap can play it; the ad's close handler loads the
        // next one.
        loadRewardAd(Constant.SIGNVIDEOID);
        textView1.setText(tixian);
        // tixian must be an integer string here; "20" shows "40" in the second label.
        int  i = Integer.valueOf(tixian);
        textView2.setText(""+(i+i));
        // With no stored sign date there is no streak, so only the first tile is armed.
        if(signdateInfo == ""){
            signday = 0;
            resetVideoBackgr();
        }else{
            // Formatting today's date and parsing it back gives today's midnight, so the
            // difference below counts whole calendar days between the two dates.
            Date nowDate = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date signdate = null;
            Date begin = null;
            try {
                signdate = sdf.parse(signdateInfo);
                begin = sdf.parse(sdf.format(nowDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 距上次签到的天数
            long betweenDate = (begin.getTime() - signdate.getTime()) / (1000 * 60 * 60 * 24);
            // Already signed today. With SIGNDAY 3 stored, signday drops to 2 so resetVideoBackgr
            // draws tiles 1 and 2 as done and arms tile 3. It then goes back to 3, and setBackRes
            // draws tile 3 as done and disarms every tile.
            if (betweenDate == 0) {
                // today is signed too: SIGNDAY counts it
                signday--;
                resetVideoBackgr();
                signday++;
                setBackRes();
            } else if (betweenDate == 1) {
                resetVideoBackgr();
            } else {
                signday = 0;
                SPUtil.put(this, "SIGNDAY", signday);
                resetVideoBackgr();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can time this screen.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibtn_back:
                finish();
                break;
            // Runs three checks in order: account text, a chosen option, then a full seven-day
            // streak (signday 7). Each failure shows a toast and stops.
            case R.id.tix_iv:
                if(editText.getText().toString().trim().length() == 0){
                    Toast.makeText(this,"请输入提现账号",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (chose_type == 0){
                    Toast.makeText(ConverActivity.this, "请选择提现金额", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(signday<=6){
                    Toast.makeText(ConverActivity.this,"请完成签到提现要求",Toast.LENGTH_SHORT).show();
                    break;
                }

                switch (chose_type) {
                    case 1:
                        // Option 1 is a one-time new-user withdrawal and needs a balance of at
                        // least 20.
                        if(isXinUser) {
                            double mon = Double.valueOf(money);
                            if (mon >= 20) {
                                // The flag is cleared and saved before the request goes out, so a
                                // second tap while the request is pending gets the once-only
                                // toast. onFailure sets it back.
                                isXinUser = false;
                                SPUtil.put(ConverActivity.this, "XINUSER", false);
                                // The account is URL-encoded, and money carries the current
                                // balance string, such as "35.50".
                                String url = "https://withdraw-api.example/api/OpenApi.ashx/tixiancy.do?account=" + Utils.urlEncode(editText.getText().toString().trim()) + "&type=alipay&money=" + money + "&dk=" + Constant.USER_ID;
                                HttpUtils.getString(url, new HttpUtils.Callback<String>() {
                                    @Override
                                    public void onSucceed(String s) {
                                        Log.e("xxxxxxxxxxxx","tixian success");
                                        Toast.makeText(ConverActivity.this, "提现订单已提交，请耐心等待7个工作日", Toast.LENGTH_LONG).show();
                                        // With mon at 35.5 the label reads "15.50元"; the
                                        // ReduceCrash message passes the withdrawn 20 on through
                                        // ClientFunction.
                                        txt_coin.setText(df.format(mon-20d)+"元");
                                        ClientFunction.sendJsMessage("ReduceCrash","20");
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        // no order was taken: the newcomer amount and the balance stay
                                        isXinUser = true;
                                        SPUtil.put(ConverActivity.this, "XINUSER", true);
                                        money = String.valueOf(mon);
                                        Toast.makeText(ConverActivity.this, "提现失败，请稍后重试", Toast.LENGTH_LONG).show();
                                    }
                                });
                                // The balance is lowered as soon as the request is queued, so a
                                // quick second tap checks the reduced amount. 35.5 becomes "15.5",
                                // and onFailure puts 35.5 back.
                                money = String.valueOf(mon - 20d);

                            } else {
                                // With a balance under 20, a ShowTagDialog is shown instead of
                                // sending a request.
                                new ShowTagDialog(ConverActivity.this).show();
                            }
                        }else{
                            Toast.makeText(this,"此为新人专享，仅限一次",Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2:
                        // Option 2 needs a balance of at least 50 and has no new-user check, yet
                        // it also clears the new-user flag.
                        double mon = Double.valueOf(money);
                        if (mon>=50) {
                            isXinUser=false;
                            SPUtil.put(ConverActivity.this, "XINUSER", false);
                            String url = "https://withdraw-api.example/api/OpenApi.ashx/tixiancy.do?account=" + Utils.urlEncode(editText.getText().toString().trim()) + "&type=weixin&money=" + money + "&dk=" + Constant.USER_ID;
                            HttpUtils.getString(url, new HttpUtils.Callback<String>() {
                                @Override
                                public void onSucceed(String s) {
                                    Log.e("xxxxxxxxxxxx","tixian success");
                                    Toast.makeText(ConverActivity.this, "提现订单已提交，请耐心等待7个工作日", Toast.LENGTH_LONG).show();
                                    txt_coin.setText(df.format(mon-50d)+"元");
                                    ClientFunction.sendJsMessage("ReduceCrash","50");
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // no order was taken: the balance stays
                                    money = String.valueOf(mon);
                                    Toast.makeText(ConverActivity.this, "提现失败，请稍后重试", Toast.LENGTH_LONG).show();
                                }
                            });
                            // Uses the same early deduction as option 1: 60 becomes "10.0" until
                            // onFailure restores 60.
                            money = String.valueOf(mon - 50d);

                        }else{
                            new ShowTagDialog(ConverActivity.this).show();
                        }
                        break;
                    default:

                }
                break;
            case R.id.chose_one_lay:
                // resetChoseBackgr clears both highlights, so only the tapped option stays marked.
                resetChoseBackgr();
                oneChoseLay.setBackgroundResource(R.drawable.chosefr_new);
                chose_type =1;
                break;
            case R.id.chose_two_lay:
                resetChoseBackgr();
                twoChoseLay.setBackgroundResource(R.drawable.chosefr);
                chose_type = 2 ;
                break;
            // Every tile id leads to the same reward video. Only the tile that resetVideoBackgr
            // armed has a listener, and setBackRes removes it once today is signed.
            case R.id.choose_videoday1:
            case R.id.choose_videoday2:
            case R.id.choose_videoday3:
            case R.id.choose_videoday4:
            case R.id.choose_videoday5:
            case R.id.choose_videoday6:
            case R.id.choose_videoday7:
            ToDaySign();
                break;

            default:

        }
    }

    private void ToDaySign(){
        showRewardAd();
    }

    // 廣告相關
    private TTRewardVideoAd ttRewardVideoAd;
    private boolean mHasShowDownloadActive = false;
    private String TAG2 = "Video";
    /**
     * Plays the preloaded video in a custom scene. If no ad has loaded yet, because of a load
     * error or a pending load, only a toast appears and nothing is signed.
     */
    private void showRewardAd() {
        if (ttRewardVideoAd != null) {
            ttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "视频打卡场景");
        } else {
            PreToast.show(this, "广告加载不成功");
        }
    }

    /**
     * For a streak n from 0 to 6, tiles 1 to n get their done image and tile n+1 gets its plain
     * image plus the click listener; n = 2 marks Monday and Tuesday done and arms Wednesday. At 7
     * all tiles are done and none is armed, and any other value changes nothing. It only adds
     * listeners, so setBackRes must follow when today is already signed.
     */
    private void resetVideoBackgr() {
       if(signday == 0 ){
           // At 0 the first tile keeps its layout background and is only armed.
           videoMonDay.setOnClickListener(this);
       }else if(signday==1){
           videoMonDay.setBackgroundResource(R.drawable.day1first);
           videoTuesDay.setBackgroundResource(R.drawable.day2);
           videoTuesDay.setOnClickListener(this);
       }else if(signday == 2){
           videoMonDay.setBackgroundResource(R.drawable.day1first);
           videoTuesDay.setBackgroundResource(R.drawable.day2first);
           videoWenDay.setBackgroundResource(R.drawable.day3);
           videoWenDay.setOnClickListener(this);
       }else if(signday == 3){
           videoMonDay.setBackgroundResource(R.drawable.day1first);
           videoTuesDay.setBackgroundResource(R.drawable.day2first);
           videoWenDay.setBackgroundResource(R.drawable.day3first);
           videoThursDay.setBackgroundResource(R.drawable.day4);
           videoThursDay.setOnClickListener(this);
       }else if(signday == 4){
           videoMonDay.setBackgroundResource(R.drawable.day1first);
           videoTuesDay.setBackgroundResource(R.drawable.day2first);
           videoWenDay.setBackgroundResource(R.drawable.day3first);
           videoThursDay.setBackgroundResource(R.drawable.day4first);
           videoFriDay.setBackgroundResource(R.drawable.day5);
           videoFriDay.setOnClickListener(this);
       }else if(signday == 5){
           videoMonDay.setBackgroundResource(R.drawable.day1first);
           videoTuesDay.setBackgroundResource(R.drawable.day2first);
           videoWenDay.setBackgroundResource(R.drawable.day3first);
           videoThursDay.setBackgroundResource(R.drawable.day4first);
           videoFriDay.setBackgroundResource(R.drawable.day5first);
           videoStaturDay.setBackgroundResource(R.drawable.day6);
           videoStaturDay.setOnClickListener(this);
       }else if(signday == 6){
           videoMonDay.setBackgroundResource(R.drawable.day1first);
           videoTuesDay.setBackgroundResource(R.drawable.day2first);
           videoWenDay.setBackgroundResource(R.drawable.day3first);
           videoThursDay.setBackgroundResource(R.drawable.day4first);
           videoFriDay.setBackgroundResource(R.drawable.day5first);
           videoStaturDay.setBackgroundResource(R.drawable.day6first);
           videoSunDay.setBackgroundResource(R.drawable.day7);
           videoSunDay.setOnClickListener(this);
       }else if(signday == 7){
           videoMonDay.setBackgroundResource(R.drawable.day1first);
           videoTuesDay.setBackgroundResource(R.drawable.day2first);
           videoWenDay.setBackgroundResource(R.drawable.day3first);
           videoThursDay.setBackgroundResource(R.drawable.day4first);
           videoFriDay.setBackgroundResource(R.drawable.day5first);
           videoStaturDay.setBackgroundResource(R.drawable.day6first);
           videoSunDay.setBackgroundResource(R.drawable.day7first);
       }
    }

    /**
     * Marks only tile number signday as done, so signday must already have reached that tile;
     * values outside 1 to 7 mark no tile.
     */
    private void setBackRes(){
        if(signday == 1){
            videoMonDay.setBackgroundResource(R.drawable.day1first);
        }else if(signday == 2){
            videoTuesDay.setBackgroundResource(R.drawable.day2first);
        }else if(signday == 3){
            videoWenDay.setBackgroundResource(R.drawable.day3first);
        }else if(signday == 4){
            videoThursDay.setBackgroundResource(R.drawable.day4first);
        }else if(signday == 5){
            videoFriDay.setBackgroundResource(R.drawable.day5first);
        }else if(signday == 6){
            videoStaturDay.setBackgroundResource(R.drawable.day6first);
        }else if( signday == 7){
            videoSunDay.setBackgroundResource(R.drawable.day7first);
        }
        // today is signed: no tile takes another video before tomorrow
        for (View day : new View[]{videoMonDay, videoTuesDay, videoWenDay, videoThursDay, videoFriDay, videoStaturDay, videoSunDay}) {
            day.setOnClickListener(null);
        }
    }

    private void resetChoseBackgr(){
        // Restores both options' default backgrounds before the caller highlights the tapped one.
        oneChoseLay.setBackgroundResource(R.drawable.newpar);
        twoChoseLay.setBackgroundResource(R.drawable.ptpar);
    }

    // 加载激励视频广告
    private void loadRewardAd(String cid) {

        // Requests an ad for slot id cid with one reward unit and horizontal play. The load is
        // asynchronous, so ttRewardVideoAd keeps its old value (null on the first load) until
        // onRewardVideoAdLoad runs.
        TTAdManager mTTAdManager = TTAdManagerHolder.get();
        //step3:创建TTAdNative对象,用于调用广告请求接口
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        TTAdNative mTTAdNative = mTTAdManager.createAdNative(ConverActivity.this.getApplicationContext());
        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(cid)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("提示") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.HORIZONTAL) //期望视频的播放方向
                .build();
        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load is only logged, and any ad already held is kept for the next tap.
                Log.e(TAG2, "onError: " + message + ", code:" + code);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ttRewardVideoAd = ad;
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        // Sends the event "tixianvideostart".
                        DayTJ(videoStr+"start");
                        Log.d(TAG2, "onAdShow: 视频显示");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG2, "onAdVideoBarClick: 视频点击");

                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG2, "onAdClose: 视频关闭");
                        // Only a video watched to the end counts. It saves today as SIGNDATEINFO,
                        // raises and saves SIGNDAY, then marks the tile and disarms all tiles; 2
                        // becomes 3 and tile 3 is drawn as done.
                        if(isReward){
                            DayTJ(videoStr+"end");
                            Date nowDate = new Date(System.currentTimeMillis());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String signTime=  sdf.format(nowDate);
                            SPUtil.put(ConverActivity.this, "SIGNDATEINFO", signTime);
                            signday++;
                            SPUtil.put(ConverActivity.this, "SIGNDAY", signday);
                            setBackRes();
                            // Reset here so that the next video must complete on its own to count.
                            isReward=false;
                        }
                        // Reloaded on every close, rewarded or not, so the next tile tap has a
                        // fresh ad.
                        loadRewardAd(Constant.SIGNVIDEOID); // 预加载广告
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG2, "onVideoComplete: 视频播放完成回调");

                        // Only this callback sets isReward. Skipping leaves it false, so onAdClose
                        // signs nothing.
                        isReward = true;
                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.d(TAG2, "onRewardVerify: verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG2, "onSkippedVideo: ");
                    }
                });
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // mHasShowDownloadActive is true from the first progress report until the
                        // download returns to idle.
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
}
