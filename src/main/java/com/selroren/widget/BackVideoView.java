/*
 * Builds a full-screen end card for a video ad from a JSON response. The constructor reads the
 * "content" object and starts a background thread to fetch one bitmap: the icon when act equals
 * AdUtil.ACT_DOWNLOAD, otherwise the large image. That thread's callback messages handler whether
 * the fetch succeeds or fails. handler then runs initView on the thread that built the view, which
 * adds a close image, the picture, text and an action button, and reports onAdShow and the
 * impression to the owning AdView. onTouch records touches on the button into clickModel, drops
 * taps that come too quickly, and hands a click to AdUtil.handleActionUrl.
 */
package com.selroren.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroren.AdView;
import com.selroren.madsdk.util.Log;
import com.selroren.model.ClickModel;
import com.selroren.util.AdUtil;
import com.selroren.util.AppUtil;
import com.selroren.dsp.utils.picture.BitmapUtil;

import org.json.JSONObject;

public class BackVideoView  extends RelativeLayout implements View.OnTouchListener{

    private static final String TAG = "BackVideoView";
    private final Context mContext;
    private String backImgUrl;
    private String backIconUrl;
    private String desc;

    /**
     * Fixed view ids that the RelativeLayout BELOW rules refer to. Only one branch of initView
     * runs, so id0 serves either the large image or the icon, and id1 either the description or
     * the title.
     */
    private final int id0=598921;
    private final int id1=598928;
    private final int id2=598929;
    private final int id3=598930;

    /**
     * Holds touch coordinates and times gathered across ACTION_DOWN and ACTION_UP, plus clickTime
     * from the last tap, counted or dropped; it is passed along with each click.
     */
    ClickModel clickModel = new ClickModel();
    private Button button;
    private String title;
    /**
     * Chooses the layout: AdUtil.ACT_DOWNLOAD selects the icon, title and download layout, and any
     * other value, including the 0 left when "content" is missing, selects the image layout.
     */
    private int act = 0;
    public BackVideoView(Context context, AdView parentView, JSONObject jsonObject) {
        super(context);
        this.mContext=context;
        this.adView=parentView;
        // optJSONObject returns null for a missing key; every text field then stays null, and only
        // the default act decides which URL is fetched.
        JSONObject content = jsonObject.optJSONObject("content");
        if (content!=null){
            // optString gives an empty string for a missing key, which the TextUtils.isEmpty
            // checks in initView treat as absent.
            backImgUrl = content.optString("img_url");
            backIconUrl = content.optString("icon_url");
            desc = content.optString("description");
            title = content.optString("title");
            act = content.optInt("act");
            Log.d("BackVideoView  desc ", desc," title ",title);
        }

        // Only one bitmap is fetched, so only backBitmap or iconBitmap gets set, matching the
        // branch initView takes on the same act value.
        if(act != AdUtil.ACT_DOWNLOAD){
            new Thread(new BitmapUtil.BitmapRunnable(backImgUrl, new BitmapUtil.Callback() {
                @Override
                public void success(Bitmap bitmap) {
                    // Written on the loader thread and read in initView after the message, which
                    // the handler delivers on the thread that created it.
                    backBitmap = bitmap;

                    if (handler!=null){
                        handler.sendEmptyMessage(0);
                    }

                }

                @Override
                public void fail() {
                    // A failed load still sends the message, so the card is laid out without the
                    // picture instead of never being built.
                    if (handler!=null){
                        handler.sendEmptyMessage(0);
                    }
                }
            })).start();
        }else {
            new Thread(new BitmapUtil.BitmapRunnable(backIconUrl, new BitmapUtil.Callback() {
                @Override
                public void success(Bitmap bitmap) {
                    iconBitmap = bitmap;

                    if (handler!=null){
                        handler.sendEmptyMessage(0);
                    }

                }

                @Override
                public void fail() {
                    Log.d(TAG, "fail: backIconUrl");

                    if (handler!=null){
                        handler.sendEmptyMessage(0);
                    }
                }
            })).start();
        }


    }


    /**
     * Created by a field initializer during construction, so it is bound to the constructing
     * thread's Looper and initView runs there. Any message, whatever its what value, triggers a
     * full initView, and each loader callback sends one.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            initView();
        }
    };



    private void initView(){
        setBackgroundColor(Color.parseColor("#cc000000"));
        closeBitmap = BitmapUtil.readFromJar("m_close.png");

        // If the bundled close image cannot be read, no close control is added.
        if (closeBitmap!=null){
            closeImageView = new ImageView(mContext);
            closeImageView.setImageBitmap(closeBitmap);
            closeImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close event is reported before finishing; the cast requires the Context
                    // to be an Activity, otherwise it throws ClassCastException.
                    adView.notifyEvent("onAdClose",null);
                    ((Activity)mContext).finish();
                }
            });

            // If dip2px returns 50, the close image is a 60 px square (50 * 1.2) placed 50 px in
            // from the top and left edges.
            int with = AppUtil.dip2px(mContext, 25);
            int realWith= (int) (with*1.2);
            LayoutParams params = new LayoutParams(realWith, realWith);
            params.topMargin = with;
            params.leftMargin = with;
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);
            addView(closeImageView,params);
        }

        // Both sizes are fractions of the card's current height: at 1000 px the picture is 300 px
        // tall and sits 150 px down, and the description box is 150 px tall. If the view has no
        // size yet when the message runs, both are 0.
        int realHeight= (int) (getHeight()*0.3);
        int marginTop= (int) (getHeight()*0.15);
        if(act != AdUtil.ACT_DOWNLOAD){

            if (backBitmap!=null){
                backImageView= new ImageView(mContext);
                backImageView.setImageBitmap(backBitmap);
                backImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                backImageView.setId(id0);
                Log.d(TAG, "initView width "+getWidth()+" height "+getHeight());
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, realHeight);
                params.setMargins(0,marginTop,0,0);
                addView(backImageView,params);
            }
            // With the picture, the description sits under it in 12 dp text; without it, the
            // description is centred in the card in 15 dp text.
            if (!TextUtils.isEmpty(desc)){
                descTextView = new TextView(mContext);
                descTextView.setText(desc);
                descTextView.setId(id1);
                descTextView.setGravity(Gravity.LEFT);
                descTextView.setTextColor(Color.WHITE);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, marginTop);
                if (backImageView!=null){
                    // dip2px and then px2sp turn the dp size into sp, because setTextSize(float)
                    // takes sp units.
                    descTextView.setTextSize(AppUtil.px2sp(mContext, AppUtil.dip2px(mContext, 12)));
                    params.addRule(BELOW, backImageView.getId());
                }else {
                    descTextView.setTextSize(AppUtil.px2sp(mContext, AppUtil.dip2px(mContext, 15)));
                    params.addRule(CENTER_IN_PARENT);
                }
                addView(descTextView,params);

            }
            // 0 means no anchor. Otherwise the button goes below the lowest view that exists: the
            // description first, else the picture.
            int topId=0;
            if (descTextView!=null){
                topId=descTextView.getId();
            }else if (backImageView!=null){
                topId=backImageView.getId();
            }

            button = new Button(mContext);
            button.setText("查看一下");
            button.setTextSize(AppUtil.px2sp(mContext, AppUtil.dip2px(mContext, 13)));
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.BLUE);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Button size follows the card width: at 1080 px it is 356 by 108 px. The topMargin is
            // a raw 120 px, not converted from dp.
            params.width= (int) (getWidth()*0.33);
            params.height= (int) (getWidth()*0.1);
            if (topId!=0){
                params.addRule(BELOW, topId );
            }
            params.addRule(CENTER_HORIZONTAL);
            params.topMargin=120;
            addView(button,params);

            // The impression is reported after the views are added, once for each initView call.
            adView.notifyEvent("onAdShow", null);
            adView.responseHelper.setImpressed(mContext);

        }else {

            if (iconBitmap!=null){
                iconImageView = new ImageView(mContext);
                iconImageView.setImageBitmap(iconBitmap);
                iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconImageView.setId(id0);
                Log.d(TAG, "initView width "+getWidth()+" height "+getHeight());
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, realHeight);
                // The top margin is 70% of realHeight (210 px for a 1000 px card). The width and
                // height set next replace realHeight with a square of 30% of the card width, e.g.
                // 324 px at 1080 px.
                params.setMargins(0,(int) (realHeight*0.7),0,0);

                params.width= (int) (getWidth()*0.3);
                params.height= (int) (getWidth()*0.3);
                params.addRule(CENTER_HORIZONTAL);
                addView(iconImageView,params);
            }

            if (!TextUtils.isEmpty(title)){
                titleTextView = new TextView(mContext);
                titleTextView.setText(title);
                titleTextView.setId(id1);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextColor(Color.WHITE);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Under the icon the title uses 25 dp text; with no icon it is centred in the card
                // in 30 dp text.
                if (iconImageView!=null){
                    titleTextView.setTextSize(AppUtil.px2sp(mContext, AppUtil.dip2px(mContext, 25)));
                    params.addRule(BELOW, iconImageView.getId());
                    params.addRule(CENTER_HORIZONTAL);
                    params.topMargin = 25;
                }else {
                    titleTextView.setTextSize(AppUtil.px2sp(mContext, AppUtil.dip2px(mContext, 30)));
                    params.addRule(CENTER_IN_PARENT);
                }
                addView(titleTextView,params);
            }

            if (!TextUtils.isEmpty(desc)){
                descTextView = new TextView(mContext);
                descTextView.setText(desc);
                descTextView.setId(id2);
                descTextView.setGravity(Gravity.LEFT);
                descTextView.setTextColor(Color.WHITE);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The description anchors under the title if present, else under the icon; with
                // neither, it is centred in 22 dp text.
                int topId = 0;
                if (titleTextView!=null){
                    topId=titleTextView.getId();
                }else if (iconImageView!=null){
                    topId=iconImageView.getId();
                }
                if(topId != 0){
                    descTextView.setTextSize(AppUtil.px2sp(mContext, AppUtil.dip2px(mContext, 18)));
                    params.addRule(BELOW, topId);
                    params.topMargin = 30;
                    params.leftMargin = 40;
                }else{
                    descTextView.setTextSize(AppUtil.px2sp(mContext, AppUtil.dip2px(mContext, 22)));
                    params.addRule(CENTER_IN_PARENT);
                    params.leftMargin = 40;
                }

                addView(descTextView,params);
            }
            // The button goes below the lowest existing element, checked in the order description,
            // title, icon. With none, it stays horizontally centred at the top, 120 px down.
            int topId = 0;
            if (descTextView!=null){
                topId=descTextView.getId();
            }else if (titleTextView!=null){
                topId=titleTextView.getId();
            }else if (iconImageView!=null){
                topId=iconImageView.getId();
            }


            button = new Button(mContext);
            button.setText("点击下载");
            button.setTextSize(AppUtil.px2sp(mContext, AppUtil.dip2px(mContext, 13)));
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.BLUE);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.width= (int) (getWidth()*0.33);
            params.height= (int) (getWidth()*0.1);
            if (topId!=0){
                params.addRule(BELOW, topId);
            }
            params.addRule(CENTER_HORIZONTAL);
            params.topMargin=120;
            addView(button,params);

            adView.notifyEvent("onAdShow", null);
            adView.responseHelper.setImpressed(mContext);

        }


        // The button is created in both branches, so the listener is attached whenever initView
        // finishes.
        if (button!=null){
            button.setOnTouchListener(this);
        }

    }

    /**
     * Filled by the loader callback and by initView; a null field means its fetch failed or its
     * part was not built.
     */
    private Bitmap backBitmap;
    private ImageView backImageView;
    private Bitmap closeBitmap;
    private ImageView closeImageView;
    private Bitmap iconBitmap;
    private ImageView iconImageView;

    private TextView titleTextView;
    private TextView descTextView;

    AdView adView;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN only records the position in view and screen coordinates plus the
                // time; nothing is sent until ACTION_UP.
                clickModel.down_x = motionEvent.getX();
                clickModel.down_y = motionEvent.getY();
                clickModel.raw_down_x = motionEvent.getRawX();
                clickModel.raw_down_y = motionEvent.getRawY();
                clickModel.click_down_time = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                clickModel.up_x = motionEvent.getX();
                clickModel.up_y = motionEvent.getY();
                clickModel.raw_up_x = motionEvent.getRawX();
                clickModel.raw_up_y = motionEvent.getRawY();
                clickModel.click_up_time = System.currentTimeMillis();
                // viewWidth/viewHeight and reqWidth/reqHeight both take this card's size, not the
                // button's.
                clickModel.viewHeight = getHeight();
                clickModel.viewWidth = getWidth();
                clickModel.reqHeight = getHeight();
                clickModel.reqWidth = getWidth();
                long currTime = System.currentTimeMillis();
                // The gap is measured from the previous tap, counted or not, so a run of taps each
                // closer than MIN_CLICK_SPACE_TIME to the last one is all dropped. For example,
                // with a 500 ms window, taps at 0, 300 and 600 ms after a counted click are all
                // ignored.
                long space = currTime - clickModel.clickTime;
                if (space < ClickModel.MIN_CLICK_SPACE_TIME) {
                    clickModel.clickTime = currTime;
                    return true;
                }
                clickModel.clickTime = currTime;
                // 点击了
                adView.notifyEvent("onAdClick", null);
                // Click data comes from the AdView's responseHelper, not from the constructor's
                // JSON; clickModel carries the gesture.
                JSONObject clickJsonObject = adView.responseHelper.getClickJSONObject();
                AdUtil.handleActionUrl(adView.getContext(), adView, clickJsonObject, clickModel);
                break;
        }
        return true;
    }
}
