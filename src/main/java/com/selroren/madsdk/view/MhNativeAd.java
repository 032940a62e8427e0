/*
 * Wraps an AdView set up for native ads and turns its generic callbacks into the NativeAdListener
 * API. The constructor builds the AdView at once, so loadAd, registerNative and destroy all act on
 * that one instance. Show, click and failure events are passed straight through. Loaded ads and
 * download progress arrive as JSON events and are decoded here. The loaded payload goes through
 * parse into a NativeData before onAdLoaded is called.
 */
package com.selroren.madsdk.view;

import android.content.Context;
import android.view.View;

import com.selroren.madsdk.AdSize;
import com.selroren.madsdk.model.NativeData;
import com.selroren.madsdk.model.NativeSize;
import com.selroren.madsdk.model.VideoData;
import com.selroren.madsdk.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MhNativeAd {

    private static final String TAG = MhNativeAd.class.getSimpleName();
    private AdView adView;
    /**
     * Same object as the constructor argument. registerNative reads it to report a registration
     * failure, and null here suppresses that report.
     */
    NativeAdListener nativeAdListener;

    public MhNativeAd(Context context, String id, NativeSize nativeSize, final NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
        // The AdView is created eagerly with the NativeAds size and the caller's NativeSize.
        // onAdReady and onAdClose do nothing, so readiness reaches the caller only through the
        // onAdLoaded event below.
        adView = new AdView(context, AdSize.NativeAds, nativeSize, id, new AdView.AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {

            }

            @Override
            public void onAdShow() {
                if (nativeAdListener != null) {
                    nativeAdListener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                if (nativeAdListener != null) {
                    nativeAdListener.onAdClick();
                }
            }

            @Override
            public void onAdFailed(String message) {
                if (nativeAdListener != null) {
                    nativeAdListener.onAdFailed(message);
                }
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdEvent(JSONObject json) {
                Log.d(TAG, "onAdEvent: " + json);
                // Each event carries a method name and a data field holding a JSON string rather
                // than a nested object, so data is parsed again with new JSONObject. A malformed
                // string raises JSONException, which is logged, and no callback fires.
                if (json.optString("method").equals("onAdLoaded")) {
                    try {
                        JSONObject data = new JSONObject(json.optString("data"));
                        // The ad itself sits under the nativeAds key of the reparsed data.
                        NativeData nativeData = parse(data.optJSONObject("nativeAds"));
                        nativeAdListener.onAdLoaded(nativeData);
                    } catch (JSONException e) {
                        Log.e(e.getCause());
                    }
                } else if (json.optString("method").equals("onEvent")) {
                    try {
                        JSONObject data = new JSONObject(json.optString("data"));
                        if (data.has("appProcess")) {
                            int appProcess = data.optInt("appProcess");
                            // The order of checks matters. Exactly 100 reports completion before
                            // the broader <=100 test, which then reports every lower value,
                            // including zero and negatives, as progress. 202 and 203 go to the
                            // failure and app-open callbacks, and any other value above 100
                            // produces no callback. Example: 42 calls onAdDownProcess(42), while
                            // 150 calls nothing.
                            if (appProcess == 100) {
                                nativeAdListener.onAdDownFinish();
                            } else if (appProcess <= 100) {
                                nativeAdListener.onAdDownProcess(appProcess);
                            } else if (appProcess == 202) {
                                nativeAdListener.onAdDownFail();
                            } else if (appProcess == 203) {
                                nativeAdListener.onAdAppOpen();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void registerNative(Context context, View clickView, List<View> clickViews) {
        // A false result from nativeAdsRegister is reported as a failure with the fixed message
        // "context error". A true result triggers no callback here.
        if (adView != null && !adView.nativeAdsRegister(context, clickView, clickViews)) {
            if (nativeAdListener != null) {
                nativeAdListener.onAdFailed("context error");
            }
        }
    }

    public void loadAd() {
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * Copies fields from the nativeAds object into a new NativeData. Missing keys fall back to the
     * opt defaults: empty strings, 0 and false. Missing array fields come back as null, which
     * leaves the matching list unset rather than empty.
     */
    private NativeData parse(JSONObject jsonObject) {
        Log.d(TAG, "parse: " + jsonObject);
        NativeData nativeData = new NativeData();
        int adSpec = jsonObject.optInt("ad_spec");
        JSONArray image_url = jsonObject.optJSONArray("img_url");
        // The plugin sends the icon as one URL, not as an array.
        String icon = jsonObject.optString("icon_url");
        // An empty icon string gives null, so setIcon_url is skipped. Otherwise a one-element
        // array is built so the shared copy loop below can handle it.
        JSONArray icon_url = icon.isEmpty() ? null : new JSONArray().put(icon);
        JSONArray description = jsonObject.optJSONArray("description");
        String mob_adlogo = jsonObject.optString("mob_adlog");
        String mob_adtext = jsonObject.optString("mob_adtext");
        String app_package = jsonObject.optString("app_package");
        String title = jsonObject.optString("title");
        boolean isDownload = jsonObject.optBoolean("isDownload");
        // Video fields are read and a VideoData attached only when ad_spec equals 5; for any other
        // value no VideoData is set.
        if (adSpec == 5) {
            String video_url = jsonObject.optString("video_url");
            int video_duration = jsonObject.optInt("video_duration");
            int video_play_type = jsonObject.optInt("video_play_type");
            VideoData videoData = new VideoData();
            videoData.setPlay_type(video_play_type);
            videoData.setVideo_duration(video_duration);
            videoData.setVideo_url(video_url);
            nativeData.setVideoData(videoData);
        }
        try {
            nativeData.setAd_spec(adSpec);
            nativeData.setApp_package(app_package);
            nativeData.setTitle(title);
            // Each array becomes a List only when it has at least one entry. If a getString call
            // throws, control jumps to the catch. Fields set after that point, such as mob_adlogo,
            // mob_adtext and the download flag, stay unset, but the partly filled object is still
            // returned.
            if (icon_url != null && icon_url.length() > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < icon_url.length(); i++) {
                    list.add(icon_url.getString(i));
                }
                nativeData.setIcon_url(list);
            }
            if (image_url != null && image_url.length() > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < image_url.length(); i++) {
                    list.add(image_url.getString(i));
                }
                nativeData.setImg_url(list);
            }
            if (description != null && description.length() > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < description.length(); i++) {
                    list.add(description.getString(i));
                }
                nativeData.setDescription(list);
            }

            nativeData.setMob_adlogo(mob_adlogo);
            nativeData.setMob_adtext(mob_adtext);
            nativeData.setDownLoad(isDownload);

        } catch (JSONException e) {
            Log.e(e.getCause());
        }

        return nativeData;
    }

    /**
     * Calls AdView.destroy. adView is always assigned by the constructor, so there is no null
     * check here.
     */
    public void destroy() {
        adView.destroy();
    }

    /**
     * Static call that passes the Context to AdView.preLoad; it needs no instance.
     */
    public static void preLoad(Context context) {
        AdView.preLoad(context);
    }

    /**
     * onAdLoaded delivers the NativeData built by parse. The download callbacks follow the
     * appProcess mapping in onAdEvent.
     */
    public interface NativeAdListener {
        /**
         * impr callBack
         */
        void onAdShow();

        /**
         * click callBack
         */
        void onAdClick();

        /**
         * error
         */
        void onAdFailed(String error);

        void onAdDownProcess(int process);

        void onAdDownFail();

        void onAdDownFinish();

        void onAdLoaded(NativeData nativeData);

        void onAdAppOpen();
    }
}
