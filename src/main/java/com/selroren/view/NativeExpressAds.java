/*
 * Fetches one native ad from the ad server and builds it as a template view inside the owning
 * AdView. The constructor starts a background thread running reqRunnable, which posts a request
 * built by AdManager, parses the first ad returned for this ad id into fields (title, description,
 * image URLs, spec, interact type, template rules) and sends VIEW_MSG1_WHAT to a main-looper
 * handler. The handler calls createViewLayout unless destroy ran first; that method picks a
 * horizontal (spec 1 or 2) or vertical (spec 3, 4 or 7) layout, adds this view to the AdView and
 * calls lastAct to start click capture and report the impression. onTouch fills clickModel from a
 * down/up pair and passes throttled clicks to AdUtil. Fields written on the worker thread are only
 * read on the main thread after the message is sent.
 */
package com.selroren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroren.AdView;
import com.selroren.config.AdConfig;
import com.selroren.madsdk.util.Log;
import com.selroren.model.AdMaterialRules;
import com.selroren.model.ClickModel;
import com.selroren.net.HttpUtil;
import com.selroren.util.AdManager;
import com.selroren.util.AdUtil;
import com.selroren.util.AppUtil;
import com.selroren.dsp.utils.picture.BitmapUtil;
import com.selroren.dsp.utils.picture.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeExpressAds extends RelativeLayout implements View.OnTouchListener {


    /**
     * The only message code this view sends; the handler matches it to build the layout on the
     * main thread.
     */
    private static final int VIEW_MSG1_WHAT = 33;

    /**
     * Taken from the AdView in the constructor; used for the request, the screen metrics and every
     * child view that is created.
     */
    Context mContext;

    private final String tagStr0 = "http://cdn.ads.example/file/images/20200107/xslqx.png";
    private final String tagStr1 = "http://cdn.ads.example/file/images/20200107/smrw.png";
    private ImageView tagImageV0;
    private ImageView tagImageV1;

    private ImageView closeView;

    private TextView descTextV;

    private ImageView adImageV;


    /**
     * Set from the first entry of the response's "description" array; it stays null when that
     * array is absent, and the TextView then shows nothing.
     */
    private String description;

    /**
     * Holds the ad image or images; each layout branch creates it anew.
     */
    public ViewGroup imageViewGroup;
    private TextView adTextMobTv;

    /**
     * The ad title from the response. In createViewLayout, when adActionType is 1, it is
     * overwritten with a fixed prefix and suffix around the original text before it is shown in
     * the footer.
     */
    private String title;
    String appPackage;
    /**
     * Read from the required "interact_type" key; the value 1 changes the footer text.
     */
    private int adActionType;
    /**
     * The owning AdView, which supplies adSize for the request, responseHelper for impression and
     * click data, and notifyEvent for callbacks; this view adds itself to it and removes itself
     * from it.
     */
    AdView parentView;

    /**
     * Decoded image URLs in response order; index 0 feeds the main image and indexes 1 and 2 feed
     * the extra images of spec 3.
     */
    List<String> imgUrlList;


    /**
     * Runs on the thread started by the constructor. It covers everything from the network call to
     * handing off to the handler, and reports any failure as onAdFailed.
     */
    private final Runnable reqRunnable = new Runnable() {
        public void run() {
            try {
                JSONObject json = AdManager.createAdReqQuery(mContext, parentView.adSize);
                Log.d("NativeExpressAds nativeAd request:", "AdConfig.AD_SERVER", AdConfig.AD_SERVER,
                        "json", json);
                String res = HttpUtil.httpPost(mContext, AdConfig.AD_SERVER, json);
                // Tabs and line breaks in the body become plain spaces before the body is parsed
                // as JSON.
                res = res.replaceAll("[\\t\\n\\r]", " ");
                Log.d("NativeExpressAds nativeAd response:" + res);

                JSONObject resJson = new JSONObject(res);
                JSONObject dataJson = resJson.optJSONObject("data");
                // The ad list is keyed by this ad space's id. If "data" is absent, dataJson is
                // null and the next call throws, which the catch below reports as onAdFailed with
                // the exception message.
                JSONArray ja = dataJson.optJSONArray(parentView.adSize.getAdid());

                // An empty or missing list is reported as onAdFailed with hasAd=false; no layout
                // is built and no message is sent.
                if (ja == null || ja.length() <= 0) {
                    parentView.notifyEvent("onAdFailed", new JSONObject().put("hasAd", false));
                    return;
                }
                // Only the first ad in the list is used; any others are ignored.
                JSONObject nativeAd = (JSONObject) ja.get(0);
                parentView.responseHelper.setImpressionAndClickFromNativeMaterial(nativeAd);

                // These values form the payload of the common onEvent callback. Icon is the first
                // img2_url entry, or an empty string when that array is absent or empty.
                int actType = nativeAd.optInt("interact_type");
                String pkg = nativeAd.optString("app_package");
                String title = nativeAd.optString("title");
                String icon = "";
                JSONArray sImgArray = nativeAd.optJSONArray("img2_url");
                if (sImgArray != null && sImgArray.length() > 0) {
                    icon = sImgArray.optString(0);
                }
                JSONObject adJson = new JSONObject();
                adJson.put("act", actType);
                adJson.put("pkg", pkg);
                adJson.put("icon", icon);
                adJson.put("appName", title);

                parentView.notifyEvent("onEvent",
                        new JSONObject().put(AdConfig.COMMON_EVENT, adJson));
                // getJSONArray throws when "img_url" is missing, so an ad without it ends up in
                // the catch and fails as a whole.
                JSONArray imgArray=nativeAd.getJSONArray("img_url");
                if(imgArray!=null){
                    for(int i=0;i<imgArray.length();i++){
                        String imgUrl=imgArray.getString(i);
                        if(!TextUtils.isEmpty(imgUrl)){
                            // Non-empty URLs are URL-decoded with the single-argument decode.
                            // Empty entries are still added, so list indexes stay aligned with the
                            // response order.
                            imgUrl= URLDecoder.decode(imgUrl);
                        }
                        imgUrlList.add(imgUrl);
                    }
                }
                NativeExpressAds.this.title = nativeAd.optString("title");
                // Defaults to 4, the single full-width image layout, when the ad gives no spec.
                adSpec=nativeAd.optInt("ad_spec",4);
                JSONArray descArray=nativeAd.optJSONArray("description");
                if(descArray!=null){
                    // Only the first description string is kept.
                    description=descArray.getString(0);
                }
                appPackage=nativeAd.optString("app_package","");
                // Unlike the optInt read above, getInt here throws when the key is missing, so
                // "interact_type" is required for the ad to be shown.
                adActionType=nativeAd.getInt("interact_type");
                JSONObject ruleJson=nativeAd.optJSONObject("adSpaceTemplateInfo");
                // The template rules (colors, sizes, margins, aspect ratio, close button) are
                // loaded into the shared AdMaterialRules object that createViewLayout reads.
                adMaterialRules.parseJson(ruleJson);

                // onAdReady is sent before the close bitmap is loaded and before any view exists.
                parentView.notifyEvent("onAdReady", null);
                // Loaded here on the worker thread so that the close buttons built later on the
                // main thread can use it directly.
                closeBitmap=BitmapUtil.readFromJar("m_close.png");

                // View creation must run on the main thread, so the work is handed to the handler
                // rather than calling createViewLayout here.
                handler.sendEmptyMessage(VIEW_MSG1_WHAT);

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
     * Collects touch coordinates and times across a down/up pair, and the time of the last
     * accepted click for throttling.
     */
    private ClickModel clickModel = new ClickModel();
    private AdMaterialRules adMaterialRules;

    /**
     * Screen width in pixels; every width and height in the layouts is derived from it.
     */
    private int adW;

    Bitmap closeBitmap;
    /**
     * Selects the layout. Values 1 and 2 give a horizontal row, and 3, 4 and 7 give a vertical
     * stack. For any other value createViewLayout only sets the background, so the view is never
     * attached and onAdShow is never sent.
     */
    private int adSpec;
    /**
     * Set by destroy and checked by the handler before it builds the layout.
     */
    private boolean destroyed;

    /**
     * Bound to the main looper so that createViewLayout runs on the UI thread no matter which
     * thread sent the message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case VIEW_MSG1_WHAT:

                    if (!destroyed) createViewLayout();

                    break;
            }
        }
    };


    /**
     * The root LinearLayout added into this view: horizontal for spec 1 and 2, vertical for 3, 4
     * and 7. createDescView appends to it, so it must be set before that method is called.
     */
    ViewGroup parentViewGroup;

    /**
     * Image height in pixels, derived from adW and the template's aspect ratio, which is a
     * percentage.
     */
    private int imageH;

    /**
     * The footer row holding the fixed label, the title and the optional close button.
     */
    ViewGroup lastViewGroup;
    private TextView smallTextV;
    /**
     * The request starts at once. adMaterialRules and imgUrlList are created before the thread
     * starts because the runnable writes into both.
     */
    public NativeExpressAds(AdView  adView) {
        super(adView.getContext());
        adMaterialRules = new AdMaterialRules();
        imgUrlList=new ArrayList<>();
        mContext = adView.getContext();
        parentView = adView;
        new Thread(reqRunnable).start();
    }


    /**
     * Main thread only. It reads the fields filled by reqRunnable and builds one layout chosen by
     * adSpec. Each Color.parseColor call throws on a color string it cannot parse, so the template
     * colors must be valid strings such as "#RRGGBB".
     */
    @SuppressLint("ResourceType")
    private void createViewLayout() {
        if (adMaterialRules == null) {
            Log.e("模板视图规格参数未填写");
            return;
        }
        setBackgroundColor(Color.parseColor(adMaterialRules.bgColor));
        adW = AppUtil.getMetrics(mContext).widthPixels;
        Log.d("adSpec",adSpec);
        // Horizontal row: the image takes a third of the screen width and the text block takes the
        // rest, both at height imageH.
        if(adSpec==2||adSpec==1){
            parentViewGroup = new LinearLayout(mContext);

            ((LinearLayout) parentViewGroup).setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(parentViewGroup, flp);
            // The image is a third of the screen wide and its height is that width times the
            // percentage. For example, adW 1080 and ratio 60 give 1080*0.33=356.4, then
            // 356.4*60*0.01=213.84, truncated to 213.
            imageH = (int) ( adW*0.33*adMaterialRules.imageAspectRatio*0.01);
            // Spec 2 places the image first, on the left. Spec 1 adds the text block first and the
            // image after it, on the right.
            if(adSpec==2){
                imageViewGroup = new FrameLayout(mContext);

                LinearLayout.LayoutParams flp1 = new LinearLayout.LayoutParams((int) (adW*0.33), imageH);
                flp1.setMargins(adMaterialRules.imageMargins[0],adMaterialRules.imageMargins[1],
                        adMaterialRules.imageMargins[2],adMaterialRules.imageMargins[3]);
                parentViewGroup.addView(imageViewGroup, flp1);

                adImageV = new ImageView(mContext);
                adImageV.setScaleType(ImageView.ScaleType.FIT_XY);
                adImageV.setBackgroundColor(Color.WHITE);
                FrameLayout.LayoutParams flParams2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                imageViewGroup.addView(adImageV, flParams2);
                // Without an image URL the image view stays empty.
                if (imgUrlList.size() > 0) {
                    ImageLoader.getInstance(mContext).queuePicture(imgUrlList.get(0), adImageV);
                }

                RelativeLayout textViewGroup = new RelativeLayout(mContext);

                // MATCH_PARENT after a fixed-width child takes the width that remains in the row.
                // The height of imageH lets the text top and the footer bottom line up with the
                // image.
                RelativeLayout.LayoutParams flp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageH);

                parentViewGroup.addView(textViewGroup, flp2);

                descTextV = new TextView(mContext);
                descTextV.setText(description);
                descTextV.setTextSize(adMaterialRules.descSize);
                descTextV.setLineSpacing(3F, 1F);
                descTextV.setSingleLine(adMaterialRules.descSingleLine);
                descTextV.setEllipsize(TextUtils.TruncateAt.END);
                descTextV.setTextColor(Color.parseColor(adMaterialRules.descColor));
                descTextV.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams flp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The description is pinned to the top and the footer to the bottom of the same
                // imageH-tall block.
                flp3.addRule(ALIGN_PARENT_TOP);
                flp3.setMargins(adMaterialRules.descMargins[0],adMaterialRules.descMargins[1],
                        adMaterialRules.descMargins[2],adMaterialRules.descMargins[3]);
                textViewGroup.addView(descTextV, flp3);



                lastViewGroup = new RelativeLayout(mContext);
                lastViewGroup.setBackgroundColor(Color.parseColor(adMaterialRules.bgColor));
                RelativeLayout.LayoutParams flp4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                flp4.addRule(ALIGN_PARENT_BOTTOM);
                flp4.setMargins(adMaterialRules.smallMargins[0],adMaterialRules.smallMargins[1],
                        adMaterialRules.smallMargins[2],adMaterialRules.smallMargins[3]);
                textViewGroup.addView(lastViewGroup, flp4);

                // A fixed label in grey at 9.5sp. Its border is a stroked GradientDrawable,
                // applied only on API 16 and later because setBackground requires it; older
                // versions show the label without a border.
                adTextMobTv = new TextView(mContext);
                adTextMobTv.setTextSize(9.5f);
                adTextMobTv.setTextColor(Color.parseColor("#848D98"));
                adTextMobTv.setGravity(Gravity.CENTER_VERTICAL);
                adTextMobTv.setPadding(7, 4, 7, 4);
                adTextMobTv.setText("火眼广告");
                // The title is placed RIGHT_OF this id. Each branch reuses the same id, but each
                // label sits in its own footer group.
                adTextMobTv.setId(0x1234);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    gradientDrawable.setStroke(2, Color.parseColor("#848D98"));
                    adTextMobTv.setBackground(gradientDrawable);
                }
                RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lastViewGroup.addView(adTextMobTv, leftLp);


                smallTextV = new TextView(mContext);
                if(adActionType==1){
                    title="下载打开"+title+" 即可领取神秘礼物";

                }
                smallTextV.setText(title);
                smallTextV.setTextColor(Color.parseColor(adMaterialRules.smallColor));
                smallTextV.setTextSize(adMaterialRules.smallSize);
                smallTextV.setGravity(Gravity.CENTER_VERTICAL);
                // Capped at a third of the screen so the label, title and close button fit in the
                // narrow text block, with overflow shown as a trailing ellipsis.
                smallTextV.setMaxWidth((int) (adW*0.33));
                smallTextV.setMaxLines(1);
                smallTextV.setEllipsize(TextUtils.TruncateAt.END);
                RelativeLayout.LayoutParams middleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                middleLp.leftMargin=30;
                middleLp.addRule(RelativeLayout.RIGHT_OF,0x1234);
                lastViewGroup.addView(smallTextV, middleLp);

            }else if(adSpec==1){
                RelativeLayout textViewGroup = new RelativeLayout(mContext);

                // Spec 1 gives the text two thirds of the width: with adW 1080, 1080*0.66=712
                // pixels plus the 356-pixel image.
                LinearLayout.LayoutParams flp2 = new LinearLayout.LayoutParams((int) (adW*0.66), imageH  );

                parentViewGroup.addView(textViewGroup, flp2);

                descTextV = new TextView(mContext);
                descTextV.setText(description);
                descTextV.setTextSize(adMaterialRules.descSize);
                descTextV.setLineSpacing(3F, 1F);
                descTextV.setSingleLine(adMaterialRules.descSingleLine);
                descTextV.setEllipsize(TextUtils.TruncateAt.END);
                descTextV.setTextColor(Color.parseColor(adMaterialRules.descColor));
                // Here the description sits at the top-left, while spec 2 centers it vertically.
                descTextV.setGravity(Gravity.LEFT|Gravity.TOP);
                RelativeLayout.LayoutParams flp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                flp3.addRule(ALIGN_PARENT_TOP);
                flp3.setMargins(adMaterialRules.descMargins[0],adMaterialRules.descMargins[1],
                        adMaterialRules.descMargins[2],adMaterialRules.descMargins[3]);
                textViewGroup.addView(descTextV, flp3);



                lastViewGroup = new RelativeLayout(mContext);
                lastViewGroup.setBackgroundColor(Color.parseColor(adMaterialRules.bgColor));
                RelativeLayout.LayoutParams flp4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                flp4.addRule(ALIGN_PARENT_BOTTOM);
                flp4.setMargins(adMaterialRules.smallMargins[0],adMaterialRules.smallMargins[1],
                        adMaterialRules.smallMargins[2],adMaterialRules.smallMargins[3]);
                textViewGroup.addView(lastViewGroup, flp4);

                adTextMobTv = new TextView(mContext);
                adTextMobTv.setTextSize(9.5f);
                adTextMobTv.setTextColor(Color.parseColor("#848D98"));
                adTextMobTv.setGravity(Gravity.CENTER_VERTICAL);
                adTextMobTv.setPadding(7, 4, 7, 4);
                adTextMobTv.setText("火眼广告");
                adTextMobTv.setId(0x1234);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    gradientDrawable.setStroke(2, Color.parseColor("#848D98"));
                    adTextMobTv.setBackground(gradientDrawable);
                }
                RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lastViewGroup.addView(adTextMobTv, leftLp);


                smallTextV = new TextView(mContext);
                if(adActionType==1){
                    title="下载打开"+title+" 即可领取神秘礼物";

                }
                smallTextV.setText(title);
                smallTextV.setMaxLines(1);
                smallTextV.setTextColor(Color.parseColor(adMaterialRules.smallColor));
                smallTextV.setTextSize(adMaterialRules.smallSize);
                smallTextV.setMaxWidth((int) (adW*0.33));
                smallTextV.setGravity(Gravity.CENTER_VERTICAL);
                smallTextV.setEllipsize(TextUtils.TruncateAt.END);
                RelativeLayout.LayoutParams middleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                middleLp.leftMargin=30;
                middleLp.addRule(RelativeLayout.RIGHT_OF,0x1234);
                lastViewGroup.addView(smallTextV, middleLp);

                // Added after the text block, so in spec 1 the image is on the right.
                imageViewGroup = new FrameLayout(mContext);

                LinearLayout.LayoutParams flp1 = new LinearLayout.LayoutParams((int) (adW*0.33), imageH);
                flp1.setMargins(adMaterialRules.imageMargins[0],adMaterialRules.imageMargins[1],
                        adMaterialRules.imageMargins[2],adMaterialRules.imageMargins[3]);
                parentViewGroup.addView(imageViewGroup, flp1);

                adImageV = new ImageView(mContext);
                adImageV.setScaleType(ImageView.ScaleType.FIT_XY);
                adImageV.setBackgroundColor(Color.WHITE);
                FrameLayout.LayoutParams flParams2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                imageViewGroup.addView(adImageV, flParams2);
                if (imgUrlList.size() > 0) {
                    ImageLoader.getInstance(mContext).queuePicture(imgUrlList.get(0), adImageV);
                }
            }
            // The close button is added only when the template asks for it. It is 26x26 pixels, 18
            // pixels from the right edge, and a click removes this view from the AdView and sends
            // onAdClose.
            if(adMaterialRules.showClose&&lastViewGroup!=null){
                closeView=new ImageView(mContext);
                closeView.setImageBitmap(closeBitmap);
                closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentView.removeView(NativeExpressAds.this);
                        parentView.notifyEvent("onAdClose", null);                    }
                });

                RelativeLayout.LayoutParams closeLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                closeLp.rightMargin=18;
                closeLp.height=26;
                closeLp.width=26;
                closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
                lastViewGroup.addView(closeView,closeLp);

            }


            // This view is attached to the AdView only after its whole tree is built. The return
            // keeps the vertical branch below from running.
            FrameLayout.LayoutParams flp3 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            parentView.addView(this, flp3);
            // lastAct runs after attaching, so the impression is reported only once the view is in
            // the AdView.
            lastAct();
            return;
        }


        // Vertical stack: an optional description, the image area, an optional description, then
        // the footer.
        if (adSpec == 7||adSpec==4||adSpec==3) {
            // Integer arithmetic, truncated: adW 1080 and ratio 56 give 1080*56=60480, then
            // 60480/100=604.
            imageH = adW *adMaterialRules. imageAspectRatio/100;
            parentViewGroup = new LinearLayout(mContext);
            ((LinearLayout) parentViewGroup).setOrientation(LinearLayout.VERTICAL);

            LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(parentViewGroup, flp);
            // Specs 4 and 3 put the description above the images; spec 7 adds it below them,
            // further down.
            if (adSpec == 4 ||adSpec==3 ) {
                createDescView();
            }
            if(adSpec==3){

                // Spec 3 shows a strip of three images a third as tall as the full image:
                // 604*0.33=199.32 becomes 199.
                imageH= (int) (imageH*0.33);
                imageViewGroup = new FrameLayout(mContext);
                imageViewGroup.setBackgroundColor(Color.parseColor(adMaterialRules.bgColor));
                LinearLayout imageLinearLayout=new LinearLayout(mContext);
                imageLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams flp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageH);
                flp1.setMargins(adMaterialRules.imageMargins[0], adMaterialRules.imageMargins[1],
                        adMaterialRules.imageMargins[2], adMaterialRules.imageMargins[3]);
                parentViewGroup.addView(imageViewGroup, flp1);
                imageViewGroup.addView(imageLinearLayout);




                adImageV = new ImageView(mContext);
                adImageV.setScaleType(ImageView.ScaleType.FIT_XY);
                adImageV.setBackgroundColor(Color.WHITE);
                // Each image has a base width of 0.3 of the screen and weight 1, so the three
                // share any leftover width equally. The 1-pixel margins leave thin gaps between
                // them.
                LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams((int) (adW*0.3), LayoutParams.WRAP_CONTENT);
                imageParams.weight=1;
                imageParams.rightMargin=1;
                imageLinearLayout.addView(adImageV,imageParams);

                if (imgUrlList.size() > 0) {
                    ImageLoader.getInstance(mContext).queuePicture(imgUrlList.get(0), adImageV);
                }


                ImageView adImageV1 = new ImageView(mContext);
                adImageV1.setScaleType(ImageView.ScaleType.FIT_XY);
                adImageV1.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams imageParams1=new LinearLayout.LayoutParams((int) (adW*0.3), LayoutParams.WRAP_CONTENT);
                imageParams1.weight=1;
                imageParams1.leftMargin=1;
                imageParams1.rightMargin=1;
                imageLinearLayout.addView(adImageV1,imageParams1);
                // Spec 3 shows up to three images; a missing URL leaves its view empty.
                if (imgUrlList.size() > 1) {
                    ImageLoader.getInstance(mContext).queuePicture(imgUrlList.get(1), adImageV1);
                }


                ImageView adImageV2 = new ImageView(mContext);
                adImageV2.setScaleType(ImageView.ScaleType.FIT_XY);
                adImageV2.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams imageParams2=new LinearLayout.LayoutParams((int) (adW*0.3), LayoutParams.WRAP_CONTENT);
                imageParams2.weight=1;
                imageParams2.leftMargin=1;
                imageLinearLayout.addView(adImageV2,imageParams2);
                if (imgUrlList.size() > 2) {
                    ImageLoader.getInstance(mContext).queuePicture(imgUrlList.get(2), adImageV2);
                }



            }else{
                // Specs 4 and 7 show one full-width image at height imageH.
                imageViewGroup = new FrameLayout(mContext);

                LinearLayout.LayoutParams flp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageH);
                flp1.setMargins(adMaterialRules.imageMargins[0],adMaterialRules.imageMargins[1],
                        adMaterialRules.imageMargins[2],adMaterialRules.imageMargins[3]);
                parentViewGroup.addView(imageViewGroup, flp1);

                adImageV = new ImageView(mContext);
                adImageV.setScaleType(ImageView.ScaleType.FIT_XY);
                adImageV.setBackgroundColor(Color.WHITE);
                FrameLayout.LayoutParams flParams2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                imageViewGroup.addView(adImageV, flParams2);
                if (imgUrlList.size() > 0) {
                    ImageLoader.getInstance(mContext).queuePicture(imgUrlList.get(0), adImageV);
                }

            }

            if (adSpec == 7 ) {
                createDescView();
            }

            // The footer is appended last, below the images and any description.
            lastViewGroup = new RelativeLayout(mContext);
            lastViewGroup.setBackgroundColor(Color.parseColor(adMaterialRules.bgColor));
            LinearLayout.LayoutParams flp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            flp2.setMargins(adMaterialRules.smallMargins[0],adMaterialRules.smallMargins[1],
                    adMaterialRules.smallMargins[2],adMaterialRules.smallMargins[3]);
            parentViewGroup.addView(lastViewGroup, flp2);

            adTextMobTv = new TextView(mContext);
            adTextMobTv.setTextSize(9.5f);
            adTextMobTv.setTextColor(Color.parseColor("#848D98"));
            adTextMobTv.setGravity(Gravity.CENTER_VERTICAL);
            adTextMobTv.setPadding(7, 4, 7, 4);
            adTextMobTv.setText("火眼广告");
            adTextMobTv.setId(0x1234);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setStroke(2, Color.parseColor("#848D98"));
                adTextMobTv.setBackground(gradientDrawable);
            }
            RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lastViewGroup.addView(adTextMobTv, leftLp);


            smallTextV = new TextView(mContext);
            if(adActionType==1){
                // optString turns a JSON null into the text "null", so it is blanked here before
                // the title is wrapped.
                if(title==null||title.equals("null"))
                    title="";
                title="下载打开"+title+" 即可领取神秘礼物";

            }
            smallTextV.setText(title);
            smallTextV.setTextColor(Color.parseColor(adMaterialRules.smallColor));
            smallTextV.setTextSize(adMaterialRules.smallSize);
            smallTextV.setGravity(Gravity.CENTER_VERTICAL);
            smallTextV.setMaxLines(1);
            smallTextV.setEllipsize(TextUtils.TruncateAt.END);
            // The footer spans the full width here, so the title may use up to 0.6 of the screen.
            smallTextV.setMaxWidth((int) (adW*0.6));
            RelativeLayout.LayoutParams middleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            middleLp.leftMargin=30;
            middleLp.addRule(RelativeLayout.RIGHT_OF,0x1234);
            lastViewGroup.addView(smallTextV, middleLp);

            // A larger close button than in the horizontal layout: 40x40 pixels with a 30-pixel
            // right margin. Its click also clears the touch listener, so no click is reported
            // after the view is removed.
            if(adMaterialRules.showClose&&lastViewGroup!=null){
                closeView=new ImageView(mContext);
                closeView.setImageBitmap(closeBitmap);
                closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentView.removeView(NativeExpressAds.this);
                        setOnTouchListener(null);
                        parentView.notifyEvent("onAdClose", null);
                    }
                });

                RelativeLayout.LayoutParams closeLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                closeLp.rightMargin=30;
                closeLp.height=40;
                closeLp.width=40;
                closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
                lastViewGroup.addView(closeView,closeLp);

            }

            // The view is attached and then lastAct runs, the same order as in the horizontal
            // branch.
            FrameLayout.LayoutParams flp3 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            parentView.addView(this, flp3);
            lastAct();
        }


    }

    /**
     * Called once at the end of each successful layout. It enables click capture on this view,
     * sends onAdShow and has responseHelper record the impression.
     */
    private void lastAct(){
        setOnTouchListener(this);
        parentView.notifyEvent("onAdShow", null);
        parentView.responseHelper.setImpressed(getContext());

    }

    /**
     * Appends the description at the current end of parentViewGroup. The caller's order of calls
     * decides whether it lands above or below the images.
     */
    private void createDescView() {
        descTextV = new TextView(mContext);
        descTextV.setText(description);

        descTextV.setTextSize(adMaterialRules.descSize);
        descTextV.setLineSpacing(3F, 1F);
        descTextV.setSingleLine(adMaterialRules.descSingleLine);
        descTextV.setEllipsize(TextUtils.TruncateAt.END);
        descTextV.setTextColor(Color.parseColor(adMaterialRules.descColor));
        descTextV.setGravity(Gravity.CENTER_VERTICAL);
        // Wraps its content in both directions inside the vertical stack; the template's
        // description margins set the spacing.
        LinearLayout.LayoutParams flp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


        flp3.setMargins(adMaterialRules.descMargins[0],adMaterialRules.descMargins[1],
                adMaterialRules.descMargins[2],adMaterialRules.descMargins[3]);
        parentViewGroup.addView(descTextV, flp3);
    }


    //广告点击
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Registered in lastAct on this whole view. Returning true for every event consumes the
        // gesture, so the UP that follows a DOWN is delivered here too.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both view-relative and screen-absolute coordinates are kept for the click
                // report.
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
                // The view's current size is recorded as both the view size and the request size.
                clickModel.viewHeight = getHeight();
                clickModel.viewWidth = getWidth();
                clickModel.reqHeight = getHeight();
                clickModel.reqWidth = getWidth();
                long time = System.currentTimeMillis();
                // Clicks closer together than MIN_CLICK_SPACE_TIME are dropped. clickTime is still
                // updated on a dropped click, so rapid repeated taps keep being dropped until a
                // gap of at least that length passes.
                if (time - clickModel. clickTime < ClickModel.MIN_CLICK_SPACE_TIME) {
                    clickModel.clickTime = time;
                    break;
                }
                clickModel. clickTime = time;
                parentView.notifyEvent("onAdClick", null);

                // The click payload from the response is passed, together with the recorded touch
                // data, to AdUtil, which handles the ad's action.
                JSONObject clickJsonObject = parentView.responseHelper.getClickJSONObject();
                if(parentView.responseHelper.getClickJSONObject().optString("url")!=null){
                    AdUtil.handleActionUrl(getContext(),parentView,clickJsonObject,clickModel);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Meant for the main thread, like the handler. The background request is not stopped, so it
     * can still send onAdReady or onAdFailed after destroy.
     */
    public void destroy(){
        // This drops a layout message that has not run yet and ignores one sent later, so no views
        // are built after destroy.
        destroyed = true;
        // A null token removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null);
        // Detaches the view if it was already added; otherwise this call has nothing to remove.
        parentView.removeView(this);
    }






}
