/*
 * Runs a lottery and sign-in screen: a spin of eight lights lands on a slot picked from a fragment
 * amount, daily sign-ins pay chances or fragments, and reward buttons unlock by level and
 * kejuState progress. State lives in SPUtil preferences (chance count, fragment total in tenths,
 * sign-in count and dates, stage lists) and in the static Constant.totalChouCount. A spin goes
 * from GetSuiPian into ChestFrag, then showRunHorseLight, then TimeCount laps, and ends in
 * rewardView. The static mHandler and lotterAct let code elsewhere start draws, sign-ins and
 * refreshes on the current screen. onCreate must set lotterAct and parse the intent data before
 * initData and UpdateBtnText run.
 */
package com.galrelor.chengyuyipinguan.Lottery;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.Constant;
import com.galrelor.chengyuyipinguan.MainActivity;
import com.galrelor.chengyuyipinguan.R;
import com.galrelor.chengyuyipinguan.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class LotteryActivity extends AppCompatActivity implements View.OnClickListener {
    private RewardView rewardView =null;
    private ChanceGetView chanceView = null;
    private SignNotifyView signView = null;

    /**
     * Fragment amount, in tenths, from the latest GetSuiPian draw; showRunHorseLight maps it to a
     * slot and sets it back to 0.
     */
    public int ChestFrag=0;//抽奖获取碎片
    /**
     * level and kejuState hold the first two comma parts of the intent extra; initData runs
     * Integer.parseInt on both, so each must be a decimal integer.
     */
    private  String level;//关卡进度
    private String kejuState;//科举进度
    private Boolean isFirst=false;

    public static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is static and acts on lotterAct, the most recently created instance, so
            // messages can arrive from outside this class. Once that screen is closed, lotterAct is
            // null and they are dropped.
            if (lotterAct==null){
                return;
            }
            // Code 802: nextInt(100) gives 0 to 99 and the test passes for 31 of those values, so
            // a draw happens about 31 times in 100; otherwise showRunHorseLight(1) lands on slot
            // 5, 6 or 7 without drawing.
            if (msg.what==802){
                //约三成机会获得碎片，没获得碎片的话直接转到未中奖位置
                int ranIndex=new Random().nextInt(100);
                if ( ranIndex<= 30){
                    lotterAct.ChestFrag=lotterAct.GetSuiPian();
                    lotterAct.showRunHorseLight(0);
                }else{
                    lotterAct.showRunHorseLight(1);
                }
            }else if (msg.what==803){
                lotterAct.ChestFrag=lotterAct.GetSuiPian();
                lotterAct.showRunHorseLight(0);
            }else if (msg.what==807){
                lotterAct.ChestFrag=lotterAct.GetSuiPian();
                lotterAct.showRunHorseLight(0);
            }else if (msg.what==804){
                for(int i=0;i<lotterAct.imgArr.length;i++){
                    lotterAct.imgArr[i].setVisibility(View.INVISIBLE);
                }
                lotterAct.updateSuiPian();
            }else if(msg.what==805){
                // lunckyPosition is already the 0-based index here, since showRunHorseLight
                // decremented it.
                lotterAct.rewardView.showWindow(lotterAct.viewGroup,lotterAct.lunckyPosition);
            }else if (msg.what==806){
                // Code 806 re-enables the button that clickChouJiang disabled.
                lotterAct.lotterBtn.setClickable(true);
                lotterAct.lotterBtn.setEnabled(true);
            }else if(msg.what==809){
                lotterAct.clickSignDay();
            }else if (msg.what==816){
                // UpdateBtnText(-1) neither adds nor spends a chance; it only reloads and stores
                // the count. initData then grays buttons again from saved progress.
                lotterAct.UpdateBtnText(-1);
                lotterAct.initData();
            }
        }
    };
    public static LotteryActivity lotterAct;
    private ViewGroup viewGroup;
    private ImageButton backBtn;
    private LinearLayout lotterBtn;
    private  TextView txtRestCount;
    private ImageView[] imgArr;
    private ImageView renwuBtn;
    private TextView txttotalFrag;
    private ImageView shouhuoBtn;
    private TimeCount time1;
    /**
     * Static light index for the current tick, 0 to 8; at 8 it only hides index 7 and lights
     * nothing.
     */
    private static int lightPosition=0;
    private ImageView linqu1,linqu2,linqu3,linqu4,linqu5,linqu6,linqu7,linqu8;
    private ImageView signBtn;
    private TextView signBtnText;
    private ImageView[] signDayArr;
    private View contentView;

    /**
     * Count of sign-ins done, read from CHOUJIANGSIGDAY.
     */
    private int chouJSignDay=0;//抽奖签到的天数
    private int suipiansign=0;
    /**
     * Tick interval in milliseconds; each TimeCount runs for 9 of them. It is raised by 50 during
     * each spin and never reset.
     */
    private int timeC=100;
    /**
     * Laps left in the current spin; 4 when idle.
     */
    private int runCount=4;
    /**
     * Holds a 1-based slot (1 to 8) when chosen. It becomes a 0-based index (0 to 7) before the
     * timer starts, and rewardView receives that 0-based value.
     */
    public int lunckyPosition=4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        // Must come before UpdateBtnText and loadMAHAYORewardAd, which use lotterAct as their
        // Context.
        lotterAct=this;
        bindView();
        // getData must run before initData, which parses level and kejuState.
        getData();
        initData();
        viewGroup = (ViewGroup)this.findViewById(android.R.id.content);
        chanceView=new ChanceGetView(viewGroup.getContext());
        rewardView = new RewardView(this);
        signView = new SignNotifyView(this);
        // The first run adds one chance to the saved count and seeds the three stage lists that
        // GetSuiPian uses up entry by entry.
        if(((Integer) SPUtil.get(this, Constant.isFirst,0)) == 0) {
            //表明第一次运行
            //第一次进入游戏赠送抽奖次数1次
            SPUtil.put(this, "CHOUJIANGCOUNT", (Integer) SPUtil.get(this, "CHOUJIANGCOUNT", 0) + 1);
            //配置每个阶段抽取几块碎片，用于限制玩家获取碎片的随机性
            SPUtil.put(this, "CONFIGDAY1", "1,10,5,1,1,5,1,1");
            SPUtil.put(this, "CONFIGDAY2", "1,5,10,1,1,1,1,1,1");
            SPUtil.put(this, "CONFIGDAY3", "5,1,1,1,1,1,1,1");
            SPUtil.put(this, Constant.isFirst, 1);
            isFirst=true;
        }else{
            isFirst=false;
        }
        // The current value is the default, so it stays unchanged when nothing is saved. Only "4"
        // leads to loadMAHAYORewardAd here.
        Constant.OpenGDT = (String) SPUtil.get(this.getApplication(), "OPENGDT", Constant.OpenGDT);
        if (Constant.OpenGDT.equals("4")) {
            MainActivity.loadMAHAYORewardAd(lotterAct);
        }
        // Runs after the first-run bonus so the label already shows the added chance.
        UpdateBtnText(-1);
        // 今日不签到并且不是首次运行，弹签到提醒窗口
        if (!isSameDay() && ! isFirst) {
            signView.showWindow(viewGroup);
        }

    }

    private void getData() {
        // For example "12,1" gives level "12" and kejuState "1". Parts after the second are
        // ignored, and with fewer than two parts both become "0".
        String date=getIntent().getStringExtra(Constant.GameData);
        String[] dateArr=date.split(",");
        if(dateArr.length >=2){
            level=dateArr[0];
            kejuState=dateArr[1];
        }
        else{
            level="0";
            kejuState="0";
        }
    }

    public void updateSuiPian()
    {
        // The total is stored in tenths, so 45 shows as "4.5/10".
        int fragnum=(Integer)SPUtil.get(this, Constant.framgrament,0);
        double realnum=(double)fragnum/10;
        DecimalFormat df1=new DecimalFormat( "0.0");
        txttotalFrag.setText("当前已有"+df1.format(realnum)+"/10个碎片");
    }

    private void initData() {
        int levelNumber=Integer.parseInt(level);
        //根据关卡进度置灰未达到的领取按钮
        if(levelNumber < 5){
            linqu2.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu3.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu4.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu5.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu2.setClickable(false);
            linqu3.setClickable(false);
            linqu4.setClickable(false);
            linqu5.setClickable(false);
        }else if(levelNumber < 10){
            linqu3.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu4.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu5.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu3.setClickable(false);
            linqu4.setClickable(false);
            linqu5.setClickable(false);
        }else if(levelNumber < 15){
            linqu4.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu5.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu4.setClickable(false);
            linqu5.setClickable(false);
        }else if(levelNumber < 20){
            linqu5.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu5.setClickable(false);
        }
        //已领取过的关卡奖励置灰
        int level5=(Integer)SPUtil.get(this, "LEVEL5",0);
        int level10=(Integer)SPUtil.get(this, "LEVEL10",0);
        int level15=(Integer)SPUtil.get(this, "LEVEL15",0);
        int level20=(Integer)SPUtil.get(this, "LEVEL20",0);
        if(level5 > 0){
            linqu2.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu2.setClickable(false);
        }
        if(level10 > 0){
            linqu3.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu3.setClickable(false);
        }
        if(level15 > 0){
            linqu4.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu4.setClickable(false);
        }
        if(level20 > 0){
            linqu5.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu5.setClickable(false);
        }
        //根据科举进度置灰未达到的领取按钮
        int kejuNumber=Integer.parseInt(kejuState);
        // kejuState 0 locks linqu7 and linqu8, 1 locks only linqu8, and 2 or more leaves both
        // open.
        if(kejuNumber == 0){
            linqu7.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu8.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu7.setClickable(false);
            linqu8.setClickable(false);
        }else if(kejuNumber == 1){
            linqu8.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu8.setClickable(false);
        }
        //已领取过的科举奖励置灰
        int keju=(Integer)SPUtil.get(this, "KEJU",0);
        if(keju == 1){
            linqu7.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu7.setClickable(false);
        }else if(keju == 2){
            linqu7.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu8.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            linqu7.setClickable(false);
            linqu8.setClickable(false);
        }
        //更新签到天数UI
        chouJSignDay=(Integer)SPUtil.get(this, "CHOUJIANGSIGDAY",0);
        // Entries with an index below the sign-in count get the checked image, except indices 3,
        // 6, 9, 11 and 13, which this loop never marks. For example, a count of 5 marks indices 0,
        // 1, 2 and 4.
        for(int i=0;i<14;i++)
        {
            if(i<=chouJSignDay-1 && i!= 3&&i!= 6&&i!= 9&&i!= 11&&i!= 13){
                signDayArr[i].setBackgroundResource(R.mipmap.okselect);
            }
        }
        // These are the same counts for which clickSignDay pays fragments instead of a chance.
        if(chouJSignDay==4||chouJSignDay==7||chouJSignDay==10||chouJSignDay==12||chouJSignDay==14){
            signBtnText.setText("领碎片");
        }else{
            signBtnText.setText("签到");
        }
        //今天已经签到过
        if(isSameDay()){
            signBtn.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
            signBtn.setClickable(false);
            signBtn.setEnabled(false);
        }
        int fragnum=(Integer)SPUtil.get(this, Constant.framgrament,0);
        // A total of 0 gets fixed text; otherwise fragnum/10f is shown, for example 7 shows as
        // "0.7".
        if(fragnum == 0){
            txttotalFrag.setText("当前已有0.0/10个碎片");
        }else{
            float realnum=fragnum/10f;
            txttotalFrag.setText("当前已有"+realnum+"/10个碎片");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 该统计会话时长，也叫用户停留时长。包括两个接口，
         * onResume须在onResume函数中调用，且必须调用，否则会导致 session统计错误，累积时长及访问次数的统计错误等异常。
         * 同时，请确保在一个页面的时长统计中只调用一次，不要在一个页面中调用两次以上 的 onResume，或者在一个页面中调用两次以上
         * onPagePause。
         */

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 请确保在一个页面的时长统计中只调用一次，不要在一个页面中调用两次以上 的onResume，或者在一个页面中调用两次以上
         * onPagePause。
         */
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // linqu10 and linqu60 share clickShowReward, while linqu20 to linqu80 pass "1" to "6" on
        // to showLotteryRewardVideo.
        switch (v.getId()) {
            case R.id.ibtn_back1:
                finish();
                break;
            case R.id.frag9:
                clickChouJiang();
                break;
            case R.id.signliqnu:
                clickSignDay();
                break;
            case R.id.renwubtn:
                clickScrollRenwu();
                break;
            case R.id.linqu10:
            case R.id.linqu60:
                clickShowReward();
                break;
            case R.id.linqu20:
                clickLevelReward("1");
                break;
            case R.id.linqu30:
                clickLevelReward("2");
                break;
            case R.id.linqu40:
                clickLevelReward("3");
                break;
            case R.id.linqu50:
                clickLevelReward("4");
                break;
            case R.id.linqu70:
                clickLevelReward("5");
                break;
            case R.id.linqu80:
                clickLevelReward("6");
                break;
            default:
                break;
        }
    }

    public void resetChouj()
    {
        for(int i=0;i<lotterAct.imgArr.length;i++){
            lotterAct.imgArr[i].setBackgroundResource(4);
        }
    }

    public void clickSignDay(){
        // The button is disabled first so a second tap cannot sign again. On later runs, initData
        // keeps it disabled through isSameDay.
        signBtn.setClickable(false);
        signBtn.setEnabled(false);
        signBtn.setBackgroundResource(R.mipmap.btn_huodegengduo_gray);
        // The count is read before it is incremented, so it decides what this sign-in pays.
        chouJSignDay=(Integer)SPUtil.get(this, "CHOUJIANGSIGDAY",0);//chouJSignDay计数从零开始
        //获取碎片
        if (chouJSignDay==4)//连续签到5天的处理
        {
            int num=(Integer)SPUtil.get(this, Constant.framgrament,0);
            num=num+10;
            if (num> 99) {
                num = 0;
            }
            SPUtil.put(this, Constant.framgrament,num);
        }else if(chouJSignDay==7||chouJSignDay==10||chouJSignDay==12||chouJSignDay==14){
            int num=(Integer)SPUtil.get(this, Constant.framgrament,0);
            num=num+1;
            if (num> 99) {
                num = 0;
            }
            SPUtil.put(this, Constant.framgrament,num);
        }else
        {//增加一次机会
            UpdateBtnText(1);
        }
        /**********更新UI*****************************/
        updateSuiPian();
        // The count is read again and incremented. It keeps growing past 14, while the loop below
        // stays within the 14 day marks.
        int nextday=(Integer)SPUtil.get(this, "CHOUJIANGSIGDAY",0);
        ++nextday;
        SPUtil.put(getApplicationContext(),"CHOUJIANGSIGDAY",nextday);
        Date currTime=new Date(System.currentTimeMillis());
        SimpleDateFormat formatter =new SimpleDateFormat("yyyy-MM-dd");
        String TIME=formatter.format(currTime);
        // This yyyy-MM-dd string is what isSameDay compares against today.
        SPUtil.put(this, "CHOUJIANGSIGNTIME",TIME);
        //更新签到天数UI
        for(int i=0;i<14;i++)
        {
            if(i<=nextday-1 && i!= 3&&i!= 6&&i!= 9&&i!= 11&&i!= 13){
                signDayArr[i].setBackgroundResource(R.mipmap.okselect);
            }
        }

    }
    /**
     * count 1 adds a chance, 0 spends one, and any other value such as -1 only reloads. A negative
     * stored value reads back as 0. The result is saved and kept in Constant.totalChouCount, which
     * clickChouJiang tests. For example, stored 2 with count 0 gives 1 and "当前剩余1次机会"; a result of
     * 0 shows the video label instead.
     */
    public void UpdateBtnText(int count) {
        Constant.totalChouCount=(Integer)SPUtil.get(lotterAct, "CHOUJIANGCOUNT",0);
        if(Constant.totalChouCount <= 0 ){
            Constant.totalChouCount=0;
        }
        if(count==1){
            ++Constant.totalChouCount;
        }
        else if(count==0){
            --Constant.totalChouCount;
        }

        SPUtil.put(getApplicationContext(),"CHOUJIANGCOUNT", Constant.totalChouCount);
        if(Constant.totalChouCount == 0 ){
            txtRestCount.setText("看视频抽一次");
        }
        else{
            String text="当前剩余"+ Constant.totalChouCount+"次机会";
            txtRestCount.setText(text);
        }

    }

    /**
     * Returns the tenths this draw pays. It only reads the saved total and never adds to it; it
     * does update the stage (fragDay), its date (fragDayTime) and the CONFIGDAY lists.
     */
    public int GetSuiPian()
    {
        int num=1;//本次获取碎片数量
        int currfragment=(Integer) SPUtil.get(this,Constant.framgrament,0);
        int fragmentDay=(Integer)SPUtil.get(this,Constant.fragDay,0);
        int maxSuiPian=98;//最大的碎片数
        // The stage check runs once per day, at that day's first draw. It advances only when the
        // total sits exactly on 45, 67, 89, 91 or 93 (stages 1 to 5), or on 94 (one past the
        // current stage). For example, a total of 45 on a new day moves to stage 1.
        if(!isSameDay1()) //不是今天 需要重置
        {
            //碎片数达到各阶段上限时进入下一阶段
            if(currfragment==45){
                SPUtil.put(this,Constant.fragDay,1);
            }else if(currfragment==67){
                SPUtil.put(this,Constant.fragDay,2);
            }else if(currfragment==89){
                SPUtil.put(this,Constant.fragDay,3);
            }else if(currfragment==91){
                SPUtil.put(this,Constant.fragDay,4);
            }else if(currfragment==93){
                SPUtil.put(this,Constant.fragDay,5);
            }else if(currfragment==94){
                SPUtil.put(this,Constant.fragDay,fragmentDay+1);
            }

            Date currTime=new Date(System.currentTimeMillis());
            SimpleDateFormat formatter =new SimpleDateFormat("yyyy-MM-dd");
            String TIME=formatter.format(currTime);
            SPUtil.put(this, Constant.fragDayTime,TIME);
            // this draw already comes from the new stage
            fragmentDay=(Integer)SPUtil.get(this,Constant.fragDay,0);
        }

        // showRunHorseLight maps 20 to slot 1. That 20 plus CONFIGDAY1's entries (sum 25) reaches
        // exactly the stage 0 cap of 45, and CONFIGDAY2's entries (sum 22) take 45 to 67.
        if(currfragment == 0)
            return 20;//第一次获取碎片不用随机，第一次肯定为20

        //用于限制前三个阶段获取碎片的随机性，
        String str="";
        String[] mplist={"1","1","1","1"};

        // Stages 0 to 2 draw from a saved list and remove the drawn entry, so each listed value
        // pays out once per stage. For example, drawing index 0 of "5,1,1,1,1,1,1,1" leaves
        // "1,1,1,1,1,1,1". A draw that would go over the cap, or finds the list used up, pays 0.
        if(fragmentDay==0){//第一阶段的可获取碎片
             mplist=((String)SPUtil.get(this,"CONFIGDAY1","")).split(",");
            int randIndex=new Random().nextInt(mplist.length);
            num=mplist[randIndex].isEmpty()?0:Integer.parseInt(mplist[randIndex]);
            // When the cap would be passed, the entry stays in the list for a later draw and this
            // draw pays 0.
            if((currfragment+num) > 45){//判断此次获得的碎片是否能够满足条件
                num=0;
            }else{// 删除指定的概率区间保存到配置文件
                // The list is rebuilt without the drawn index. Dropping the last index leaves a
                // trailing comma: "1,5,10" minus index 2 gives "1,5,", which split ignores on the
                // next read. Once the list is used up, the saved "" splits into one empty entry
                // and pays 0.
                for(int i=0;i<mplist.length;i++){
                    if(i!=randIndex){
                        str+=mplist[i];
                        if(i!=mplist.length-1){
                            str+=",";
                        }
                    }
                }
                SPUtil.put(this,"CONFIGDAY1",str);
            }
        }else if(fragmentDay==1){//第二阶段的可获取碎片
            mplist=((String)SPUtil.get(this,"CONFIGDAY2","")).split(",");
            int randIndex=new Random().nextInt(mplist.length);
            num=mplist[randIndex].isEmpty()?0:Integer.parseInt(mplist[randIndex]);
            if((currfragment+num) > 67){
                num=0;
            }else{// 删除指定的概率区间保存到配置文件
                for(int i=0;i<mplist.length;i++){
                    if(i!=randIndex){
                        str+=mplist[i];
                        if(i!=mplist.length-1){
                            str+=",";
                        }
                    }
                }
                SPUtil.put(this,"CONFIGDAY2",str);
            }
        }else if(fragmentDay==2){//第三阶段的可获取碎片
            mplist=((String)SPUtil.get(this,"CONFIGDAY3","")).split(",");
            int randIndex=new Random().nextInt(mplist.length);
            num=mplist[randIndex].isEmpty()?0:Integer.parseInt(mplist[randIndex]);
            if((currfragment+num) > 89){
                num=0;
            }else{// 删除指定的概率区间保存到配置文件
                for(int i=0;i<mplist.length;i++){
                    if(i!=randIndex){
                        str+=mplist[i];
                        if(i!=mplist.length-1){
                            str+=",";
                        }
                    }
                }
                SPUtil.put(this,"CONFIGDAY3",str);
            }
        }else if(fragmentDay==3){//第四阶段的可获取碎片
            if(currfragment > 91){
                num=0;
            }
        }else if(fragmentDay==4){//第五阶段的可获取碎片
            if(currfragment > 93){
                num=0;
            }
        }else if(fragmentDay==5){//第六阶段的可获取碎片
            if(currfragment >94){
                num=0;
            }
        }else if(fragmentDay==6){//第七阶段的可获取碎片
            if(currfragment > 95){
                num=0;
            }
        }else if(fragmentDay==7){//第八阶段的可获取碎片
            if(currfragment >96){
                num=0;
            }
        }else if(fragmentDay==8){//第九阶段的可获取碎片
            if(currfragment >97){
                num=0;
            }
        }else if(fragmentDay==9){//第十阶段的可获取碎片
            if(currfragment >98){
                num=0;
            }
        }else{
            num=0;
        }

        // A draw that would bring the total to 98 or more returns 0, for example 97 + 1.
        if((currfragment+num) < maxSuiPian)
            return num;
        else
            return 0;
    }

    /**
     * Both dates are parsed from yyyy-MM-dd strings, so each is local midnight, and dividing by
     * 86,400,000 ms gives whole days: yesterday gives 1 and today gives 0. With no saved date,
     * 1991-01-01 is used, so the first sign-in counts as a new day.
     */
    public boolean isSameDay() {
        String last=(String) SPUtil.get(this,"CHOUJIANGSIGNTIME","");
        boolean bIsTheSameDay=false;
        Date curr=new Date(System.currentTimeMillis());
        SimpleDateFormat formatter =new SimpleDateFormat("yyyy-MM-dd");
        if (last=="")//第一次
        {
            last="1991-01-01";
        }
        Date last1=null;
        Date curr1=null;
        try {
            last1=formatter.parse(last);
            curr1=formatter.parse(formatter.format(curr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = curr1.getTime() - last1.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        if(days==0)
            bIsTheSameDay=true;//上次签到的时间==当前时间，已经签到过了
        else
            bIsTheSameDay=false;//上次签到的时间!=当前时间，还没签到
        return bIsTheSameDay;
    }

    /**
     * Same test, but on fragDayTime, which GetSuiPian writes; it gates the once-a-day stage check.
     */
    public boolean isSameDay1() {
        String last=(String) SPUtil.get(this,Constant.fragDayTime,"");
        boolean bIsTheSameDay=false;
        Date curr=new Date(System.currentTimeMillis());
        SimpleDateFormat formatter =new SimpleDateFormat("yyyy-MM-dd");
        if (last=="")//第一次
        {
            last="1991-01-01";
        }
        Date last1=null;
        Date curr1=null;
        try {
            last1=formatter.parse(last);
            curr1=formatter.parse(formatter.format(curr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = curr1.getTime() - last1.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        if(days==0)
            bIsTheSameDay=true;//上次记录的时间==当前时间
        else
            bIsTheSameDay=false;//上次记录的时间!=当前时间
        return bIsTheSameDay;
    }

    public void clickScrollRenwu()
    {
        ScrollView scrollView=(ScrollView) findViewById(R.id.scrollDay);
        // The target is a fixed offset of 1600 pixels.
        scrollView.smoothScrollTo(0, 1600);//滚动至坐标处
    }

    @Override
    protected void onDestroy() {
        if(rewardView != null){
            rewardView = null;
        }
        if(chanceView != null) {
            chanceView = null;
        }
        // The timer is cancelled so onTick and onFinish stop touching this screen's views.
        if(time1 != null){
            time1.cancel();
        }
        // The static is cleared only while it still points here, so a newer screen keeps its
        // reference.
        if(lotterAct == this){
            lotterAct = null;
        }
        super.onDestroy();
    }

    private void clickChouJiang(){
        // The button stays disabled until TimeCount.onFinish or message 806 enables it again.
        lotterBtn.setClickable(false);
        lotterBtn.setEnabled(false);
        // Constant.totalChouCount is the value UpdateBtnText last loaded. With chances and no
        // fragments yet, this draws at once (GetSuiPian gives 20); with fragments it opens
        // chanceView; with no chances it asks MainActivity for video "7".
        if(Constant.totalChouCount >= 1){
            if(((Integer)SPUtil.get(this, Constant.framgrament,0))==0){
                lotterAct.ChestFrag=lotterAct.GetSuiPian();
                lotterAct.showRunHorseLight(0);
            }else{
                if(chanceView!=null){
                    chanceView.showWindow(viewGroup);
                }
            }
        }else{
            MainActivity.showLotteryRewardVideo("7");
        }

    }

    private void clickShowReward(){

        MainActivity.showLotteryRewardVideo("12");

    }

    private void clickLevelReward(String levelType){

        MainActivity.showLotteryRewardVideo(levelType);

    }

    public  void  showRunHorseLight(int IsRunType)
    {
        // Type 1 picks slot 5 to 7 with no draw. Otherwise 20 maps to slot 1, 10 to 2, 5 to 3, 1
        // to 4 or 8 at even odds, and anything else to 5. For example, ChestFrag 10 gives slot 2,
        // which becomes index 1.
        if(IsRunType==1){
            lunckyPosition= new Random().nextInt(3) + 5;
        }else{
            //20碎片代表的是一等奖
           if(ChestFrag==20)
            {
                lunckyPosition=1;
            }
            else if(ChestFrag==10) {
               lunckyPosition=2;
            }
            else if(ChestFrag==5) {
               lunckyPosition=3;
           }
            else if(ChestFrag==1) {
               if (Math.random()<0.5) {
                   lunckyPosition=4;
               }else{
                   lunckyPosition=8;
               }
            }else
           {
               lunckyPosition=5;
           }
           // Reset so a stale amount is not used by the next spin.
           ChestFrag = 0;
        }

        // Each spin spends one chance.
        UpdateBtnText(0);

        lunckyPosition-=1;

        imgArr[lunckyPosition].setVisibility(View.INVISIBLE);

        //开启定时器
        time1 = new TimeCount(9*timeC,timeC);
        time1.start();

    }

    private void bindView() {
        backBtn=(ImageButton)findViewById(R.id.ibtn_back1);
        lotterBtn=(LinearLayout)findViewById(R.id.frag9);
        txtRestCount=(TextView)findViewById(R.id.txtrestcount);

        imgArr=new ImageView[8];
        imgArr[0]=(ImageView)findViewById(R.id.img1);
        imgArr[1]=(ImageView)findViewById(R.id.img2);
        imgArr[2]=(ImageView)findViewById(R.id.img3);
        imgArr[3]=(ImageView)findViewById(R.id.img4);
        imgArr[4]=(ImageView)findViewById(R.id.img5);
        imgArr[5]=(ImageView)findViewById(R.id.img6);
        imgArr[6]=(ImageView)findViewById(R.id.img7);
        imgArr[7]=(ImageView)findViewById(R.id.img8);
        renwuBtn=(ImageView)findViewById(R.id.renwubtn);
        txttotalFrag=(TextView)findViewById(R.id.txttotalfrag);
        shouhuoBtn=(ImageView)findViewById(R.id.shouhuo);

        linqu1=(ImageView)findViewById(R.id.linqu10);
        linqu2=(ImageView)findViewById(R.id.linqu20);
        linqu3=(ImageView)findViewById(R.id.linqu30);
        linqu4=(ImageView)findViewById(R.id.linqu40);
        linqu5=(ImageView)findViewById(R.id.linqu50);
        linqu6=(ImageView)findViewById(R.id.linqu60);
        linqu7=(ImageView)findViewById(R.id.linqu70);
        linqu8=(ImageView)findViewById(R.id.linqu80);

        signBtn=(ImageView)findViewById(R.id.signliqnu);
        signBtnText=(TextView)findViewById(R.id.signliqnutxt);
        signDayArr=new ImageView[14];
        signDayArr[0]=(ImageView)findViewById(R.id.day1);
        signDayArr[1]=(ImageView)findViewById(R.id.day2);
        signDayArr[2]=(ImageView)findViewById(R.id.day3);
        signDayArr[3]=(ImageView)findViewById(R.id.day4);
        signDayArr[4]=(ImageView)findViewById(R.id.day5);
        signDayArr[5]=(ImageView)findViewById(R.id.day6);
        signDayArr[6]=(ImageView)findViewById(R.id.day7);
        signDayArr[7]=(ImageView)findViewById(R.id.day8);
        signDayArr[8]=(ImageView)findViewById(R.id.day9);
        signDayArr[9]=(ImageView)findViewById(R.id.day10);
        signDayArr[10]=(ImageView)findViewById(R.id.day11);
        signDayArr[11]=(ImageView)findViewById(R.id.day12);
        signDayArr[12]=(ImageView)findViewById(R.id.day13);
        signDayArr[13]=(ImageView)findViewById(R.id.day14);

        linqu1.setOnClickListener(this);
        linqu2.setOnClickListener(this);
        linqu3.setOnClickListener(this);
        linqu4.setOnClickListener(this);
        linqu5.setOnClickListener(this);
        linqu6.setOnClickListener(this);
        linqu7.setOnClickListener(this);
        linqu8.setOnClickListener(this);
        signBtn.setOnClickListener(this);
        renwuBtn.setOnClickListener(this);
        shouhuoBtn.setOnClickListener(this);
        lotterBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }


    /**
     * Each tick lights imgArr[lightPosition] and hides the one before it, and lightPosition runs 0
     * to 8 and then wraps. onFinish restarts this same timer while runCount is not zero. After the
     * fourth period it stops the timer, enables the button, resets runCount and lightPosition, and
     * opens rewardView at lunckyPosition.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Each spin starts from the first light. Restarts through start() skip this, so laps
            // continue from wherever the last tick stopped.
            lightPosition=0;
        }
        public void onTick(long millisUntilFinished) {
            Log.i(">>>","---"+lightPosition);
               if(runCount>0){

                   if(lightPosition > 0 && lightPosition<=8){
                       imgArr[lightPosition-1].setVisibility(View.INVISIBLE);
                   }
                   if(lightPosition<8 && lightPosition >= 0) {
                       imgArr[lightPosition].setVisibility(View.VISIBLE);
                   }

               }else if(runCount == 0 && lightPosition<=lunckyPosition){

                   if(lightPosition>0){
                       imgArr[lightPosition-1].setVisibility(View.INVISIBLE);
                   }

                   if(lightPosition<8 && lightPosition >= 0) {
                       imgArr[lightPosition].setVisibility(View.VISIBLE);
                   }

               }
               lightPosition++;
               if(lightPosition>8){
                   lightPosition=0;
               }

        }
        public void onFinish() {
           Log.i(">>>","onFinish=="+runCount+",lightPosition="+lightPosition);
            ImageView lastIcon=imgArr[7];

            if(runCount!=0) {
                lastIcon.setVisibility(View.INVISIBLE);
                // This runs only when runCount is 1, at the fourth finish. The running timer keeps
                // the interval it was built with, so the raise applies to the next spin's new
                // TimeCount, for example 100 then 150.
                if (runCount < 2){
                    timeC=timeC+50;
                }

                if(time1 !=null){
                    time1.cancel();
                    time1.start();
                }
                --runCount;
            }

            // The fourth finish decrements runCount to 0 and reaches this branch in the same call,
            // cancelling the timer it just restarted.
            if(runCount==0){

                if(time1 !=null){
                    time1.cancel();
                }
                lotterBtn.setClickable(true);
                lotterBtn.setEnabled(true);
                if(lunckyPosition != imgArr.length ){
                    lastIcon.setVisibility(View.INVISIBLE);
                }
                // Reset so the next spin runs four laps from the first light.
                runCount=4;
                lightPosition=0;

                if(lotterAct.rewardView != null){
                    lotterAct.rewardView.showWindow(viewGroup,lunckyPosition);
                }
                return;
            }
        }
    }
}
