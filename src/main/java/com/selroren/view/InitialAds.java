/*
 * Shows a full-screen image ad inside an AdView, with a countdown label in the top-right corner
 * that the user can tap to close. The constructor may find an image URL already in the AdView's
 * extraJson and build the layout at once. Otherwise it starts a background request that fills
 * imgUrl and sImgUrl and sends CREATE_VIEW to a main-looper handler, which then builds the layout.
 * Building the layout reports onAdShow and an impression, starts the one-second countdown, and
 * makes this view its own touch listener so taps report clicks. destroy sets a flag and clears the
 * handler so that late messages do nothing.
 */
package com.selroren.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroren.AdView;
import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;
import com.selroren.model.ClickModel;
import com.selroren.net.HttpUtil;
import com.selroren.util.AdManager;
import com.selroren.util.AdUtil;
import com.selroren.util.AppUtil;
import com.selroren.dsp.utils.picture.BitmapUtil;
import com.selroren.dsp.utils.picture.ImageLoader;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitialAds extends RelativeLayout implements View.OnTouchListener {

    /**
     * Fixed id given to the image container at the end of createViewLayout.
     */
    protected final static int imageId = 10221;

    /**
     * Message code sent by reqRunnable only after imgUrl and sImgUrl are filled, so the handler
     * builds the layout with the final URLs.
     */
    private final int CREATE_VIEW = 35;

    /**
     * Written only by destroy and read in handleMessage on the main thread, so a layout request
     * that arrives after teardown is dropped.
     */
    private boolean destroyed;

    AdView parentView;

    RelativeLayout imgContainerView;
    ImageView imgV;
    ImageView sImgV;
    /**
     * Main image URL. An empty value at layout time selects the failure branch of
     * createViewLayout. It is set by the assignment inside the constructor's condition or by
     * reqRunnable.
     */
    String imgUrl = "";

    /**
     * Optional small corner image. The exact value "xf" selects a bitmap bundled in the jar
     * instead of a download.
     */
    String sImgUrl = "";

    LinearLayout countRL;
    TextView countText;

    /**
     * Bound to the main looper so the layout build and every countdown tick run on the UI thread,
     * even when reqRunnable sends the message from its worker thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CREATE_VIEW && !destroyed) {
                createViewLayout(mContext);
            }
        }
    };

    public final String TAG = InitialAds.class.getSimpleName();

    // countdown in seconds before the ad can be closed
    private int v_time = 5;



    /**
     * Countdown tick that reposts itself every 1000 ms. Example: v_time starts at 5, so the ticks
     * show 4, 3, 2 and 1. The fifth tick reaches 0, sends onEvent with NEED_FINISH_EVENT true,
     * centers the label, switches its text and stops reposting.
     */
    final Runnable removeInitAdRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                v_time--;
                if(v_time == 0){
                    parentView.notifyEvent("onEvent",new JSONObject().put(AdConfig.NEED_FINISH_EVENT, true));
                    countText.setGravity(Gravity.CENTER_HORIZONTAL);
                    countText.setText("\u5b8c\u6210" + "|" + "\u5173\u95ed");
                    if(handler != null){
                        // Also drops any other queued copy of this runnable, so no tick runs after
                        // the countdown has ended.
                        handler.removeCallbacks(removeInitAdRunnable);
                    }
                }else{
                    countText.setText("\u5e7f\u544a\u7b49\u5f85 " + v_time + "s");
                    handler.postDelayed(removeInitAdRunnable, 1000);
                }
            } catch (Exception e) {
                // An exception, including JSONException from put, is only logged, and a failing
                // tick does not repost, which ends the countdown.
                Log.d(e);
            }
        }
    };

    Activity mContext;

    public InitialAds(Activity context, AdView adView) {
        super(context);
        mContext = context;
        parentView = adView;

        // prepare
        if ((adView.extraJson != null) && !TextUtils.isEmpty(imgUrl = adView.extraJson.optString("imgUrl"))) {
            // Preloaded path: imgUrl was already assigned in the condition, so onAdReady is sent
            // and the layout is built synchronously on the caller's thread, before this view is
            // added to the AdView.
            parentView.notifyEvent("onAdReady", null);
            sImgUrl = adView.extraJson.optString("simgurl");
            createViewLayout(context);
        } else {
            // No preloaded image: the ad is fetched off the UI thread and the layout is built
            // later, when CREATE_VIEW arrives.
            new Thread(reqRunnable).start();
        }

        // set layout
        adView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the whole view tree and must run on the UI thread; the constructor and the
     * CREATE_VIEW handler are its two callers. countText is created before the branch on imgUrl,
     * because both branches start removeInitAdRunnable, which writes to it.
     */
    private void createViewLayout(Activity context) {

        setBackgroundColor(Color.WHITE);

        int winW = AppUtil.getMetrics(context).widthPixels;
        int winH = AppUtil.getMetrics(context).heightPixels;
        imgContainerView = new RelativeLayout(context);
        countText = new TextView(context);
        // Black with alpha 0x76, so the label is semi-transparent over the image.
        countText.setBackgroundColor(0x76000000);

        countText.setPadding(10, 15, 10, 15);
        Log.d(TAG, "InitialAds init ");


        // Tapping the label reports onAdClose at any point, whether or not the countdown has
        // finished.
        countText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                parentView.notifyEvent("onAdClose", null);
            }
        });
        countRL = new LinearLayout(context);
        countRL.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 10, 10, 10);
        countRL.addView(countText, lp);
        countText.setText("\u5e7f\u544a\u7b49\u5f85 " + v_time + "s");
        countText.setTextColor(getResources().getColor(android.R.color.white));



        imgV = new ImageView(context);
        sImgV = new ImageView(context);
        int imgMaxSize = 0;
        int screenHeight = 0;

        // The container is the smaller screen side wide and the larger side tall, except in
        // landscape, where both sides use the smaller one. Example: 1080x1920 gives 1080x1920, and
        // 1920x1080 with isHorizontal true gives a centered 1080x1080 box.
        if (winW > winH) {
            screenHeight = winH;
        } else {
            screenHeight = winW;
        }

        if (winW < winH) {
            imgMaxSize = winH;
        } else {
            imgMaxSize = winW;
        }

        if (AppUtil.isHorizontal(context)) {
            imgMaxSize = screenHeight;
        }

        if (parentView != null && !TextUtils.isEmpty(imgUrl)) {
            // ImageLoader fills imgV. FIT_XY stretches the image to the container and ignores its
            // aspect ratio.
            ImageLoader.getInstance(mContext).queuePicture(imgUrl, imgV);
            imgV.setScaleType(ImageView.ScaleType.FIT_XY);

            imgContainerView.addView(imgV, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imgContainerView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams relative_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            relative_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relative_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relative_lp.setMargins(0, 30, 20, 0);
            // Added after imgV so the countdown draws above the image, pinned top-right with
            // margins of 30 px at the top and 20 px at the right.
            imgContainerView.addView(countRL, relative_lp);

            if (!TextUtils.isEmpty(sImgUrl)) {
                if (sImgUrl.equals("xf")) {
                    Bitmap bitmap = BitmapUtil.readFromJar("ifly_ad_jz_icon.png");
                    sImgV.setImageBitmap(bitmap);
                } else {
                    ImageLoader.getInstance(mContext).queuePicture(sImgUrl, sImgV);
                }
                RelativeLayout.LayoutParams relative_adIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The corner box is sized from the screen width. Example: winW 1080 gives 72 by 63
                // px (1080/15 and 1080/17, truncated). FIT_END keeps the picture at the
                // bottom-right of that box.
                relative_adIcon.width = winW / 15;
                relative_adIcon.height = winW / 17;
                sImgV.setScaleType(ImageView.ScaleType.FIT_END);
                relative_adIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relative_adIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imgContainerView.addView(sImgV, relative_adIcon);

            }
            // Show and impression are reported as soon as the layout is built, right after the
            // image loads are queued.
            parentView.notifyEvent("onAdShow", null);
            parentView.responseHelper.setImpressed(getContext());
            // The first tick comes one second after display, so the full 5 seconds are shown.
            handler.postDelayed(removeInitAdRunnable, 1000);

            // Attached only on the success path, so a failed ad never reports clicks.
            setOnTouchListener(this);

        } else {
            try {
                // Failure reports reason 1 and posts the first tick with no delay. Example: from 5
                // the ticks run 4, 3, 2, 1, 0, so NEED_FINISH_EVENT is sent after about 4 seconds.
                parentView.notifyEvent("onAdFailed", new JSONObject().put("reason", 1));
                handler.post(removeInitAdRunnable);
                Log.w("initialAd failed");
            } catch (Exception e) {
                Log.d(e);
            }
        }

        // The arguments are width and height: the smaller side and the size picked above.
        RelativeLayout.LayoutParams imgContainerParams = new RelativeLayout.LayoutParams(screenHeight, imgMaxSize);
        imgContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        imgContainerView.setId(imageId);
        addView(imgContainerView, imgContainerParams);

    }

    /**
     * Runs on the thread started by the constructor. Every exception, including JSON parsing
     * errors, is turned into onAdFailed carrying the exception message.
     */
    Runnable reqRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int winH = AppUtil.getMetrics(mContext).heightPixels;
                int winW = AppUtil.getMetrics(mContext).widthPixels;
                float winDensity = AppUtil.getMetrics(mContext).density;
                // The size is sent in dp, that is, pixels divided by density. Example: 1080x1920
                // at density 3.0 gives width 360 and height 640.
                parentView.adSize.setHeight((int) (winH / winDensity));
                parentView.adSize.setWidth((int) (winW / winDensity));
                parentView.adSize.setBuildType(0);

                JSONObject json = AdManager.createAdReqQuery(mContext, parentView.adSize);

                String res = HttpUtil.httpPost(mContext, AdConfig.AD_SERVER, json);
                // Tabs, carriage returns and newlines become spaces before the response is parsed.
                res = res.replaceAll("[\\t\\n\\r]", " ");

                JSONObject resJson = new JSONObject(res);

                // getJSONObject throws if "data" is absent, which leads to the catch block and
                // onAdFailed.
                JSONObject dataJson = resJson.getJSONObject("data");

                JSONArray ja = dataJson.optJSONArray(parentView.adSize.getAdid());

                if (ja != null && ja.length() > 0) {
                    // Only the first ad listed under this ad id is used.
                    JSONObject nativeAd = (JSONObject) ja.get(0);
                    Log.d("initialAd nativeAd:" + nativeAd);
                    // Tracking and click data go into responseHelper before the image URLs are
                    // read; both setImpressed and onTouch use them later.
                    parentView.responseHelper.setImpressionAndClickFromNativeMaterial(nativeAd);

                    // getJSONArray throws when img_url is missing, so that response fails through
                    // the catch block.
                    JSONArray imgArray = nativeAd.getJSONArray("img_url");

                    if (imgArray != null && imgArray.length() > 0)
                        imgUrl = imgArray.optString(0);

                    JSONArray sImgArray = nativeAd.optJSONArray("img2_url");
                    if (sImgArray != null && sImgArray.length() > 0)
                        sImgUrl = sImgArray.optString(0);

                    try {
                        // Decoding uses the single-argument URLDecoder.decode, which applies the
                        // platform default encoding. A decode failure is ignored, and any value
                        // already decoded keeps its new form.
                        imgUrl = (TextUtils.isEmpty(imgUrl) ? imgUrl : URLDecoder.decode(imgUrl));
                        sImgUrl = (TextUtils.isEmpty(sImgUrl) ? sImgUrl : URLDecoder.decode(sImgUrl));
                    } catch (Exception e) {
                    }

                    parentView.notifyEvent("onAdReady", null);
                    // Hands off to the UI thread. The URL fields written above are read there by
                    // createViewLayout.
                    handler.sendEmptyMessage(CREATE_VIEW);

                } else {
                    // No ad listed for this ad id.
                    parentView.notifyEvent("onAdFailed", new JSONObject().put("hasAd", false));

                }
            } catch (Exception e) {
                try {
                    parentView.notifyEvent("onAdFailed", new JSONObject().put("err", e.getMessage()));
                } catch (Exception ex) {
                }
                Log.d(e);

            }
        }
    };

    /**
     * Kept across events: the down coordinates wait for the matching up event, and clickTime stays
     * from one tap to the next so repeated taps can be filtered.
     */
    private ClickModel clickModel = new ClickModel();

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_DOWN records the press and ACTION_UP reports the click. Returning true keeps
        // later events of the gesture coming to this listener.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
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

                clickModel.viewHeight = getHeight();
                clickModel.viewWidth = getWidth();

                clickModel.reqHeight = getHeight();
                clickModel.reqWidth = getWidth();

                long curTime = System.currentTimeMillis();
                // A tap that ends sooner than MIN_CLICK_SPACE_TIME after the previous accepted or
                // rejected tap is dropped, and it still moves clickTime forward. Fast repeated
                // tapping therefore stays ignored until there is a long enough gap.
                if ((curTime - clickModel.clickTime) < ClickModel.MIN_CLICK_SPACE_TIME) {
                    clickModel.clickTime = curTime;
                    break;
                }

                clickModel.clickTime = curTime;
                parentView.notifyEvent("onAdClick", null);

                JSONObject clickJsonObject = parentView.responseHelper.getClickJSONObject();
                // The action URL is followed only when the click object has a non-empty "url".
                if (!TextUtils.isEmpty(parentView.responseHelper.getClickJSONObject().optString("url"))) {

                    AdUtil.handleActionUrl(getContext(), parentView, clickJsonObject, clickModel);
                }

                if (clickJsonObject != null) {
                    JSONObject extra = clickJsonObject.optJSONObject("extra");
                    if (extra != null) {
                        int act = extra.optInt("act");
                        // optInt gives 0 when "act" is missing. Any act other than ACT_DOWNLOAD
                        // asks the host to finish, and a click with no "extra" object sends no
                        // finish event.
                        if (act != AdUtil.ACT_DOWNLOAD) {
                            try {
                                parentView.notifyEvent("onEvent", new JSONObject().put(AdConfig.NEED_FINISH_EVENT, true));
                            } catch (JSONException e) {
                                Log.e(e.getCause());
                            }
                        }
                    }

                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Drops pending countdown ticks and any queued CREATE_VIEW, and a CREATE_VIEW that a request
     * still in flight sends later is ignored, so nothing touches the views after they are removed.
     */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        // Clears only the children; this view itself stays inside the AdView.
        removeAllViews();
    }

}
