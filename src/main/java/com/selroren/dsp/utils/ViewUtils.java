/*
 * Shows and removes a promotional banner pinned to the bottom of an Activity's content frame. Both
 * public methods post their work to the decor view so the view changes run on the UI thread, and
 * both find the banner through the shared "ad_pop" tag. Showing a banner first detaches any view
 * already carrying that tag. Clicks report back to the caller through the Handler.Callback with a
 * code in Message.what, and show, click and close events go to HttpUtils. The action button can
 * launch an installed app or pass the saved APK to MhUtil.reInstallApk.
 */
package com.selroren.dsp.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroren.dsp.model.AdResModel;
import com.selroren.dsp.utils.picture.ImageLoader;
import com.selroren.madsdk.util.AppUtil;
import com.selroren.madsdk.util.Log;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();


    /**
     * type 0 应用推广
     * type 1 积分墙
     */
    public static synchronized void addViewToContentWithStyle(final Activity activity,
                                                              final AdResModel adResModel,
                                                              final int type,
                                                              final Handler.Callback callback) {
        // The synchronized lock covers only the posting call, not the UI work that runs later on
        // the main thread; a null activity is logged and nothing is shown.
        if (activity != null) {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {

                    try {
                        Log.d(TAG,"create pop view");
                        final FrameLayout frameLayout = (FrameLayout) activity
                                .findViewById(android.R.id.content);
                        // A previous banner with the same tag is hidden and detached first, so
                        // repeated calls replace it rather than stack a second one.
                        final View oldView = frameLayout.findViewWithTag("ad_pop");
                        if (oldView != null) {
                            oldView.setVisibility(View.GONE);
                            Log.d(TAG,"remove oldView");
                            if (frameLayout.indexOfChild(oldView) > -1) {
                                frameLayout.removeView(oldView);
                            }
                        } else {
                            Log.d(TAG,"oldView is null");
                        }

                        LayoutInflater mLinflater = activity.getLayoutInflater();
                        // The layout and child ids are looked up by name in the host app's
                        // resources, so the app must ship mh_view_push_window with these ids. A
                        // missing name yields 0, a later call then throws, the outer catch
                        // swallows it, and no banner is shown.
                        int rootView = activity.getResources().getIdentifier("mh_view_push_window", "layout", activity.getPackageName());
                        int btnId = activity.getResources().getIdentifier("ad_push_btn", "id", activity.getPackageName());
                        int iconId = activity.getResources().getIdentifier("ad_push_iconIv", "id", activity.getPackageName());
                        int titileId = activity.getResources().getIdentifier("ad_push_title", "id", activity.getPackageName());
                        int closeId = activity.getResources().getIdentifier("ad_push_close_btn", "id", activity.getPackageName());

                        // Inflated without a parent, which is why layout params are built and set
                        // explicitly below.
                        final View view = mLinflater.inflate(rootView, null);

                        Button actionBtn = (Button) view.findViewById(btnId);
                        ImageView iconIv = (ImageView) view.findViewById(iconId);
                        TextView titileTv = (TextView) view.findViewById(titileId);
                        ImageView closeBtn = (ImageView) view.findViewById(closeId);

                        // Close sends what = 2 to the callback, reports a "close" event, then
                        // hides and detaches this banner.
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callback != null) {
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    callback.handleMessage(msg);
                                }
                                HttpUtils.reportPopEvent(activity, "close", adResModel);

                                view.setVisibility(View.GONE);
                                view.removeCallbacks(null);

                                Log.d(TAG,"remove View");
                                if (frameLayout.indexOfChild(view) > -1) {
                                    frameLayout.removeView(view);
                                }
                            }
                        });

                        // Type 1 replaces the button and description text with the reward wording;
                        // the description id is looked up only in this case.
                        if (type == 1) {
                            int descId = activity.getResources().getIdentifier("ad_push_desc", "id", activity.getPackageName());
                            TextView descTv = (TextView) view.findViewById(descId);
                            actionBtn.setText("立即领取");
                            descTv.setText("精品应用已经安装，领取金币吧");
                        }

                        actionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Type 0 with a model launches an installed package and sends what
                                // = 1; otherwise it sends what = 0, then hands the saved APK to
                                // the installer and reports a "click". Type 0 without a model and
                                // type 1 both only send what = 1, and any other type does nothing
                                // on click.
                                if (type == 0) {
                                    if (adResModel != null) {
                                        Log.d(TAG, adResModel.pkg);
                                        if (AppUtil.isInstalled(activity, adResModel.pkg)) {
                                            AppUtil.showNormalToast(activity, "  应用已安装 ");
                                            AppUtil.startAPP(activity, adResModel.pkg);

                                            if (callback != null) {
                                                Message msg = Message.obtain();
                                                msg.what = 1;
                                                callback.handleMessage(msg);
                                            }
                                        } else {
                                            if (callback != null) {
                                                Message msg = Message.obtain();
                                                msg.what = 0;
                                                callback.handleMessage(msg);
                                            }

                                            if (adResModel != null) {
                                                // reInstallApk does nothing when "<pkg>.apk" is
                                                // absent from the apk folder, but the click is still
                                                // reported.
                                                MhUtil.reInstallApk(activity, adResModel.pkg);
                                                HttpUtils.reportPopEvent(activity, "click", adResModel);
                                            }
                                        }
                                    } else {
                                        if (callback != null) {
                                            Message msg = Message.obtain();
                                            msg.what = 1;
                                            callback.handleMessage(msg);
                                        }
                                    }
                                } else if (type == 1) {
                                    if (callback != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        callback.handleMessage(msg);
                                    }
                                }
                            }
                        });

                        // Without a model the title and icon keep whatever the layout defines.
                        if (adResModel != null) {
                            titileTv.setText(adResModel.appName);
                            // The icon loads on the loader's worker threads and is set later on
                            // the UI thread.
                            ImageLoader.getInstance(activity).queuePicture(adResModel.iconUrl, iconIv);
                        }
                        // Alpha 219 of 255 leaves the background about 86% opaque.
                        view.getBackground().setAlpha(219);
                        view.setPadding(10, 0, 10, 10);
                        // The tag set here is what later calls and removePopView search for.
                        view.setTag("ad_pop");
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Full width and natural height, pinned to the bottom with a 50dp gap
                        // converted to pixels for the screen density.
                        params.bottomMargin = AppUtil.dip2px(activity, 50.0F);
                        params.gravity = Gravity.BOTTOM;
                        view.setLayoutParams(params);
                        frameLayout.addView(view);
                        // "show" is reported only after the view is added, so an exception
                        // anywhere earlier skips it.
                        HttpUtils.reportPopEvent(activity, "show", adResModel);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.d(TAG, "activity is null");
        }
    }

    /**
     * Removes the tagged banner on the UI thread if one exists; a null activity or any failure is
     * ignored, and no callback or event is sent.
     */
    public static void removePopView(final Activity activity) {
        if (activity != null) {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final FrameLayout frameLayout = (FrameLayout) activity
                                .findViewById(android.R.id.content);
                        final View view = frameLayout.findViewWithTag("ad_pop");
                        if (view != null) {
                            view.setVisibility(View.GONE);
                            view.removeCallbacks(null);
                            Log.d(TAG,"remove View");
                            if (frameLayout.indexOfChild(view) > -1) {
                                frameLayout.removeView(view);
                            }
                        } else {
                            Log.d(TAG,"view is null");
                        }
                    } catch (Throwable e) {
                    }

                }
            });
        }
    }
}
