package com.selroren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroren.AdView;
import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;
import com.selroren.model.ClickModel;
import com.selroren.net.HttpUtil;
import com.selroren.util.AdManager;
import com.selroren.util.AdMonitorReport;
import com.selroren.util.AdUtil;
import com.selroren.util.AppUtil;
import com.selroren.dsp.utils.picture.BitmapUtil;
import com.selroren.dsp.utils.picture.ImageLoader;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractView extends RelativeLayout implements View.OnTouchListener {
    private static final String TAG = AttractView.class.getSimpleName();
    private final Context mContext;
    private final AdView parentView;
    private TextView titleTv;//标题描述
    private RelativeLayout descRelativeLayout;// 原价 现价 容器
    private TextView descTv0;
    private TextView descTv1;
    private TextView bottomTv;//底部文字

    private String titleStr;
    private String descStr;
    private String descStr1;
    private String bottomStr;
    private ClickModel clickModel = new ClickModel();
    private int picId = 8921;
    private ImageView picImg;
    List<String> imgUrls = new ArrayList<>();
    private static int ACTION_INDEX = 0;

    private int titleId = 8923;
    private int descRlId = 8927;
    private int descId = 8924;
    private int descId1 = 8925;
    private int bottomId = 8926;

    JSONObject extra;
    ImageView iconImageView;
    String adIconUrl = "";
    boolean hasInstall = false;
    private boolean destroyed;

    public AttractView(Context context, AdView adView) {
        super(context);
        Log.d(TAG, "mhcore CouponView: ");

        mContext = context;
        this.parentView = adView;
        this.parentView.setGravity(Gravity.CENTER);
        // The request runs off the main thread; the result reaches the UI only through message 0
        // on the handler, and this view is not attached to parentView until initView runs.
        new Thread(reqRunnable).start();
    }

    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    if (!destroyed) initView();
                    break;

            }
        }
    };

    Runnable reqRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "attract reqRunnable start: ");
                JSONObject json = AdManager.createAdReqQuery(mContext, parentView.adSize);
                Log.d(TAG, "attract request json: " + json);
                String res = HttpUtil.httpPost(mContext, AdConfig.AD_SERVER, json);
                res = res.replaceAll("[\\t\\n\\r]", "");
                JSONObject resJson = new JSONObject(res);
                Log.d(TAG, "attract response json: " + resJson);

                // A response without "data" throws here and ends in the catch as onAdFailed with
                // the message.
                JSONObject dataJson = resJson.getJSONObject("data");
                JSONArray ja = dataJson.optJSONArray(parentView.adSize.getAdid());
                if (ja != null && ja.length() > 0) {

                    JSONObject nativeAd = (JSONObject) ja.get(0);
                    Log.d("initialAd nativeAd:" + nativeAd);
                    // Forces interact_type 3 on the material before it is handed to
                    // responseHelper.
                    nativeAd.put("interact_type", 3);
                    parentView.responseHelper.setImpressionAndClickFromNativeMaterial(nativeAd);
                    titleStr = nativeAd.optString("title");

                    JSONObject clickJsonObject = parentView.responseHelper.getClickJSONObject();
                    // A missing "extra" yields an empty object, so extra is non-null after a
                    // successful parse.
                    extra = new JSONObject(clickJsonObject.optString("extra","{}"));
                    JSONArray descArray = nativeAd.optJSONArray("description");

                    if (descArray != null && descArray.length() > 1) {
                        // Each description entry is read as "key=value" with an integer after the
                        // first '='. A missing '=' or a non-integer throws and is reported as
                        // onAdFailed. Amounts are in hundredths.
                        int price = Integer.parseInt(descArray.get(0).toString().split("=")[1]);
                        int attractPrice = Integer.parseInt(descArray.get(1).toString().split("=")[1]);
                        DecimalFormat df = new DecimalFormat("0.0");

                        // The "0.0" pattern always keeps one decimal and a leading zero. For
                        // example, price 1250 and attractPrice 300 give descStr "12.5" and
                        // descStr1 "9.5", and price 50 gives "0.5".
                        descStr = df.format(price * 0.01);
                        descStr1 = df.format((price-attractPrice)* 0.01);

                        Log.d("price", descStr, descStr1);
                    }


                    JSONArray imgArray = nativeAd.getJSONArray("img_url");
                    if (imgArray != null) {
                        for (int i = 0; i < imgArray.length(); i++) {
                            String imgUrl = imgArray.optString(i);
                            // Every entry is added, empty ones included, so list positions match
                            // img_url positions for slidePicture.
                            imgUrls.add(URLDecoder.decode(imgUrl));
                        }
                    }

                    // The UI build is queued before onAdReady is sent, but it runs later on the
                    // main thread.
                    handler.sendEmptyMessage(0);
                    parentView.notifyEvent("onAdReady", null);

                } else {
                    parentView.notifyEvent("onAdFailed", new JSONObject().put("hasAd", false));
                }

            } catch (Throwable e) {

                try {
                    parentView.notifyEvent("onAdFailed", new JSONObject().put("err", e.getMessage()));
                } catch (Exception ex) {
                }

                Log.d(e);
            }
        }
    };


    private void initView() {
        int w = parentView.adSize.getWidth();
        int h = parentView.adSize.getHeight();

        // 标题内容可作为缩放比例
        float scale = 0.8f;
        try {
            scale = Float.parseFloat(titleStr);
        } catch (NumberFormatException e) {

        }
        int w0 = (int) (w * scale);
        int h0 = (int) (h * scale);
        Log.d("w", w0, "h", h0);
        // Both margins truncate to 0 until w0 reaches 1000.
        int margin = (int) (0.001 * w0);
        int smallMar = (int) (0.001 * w0);
        setPadding(margin, margin, margin, margin);

        // An empty img_url gives an empty URL, as an empty first entry does.
        String showUrl = imgUrls.size() > ACTION_INDEX ? imgUrls.get(ACTION_INDEX) : "";

        // When no price was parsed, descStr stays null and only the picture is shown. The coupon
        // layout below is used when there is a price or when the first URL is empty.
        if (TextUtils.isEmpty(descStr)
                && !TextUtils.isEmpty(showUrl)) {
            picImg = new ImageView(mContext);
            picImg.setScaleType(ImageView.ScaleType.FIT_XY);
            picImg.setId(picId);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(7);
            picImg.setBackground(gradientDrawable);
            //添加 原图
            RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(w0, h0);
            picParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(picImg, picParams);

            ImageLoader.getInstance(mContext).queuePicture(showUrl, picImg);


        } else {
            // 装饰性背景
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#00000000"));
            gradientDrawable.setCornerRadius(17);
            gradientDrawable.setStroke(4, Color.parseColor("#EA1780"));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(gradientDrawable);
            }

            picImg = new ImageView(mContext);
            picImg.setScaleType(ImageView.ScaleType.FIT_XY);
            picImg.setId(picId);
            RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(w0, ViewGroup.LayoutParams.WRAP_CONTENT);
            picParams.topMargin = smallMar;
            picParams.leftMargin = smallMar;
            picParams.rightMargin = smallMar;
            picParams.bottomMargin = smallMar;
            // Caps the image at 40% of h0 unless w0 is smaller, which gives a square. With h0=240
            // and w0=480, the height is 96.
            if (w0 > h0 * 0.4) {
                picParams.height = (int) (h0 * 0.4);
            } else {
                picParams.height = w0;
            }
            picParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.addView(picImg, picParams);


            ImageLoader.getInstance(mContext).queuePicture(showUrl, picImg);

            //标题在图下
            titleTv = new TextView(mContext);
            TextPaint tvpaint = titleTv.getPaint();
            tvpaint.setFakeBoldText(true);//加粗
            titleTv.setId(titleId);
            // Text sizes are in pixels and scale with h0. With h0=240, the title is 67.2px.
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (h0 * 0.28));
            titleTv.setMaxLines(3);
            titleTv.setTextColor(Color.WHITE);
            titleTv.setBackgroundColor(Color.parseColor("#EA1780"));
            titleTv.setEllipsize(TextUtils.TruncateAt.END);

            titleTv.setPadding(margin, margin, margin, margin);
            if (!TextUtils.isEmpty(titleStr)) {
                titleTv.setText(titleStr);
            }
            RelativeLayout.LayoutParams picParams1 = new RelativeLayout.LayoutParams(w0, ViewGroup.LayoutParams.WRAP_CONTENT);
            // BELOW rules refer to the fixed ids set on the views; the ids only need to differ
            // within this layout.
            picParams1.addRule(RelativeLayout.BELOW, picId);
            picParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            this.addView(titleTv, picParams1);

            //描述在标题下方 原价和折扣价
            descRelativeLayout = new RelativeLayout(mContext);
            descRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            descRelativeLayout.setId(descRlId);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w0, (int) (h0 * 0.45));
            layoutParams.addRule(RelativeLayout.BELOW, titleId);
            this.addView(descRelativeLayout, layoutParams);
            //左半边 现价
            descTv1 = new TextView(mContext);
            descTv1.setId(descId1);
            descTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (h0 * 0.16));
            descTv1.setLines(1);


            // Left side shows the price after the deduction in bold brand colour; it stays blank
            // when no price was parsed.
            if (!TextUtils.isEmpty(descStr1)) {//现价有值
                String str = "<font color='#EA1780' > " + "¥" + "<big>" + descStr1 + "</big></font>";
                Spanned spanned = Html.fromHtml(str);
                descTv1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//粗体
                descTv1.setText(spanned);
            }
            RelativeLayout.LayoutParams layoutParamsB2 = new RelativeLayout.LayoutParams((int) (w0 * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsB2.leftMargin = smallMar;
            layoutParamsB2.topMargin = smallMar;
            layoutParamsB2.addRule(RelativeLayout.START_OF);
            layoutParamsB2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//靠左
            layoutParamsB2.addRule(RelativeLayout.CENTER_VERTICAL);
            descRelativeLayout.addView(descTv1, layoutParamsB2);

            //右半边 原价
            descTv0 = new TextView(mContext);
            descTv0.setId(descId);
            descTv0.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (h0 * 0.12));
            descTv0.setLines(1);
            descTv0.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线效果
            descTv0.setTextColor(Color.parseColor("#848D98"));
            descTv0.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int) (w0 * 0.4), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, descId1);
            descRelativeLayout.addView(descTv0, layoutParams3);

            // Right side shows the full price struck through.
            if (!TextUtils.isEmpty(descStr)) {//原价有值
                descTv0.setText("\u00A5" + descStr);
            }

            // 底部文字

            bottomTv = new TextView(mContext);
            TextPaint tvpaint2 = bottomTv.getPaint();
            tvpaint2.setFakeBoldText(true);//加粗
            bottomTv.setId(bottomId);
            bottomTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (h0 * 0.13));
            bottomTv.setText("点击领取礼券");
            bottomTv.setGravity(Gravity.CENTER);
            bottomTv.setLines(1);
            bottomTv.setTextColor(Color.parseColor("#FFFFE0"));
            bottomTv.setBackgroundColor(Color.parseColor("#EA1780"));
            bottomTv.setEllipsize(TextUtils.TruncateAt.END);

            bottomTv.setPadding(margin, margin, margin, margin);
            RelativeLayout.LayoutParams picParams4 = new RelativeLayout.LayoutParams(w0, ViewGroup.LayoutParams.WRAP_CONTENT);
            picParams4.addRule(RelativeLayout.BELOW, descRlId);
            picParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            this.addView(bottomTv, picParams4);


        }

        // The outer view takes the full ad size while the content uses the scaled w0×h0. The
        // impression is recorded only after attaching.
        LayoutParams fp = new LayoutParams(w, h);
        parentView.addView(this, fp);
        parentView.notifyEvent("onAdShow", null);
        parentView.responseHelper.setImpressed(getContext());

        // Touches are handled only once the layout exists.
        setOnTouchListener(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {

            // Runs every time the window becomes visible, not only the first time.
            BitmapUtil.startShakeByViewAnim(this, 0.9f, 1.1f, 8, 900);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickModel.down_x = event.getX();
                clickModel.down_y = event.getY();
                clickModel.raw_down_x = event.getRawX();
                clickModel.raw_down_y = event.getRawY();
                clickModel.click_down_time = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_UP:
                clickModel.up_x = event.getX();
                clickModel.up_y = event.getY();
                clickModel.raw_up_x = event.getRawX();
                clickModel.raw_up_y = event.getRawY();
                clickModel.click_up_time = System.currentTimeMillis();
                clickModel.viewHeight = getHeight();
                clickModel.viewWidth = getWidth();
                clickModel.reqHeight = getHeight();
                clickModel.reqWidth = getWidth();

                long curr = System.currentTimeMillis();
                // 点击时间间隔检测
                if (curr - clickModel.clickTime < ClickModel.MIN_CLICK_SPACE_TIME) {
                    clickModel.clickTime = curr;// 本次点击无效
                } else {
                    clickModel.clickTime = curr;
                    parentView.notifyEvent("onAdClick", null);
                    JSONObject clickJsonObject = parentView.responseHelper.getClickJSONObject();
                    // For host packages in FamiliarPackage, no action URL is opened; an onEvent
                    // with code -1 is sent instead.
                    if (com.selroren.madsdk.util.AdConfig.FamiliarPackage.contains(this.getContext().getPackageName())) {
                        try {
                            parentView.notifyEvent("onEvent", new JSONObject().put(AdConfig.COMMON_EVENT, -1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AdUtil.handleActionUrl(parentView.getContext(), parentView, clickJsonObject, clickModel, false);
                    }

                    //上报事件
                    AdMonitorReport.reportActiveEvent(extra);
                }
                break;
        }
        // Consuming every event is what makes ACTION_UP arrive after ACTION_DOWN.
        return true;
    }

    public void destroy() {

        // Drops a build message that is already queued; one that a request still in flight queues
        // afterwards is ignored.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        this.removeAllViews();

    }

    public void insertApp(String adIconUrl, String pkg) {

        // Any failure, including a bad URL encoding, leaves the remaining fields unchanged and is
        // swallowed.
        try {
            this.hasInstall = AppUtil.isInstalled(getContext(), pkg);
            this.adIconUrl = URLDecoder.decode(adIconUrl);
            Log.d("this.adIconUrl", this.adIconUrl);


            if (iconImageView != null && mContext != null) {

                ImageLoader.getInstance(mContext).queuePicture(this.adIconUrl, iconImageView);
            }
        } catch (Throwable e) {
        }
    }

    public void slidePicture(int index) {
        // An index out of range only skips the image swap; the reports below still run.
        if (picImg != null && imgUrls != null && imgUrls.size() > index) {
            String showUrl = imgUrls.get(index);
            Log.d("showUrl", showUrl);
            ImageLoader.getInstance(mContext).queuePicture(showUrl, picImg);

        }

        // Reports are sent only while the package is not installed: index 1 sends download stage
        // 0, and index 2 sends stage 1 plus install.
        if (extra != null && this.hasInstall == false) {
            switch (index) {
                case 1:
                    AdMonitorReport.reportDownloadEvent(extra,0);
                    break;
                case 2:
                    AdMonitorReport.reportDownloadEvent(extra,1);
                    if (hasInstall == false)
                        AdMonitorReport.reportInstallEvent(extra);
                    break;
            }

        }
    }

    public void reportClick() {
        // extra is null until a response has been parsed.
        AdMonitorReport.reportClickEvent(getContext(), extra, null);
    }
}
