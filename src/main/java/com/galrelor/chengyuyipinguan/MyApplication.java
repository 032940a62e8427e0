/*
 * Sets up the process-wide state and third-party SDKs when the app starts, then starts two
 * background downloads: one for the current date and one for four product lists. Results land in
 * public static fields that other screens read: the date key dateStr, the counters todayTimes and
 * allTimes read from SPUtil, the four WareBean lists, and the isLoadData flag. onCreate must set
 * instance and sAppContext first, because the network callbacks and the static handler use that
 * context. The lists start empty in initData and are replaced as a set once a config reply parses;
 * getWareLocad can refill them from Constant.shopData instead.
 */
package com.galrelor.chengyuyipinguan;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrelor.chengyuyipinguan.ExChange.bean.WareBean;
import com.zalrania.stat.LBStat;
import com.zalrania.stat.utils.HttpUtils;
import com.zalrania.stat.utils.Utils;
import com.selroren.dsp.manager.MhAdManagerHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Shared counters and flags are static, so every screen sees one copy for the life of the
     * process.
     */
    public static boolean isTodaySign = false;
    public static boolean isLoadData = false;
    private Handler mHandler;
    public static MyApplication instance;
    public static int signTimes=0;
    public static double muWallet=0.00;
    public static boolean todaySignIsOver=false;
    public static Context sAppContext;
    public static int allTimes=0;
    public static long nowTime=0;
    public static long nowDate=0;
    /**
     * The "MM-dd" pattern makes a day key with no year; for example, March 5 becomes "03-05", so
     * the same key comes back each year. This one formatter instance is used from the OkHttp
     * callback thread.
     */
    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM-dd");
    public static String dateStr;
    public static int todayTimes=0;

    /**
     * Filled, in order, from the JSON arrays "one", "two", "three" and "four".
     */
    public static List<WareBean> mWareList1;
    public static List<WareBean> mWareList2;
    public static List<WareBean> mWareList3;
    public static List<WareBean> mWareList4;

    /**
     * Background callbacks send messages to this static Handler so the toast is shown from its
     * thread. Only message code 273 is acted on, and getWareDataOnline sends it when the request
     * fails. It relies on sAppContext, so it needs onCreate to have run.
     */
    public static android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what==273) {
                Toast.makeText(sAppContext,"网络请求失败，请检查网络",Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Holds whichever Handler a caller registers; nothing in this class posts to it.
     */
    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // These are assigned before anything else because later statements and every async
        // callback read sAppContext.
        instance=this;
        sAppContext=getApplicationContext();
        TTAdManagerHolder.init(getApplicationContext());
        MhAdManagerHolder.init(this, Constant.MAHAYOAPPID);

        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "");

        UMConfigure.setProcessEvent(true);
        /**
         * 设置统计场景
         */
        //普通统计场景，如果只进行埋点事件统计，请使用这种场景即可
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        /**
         * 初始化LBStat SDK
         * @param context Context
         * @param auId auId
         * @param apiKey apiKey
         * @param channelId channelId
         * @param domain 域名
         */
        LBStat.init(
                getApplicationContext(), "YOUR_AU_ID", getString(R.string.app_key),
                Utils.getMetaData(getApplicationContext(), "UMENG_CHANNEL1"), "stat.example");

        // USER_ID must be set before the next statement, because the stats URL embeds it as the
        // code parameter.
        Constant.USER_ID= GetDeviceId.getDeviceId(getApplicationContext());

        // Reports the package, device id and "channel-build" pair. Nothing here depends on the
        // reply, and a failed request is ignored.
        HttpUtils.getString( "https://api.example/open/app/stats.do?pagename="+ Constant.packet+"&code="+Constant.USER_ID+"&from="+ Utils.getMetaData(getApplicationContext(),"UMENG_CHANNEL")+"-"+ Constant.DABAO,
                new HttpUtils.Callback<String>() {
                    @Override
                    public void onSucceed(String data) {
                        JSONObject sendApiJson,infoAPI;
                        try {
                            sendApiJson = new JSONObject(data);
                            infoAPI=sendApiJson.getJSONObject("info");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Exception e) {

                    }
                });

        // The date and config requests run at the same time. Until the date request finishes,
        // dateStr is null and todayTimes is 0, so code that reads them right after startup sees
        // those values.
        getOnlineTimeDate("https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp");
        initData();
    }

    // Uses the server time for today's date; falls back to the local clock on failure
    private void getOnlineTimeDate(String url) {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .method("GET",null)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Falls back to the device clock, so the day key follows local time when the
                // server cannot be reached or its answer cannot be read.
                nowDate=new Date().getTime();
                dateStr=simpleDateFormat.format(new Date(nowDate));
                // For example, the key becomes "today_time03-05", so each day's count is stored
                // separately and defaults to 0.
                todayTimes=(int)SPUtil.get(sAppContext,"today_time"+dateStr,0);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body can be read only once, so it is kept in data.
                String data=response.body().string();
                if(data!=""){
                    JSONObject timeData = null;
                    try {
                        timeData = new JSONObject(data);
                        // Expects a reply such as {"data":{"t":...}}, where t is epoch
                        // milliseconds, because Date(long) takes milliseconds.
                        JSONObject timeDate=timeData.getJSONObject("data");
                        nowDate=timeDate.getLong("t");
                        dateStr=simpleDateFormat.format(new Date(nowDate));
                        todayTimes=(int)SPUtil.get(sAppContext,"today_time"+dateStr,0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Calling onFailure directly sends an unreadable reply down the same
                        // local-clock fallback.
                        onFailure(call, new IOException(e));
                    }
                } else {
                    onFailure(call, new IOException("empty time answer"));
                }
            }
        });
    }

    private void initData() {
        // Total count kept across launches under "all_time"; it is 0 on the first run.
        allTimes=(int)SPUtil.get(sAppContext,"all_time",0);
        mWareList1=new ArrayList<>();
        mWareList2=new ArrayList<>();
        mWareList3=new ArrayList<>();
        mWareList4=new ArrayList<>();
        getWareDataOnline(0);
    }

    /**
     * Downloads the product config without blocking. On a network failure it clears isLoadData and
     * sends message 273 for the toast. On success it parses the four arrays. All four getJSONArray
     * calls run before any list is assigned, so a missing key throws and leaves the current lists
     * unchanged.
     */
    public static void getWareDataOnline(final int i) {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url("https://config.example/open/data/config.json?key=baojiandashi")
                .method("GET",null)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isLoadData=false;
                // This runs on OkHttp's worker thread, so the toast is handed to the handler
                // instead of being shown here.
                handler.sendEmptyMessage(273);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String data=response.body().string();
                if(data!=""){
                    Gson gson=new Gson();
                    try {
                        JSONObject sendApiJson = new JSONObject(data);
                        JSONArray onejson=sendApiJson.getJSONArray("one");
                        JSONArray twojson=sendApiJson.getJSONArray("two");
                        JSONArray threejson=sendApiJson.getJSONArray("three");
                        JSONArray fourjson=sendApiJson.getJSONArray("four");

                        // The anonymous TypeToken subclass keeps the generic List<WareBean> type,
                        // which erasure would otherwise lose, so Gson builds WareBean items.
                        mWareList1=gson.fromJson(onejson.toString(), new TypeToken<List<WareBean>>() {
                        }.getType());
                        mWareList2=gson.fromJson(twojson.toString(), new TypeToken<List<WareBean>>() {
                        }.getType());
                        mWareList3=gson.fromJson(threejson.toString(), new TypeToken<List<WareBean>>() {
                        }.getType());
                        mWareList4=gson.fromJson(fourjson.toString(), new TypeToken<List<WareBean>>() {
                        }.getType());
                        // Set only after all four lists are replaced, so a true value means a full
                        // set is loaded.
                        isLoadData=true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same parsing as getWareDataOnline, but it runs on the calling thread from the stored
     * Constant.shopData text and does not touch isLoadData.
     */
    public static void getWareLocad() {
        if(Constant.shopData!=""){
            try {
                Gson gson=new Gson();
                JSONObject sendApiJson = new JSONObject(Constant.shopData);
                JSONArray onejson=sendApiJson.getJSONArray("one");
                JSONArray twojson=sendApiJson.getJSONArray("two");
                JSONArray threejson=sendApiJson.getJSONArray("three");
                JSONArray fourjson=sendApiJson.getJSONArray("four");

                mWareList1=gson.fromJson(onejson.toString(), new TypeToken<List<WareBean>>() {
                }.getType());
                mWareList2=gson.fromJson(twojson.toString(), new TypeToken<List<WareBean>>() {
                }.getType());
                mWareList3=gson.fromJson(threejson.toString(), new TypeToken<List<WareBean>>() {
                }.getType());
                mWareList4=gson.fromJson(fourjson.toString(), new TypeToken<List<WareBean>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
