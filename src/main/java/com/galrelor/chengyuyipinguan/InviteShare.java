/*
 * Shows invite-reward figures built from counters kept through SPUtil, and lets the user open a
 * share popup or a rules screen. onCreate binds the views and starts readQudao's request for a
 * new-registration count. It then renders once with that count still zero and logs an "inviteView"
 * event through DayTJ. When the request succeeds, newRegCnt is set and a message to mHandler
 * reruns refreshUI, which may then add friends from the count. refreshUI either works out today's
 * amounts by spending per-friend counters, or shows previously stored values.
 */
package com.galrelor.chengyuyipinguan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelor.chengyuyipinguan.Share.SharePopupWindow;
import com.zalrania.stat.utils.HttpUtils;
import com.zalrania.stat.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteShare extends AppCompatActivity implements View.OnClickListener{
    private RelativeLayout mLayoutRoot;
    private ImageView inviteFriend;
    private Button ruleBtn;
    private TextView totalProfie,todayProfie,directBenifit,negBenifit,friendNum;
    private View mContentView;
    private ImageView fanhuiBtn;
    // refreshes the UI once the new-registration count has arrived
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The what-code must match the one readQudao sends; any other message is ignored.
            if (msg.what ==  0x123) {
                refreshUI();
            }
        }
    };
    /**
     * Written by readQudao's success callback and read by refreshUI; it stays 0 if the request
     * fails, and then the friend-adding steps do nothing.
     */
    private int newRegCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_share);
        mLayoutRoot = (RelativeLayout) findViewById(R.id.bottomshare);
        inviteFriend= (ImageView) findViewById(R.id.inviteFriend);
        inviteFriend.setOnClickListener(this);
        ruleBtn = (Button) findViewById(R.id.rule);
        ruleBtn.setOnClickListener(this);
        totalProfie = (TextView) findViewById(R.id.totalProfie);
        todayProfie = (TextView) findViewById(R.id.TodayProfit);
        directBenifit = (TextView) findViewById(R.id.directNum);
        negBenifit = (TextView) findViewById(R.id.negNum);
        friendNum = (TextView) findViewById(R.id.freindNum);
        fanhuiBtn = (ImageView) findViewById(R.id.fanhui);
        fanhuiBtn.setOnClickListener(this);
        // readQudao only starts the request, so the refreshUI call below renders with newRegCnt
        // still 0; the real count arrives later through mHandler.
        readQudao();
        refreshUI();
        DayTJ(this,"inviteView");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.inviteFriend:
                share();
                break;
            case R.id.fanhui:
                finish();
                break;
            case R.id.rule:
                showRuleView();
                break;
        }
    }

    public void showRuleView(){
        startActivity(new Intent(InviteShare.this, InviteRuleActivity.class));
    }

    public static void DayTJ(Context activity, String tjstr){
        // The analytics event id is the UMENG_CHANNEL metadata value with tjstr appended, so the
        // same event is counted separately for each channel.
        MobclickAgent.onEvent(activity, Utils.getMetaData(activity.getApplicationContext(),"UMENG_CHANNEL")+tjstr);
        String TJ3String = ClientFunction.GetEventName2(tjstr);
        String urltj3_lb_url = "https://api.example/open/app/maidian.do?pagename="+Constant.packet+"&code="+ Constant.USER_ID+"&from="+ Utils.getMetaData(activity.getApplicationContext(),"UMENG_CHANNEL")+"-"+Constant.DABAO;

        // The same event is also sent to the tracking endpoint, with tjstr as event1 and the
        // URL-encoded ClientFunction.GetEventName2(tjstr) as event2; the reply is only parsed as
        // JSON, and failures are ignored.
        HttpUtils.getString(urltj3_lb_url + "&event1="+tjstr+"&event2="+Utils.urlEncode(TJ3String), new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String result) {
                try {
                    new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public void refreshUI(){
        DecimalFormat df   = new DecimalFormat("######0.00");
        // floor(random*2) is 0 or 1, so each run picks baseDirect as 0.4 or 0.5 and baseNeg as 0.3
        // or 0.4.
        double baseDirect = (Math.floor(Math.random()*2)+4)/10;
        double baseNeg = (Math.floor(Math.random()*2)+3)/10;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate    =   new    Date(System.currentTimeMillis());//获取当前时间
        String str      =   sdf.format(curDate);
        String shareDate = (String) SPUtil.get(this,"SHAREDATE","");
        // An empty stored SHAREDATE becomes a day far in the past, so the comparison below returns
        // false and the else branch runs.
        if (shareDate.equals("")){
            shareDate = "2000-01-01 00:00:00";
        }
        // The spending branch runs only when today's date is on or before the stored SHAREDATE
        // day.
        if (isDate2Bigger(str, shareDate)){
            int shareNum = Integer.parseInt((String)SPUtil.get(this,"SHARENUM","0"));
            double todaydirect = 0;

            // Each run of this branch lowers every positive SHARETIME counter by one and adds
            // baseDirect for it; for example, counters 5, 0, 2 with baseDirect 0.4 become 4, 0, 1
            // and give todaydirect 0.8.
            for (int i=0; i<shareNum;i++){
                int tmpTime = Integer.parseInt((String)SPUtil.get(this,"SHARETIME"+(i+1),"0"));
                if (tmpTime>0){
                    tmpTime = tmpTime - 1;
                    SPUtil.put(this,"SHARETIME"+(i+1),""+tmpTime);
                    todaydirect += baseDirect;
                }
            }
            directBenifit.setText(""+df.format(todaydirect));
            // Stored by plain string concatenation, without the two-decimal format used on the
            // label.
            SPUtil.put(this,"TODAYDIRECT",""+todaydirect);
            double todayneg = 0;
            // NEGTIME is spent only once there are at least two friends, adding at most one
            // baseNeg per run.
            if (shareNum>=2){
                int tmpNt = Integer.parseInt((String)SPUtil.get(this,"NEGTIME","0"));
                if (tmpNt>0){
                    tmpNt = tmpNt - 1;
                    SPUtil.put(this,"NEGTIME",""+tmpNt);
                    todayneg+=baseNeg;
                }
            }

            SPUtil.put(this,"TODAYNEG",""+todayneg);
            negBenifit.setText(""+df.format(todayneg));

            // Each 8 new registrations add a friend; fewer than 8 change nothing. Example: shareNum 3
            // and newRegCnt 19 make shareNum 5 and set SHARETIME4 and SHARETIME5 to "5".
            if (newRegCnt/8>0){
                shareNum = shareNum + newRegCnt/8;
                for (int i=1; i<newRegCnt/8+1; i++){
                    SPUtil.put(this,"SHARETIME"+(shareNum-newRegCnt/8+i),"5");
                }
                SPUtil.put(this,"SHARENUM",""+shareNum);
                // When the new friend total is even, NEGTIME is reset to "5".
                if (shareNum%2==0){
                    SPUtil.put(this,"NEGTIME","5");
                }
            }

            friendNum.setText(""+shareNum);
            // Today's two amounts are added to the stored TOTALPROFIE for display only; the sum is
            // not written back here.
            double totalData = Double.parseDouble((String) SPUtil.get(this,"TOTALPROFIE","0.00")) + todaydirect+todayneg;
            todayProfie.setText(""+df.format(todaydirect+todayneg));
            totalProfie.setText(""+df.format(totalData));
        }else {
            // Here nothing is spent: only friends from newRegCnt are added, the stored
            // TODAYDIRECT, TODAYNEG and TOTALPROFIE texts are shown as stored, and todayProfie is
            // not updated.
            int shareNum = Integer.parseInt((String)SPUtil.get(this,"SHARENUM","0"));
            if (newRegCnt/8>0){
                shareNum = shareNum + newRegCnt/8;
                for (int i=1; i<newRegCnt/8+1; i++){
                    SPUtil.put(this,"SHARETIME"+(shareNum-newRegCnt/8+i),"5");
                }
                SPUtil.put(this,"SHARENUM",""+shareNum);
                if (shareNum%2==0){
                    SPUtil.put(this,"NEGTIME","5");
                }
            }

            friendNum.setText(""+shareNum);

            String todayD = (String) SPUtil.get(this,"TODAYDIRECT","0.00");
            directBenifit.setText(todayD);
            String todayN = (String) SPUtil.get(this,"TODAYNEG","0.00");
            negBenifit.setText(todayN);
            String totalday = (String) SPUtil.get(this,"TOTALPROFIE","0.00");
            totalProfie.setText(totalday);
        }
    }

    /**
     * Returns true when str1's calendar day is on or before str2's. The pattern holds only the
     * date and parse reads a leading match, so the time part is ignored and two times on the same
     * day give true.
     */
    public static boolean isDate2Bigger(String str1, String str2) {
        boolean isBigger = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(str1);
            dt2 = sdf.parse(str2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dt1.getTime()<=dt2.getTime()){
            isBigger = true;
        }else {
            isBigger = false;
        }
        return isBigger;
    }
    public void share(){
        SharePopupWindow shareView = new SharePopupWindow(InviteShare.this,"http://www.baidu.com");
        // The popup is anchored at the bottom of the bottomshare layout, with the given URL passed
        // to SharePopupWindow.
        shareView.showAtLocation(mLayoutRoot, Gravity.BOTTOM, 0, 0);
    }

    public void readQudao(){
        final String urlS = "https://api.example/open/cy/newreg.do?from=3377";
        HttpUtils.getString(urlS, new HttpUtils.Callback<String>() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    // Only status "succ" with newreg as a numeric string updates newRegCnt and
                    // triggers a refresh; other statuses and request failures leave both
                    // unchanged.
                    if (status.equals("succ")) {
                        String newreg = object.getString("newreg");
                        newRegCnt = Integer.parseInt(newreg);

                        // Going through mHandler makes refreshUI run on the thread that created
                        // the activity, not on whichever thread delivers this callback.
                        Message msg = new Message();
                        msg.what = 0x123;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
