package com.galrelor.chengyuyipinguan;

import android.app.Activity;

/**
 * Info popup at the bottom: the big-gold popup with its own layout and the Pangle feed ad (INFOBANNERID).
 */
public class PopupInfoBannerView extends PopupBigGoldView {

    /**
     * popup_info_banner must hold fl_info_ad, mh_ad_container and tv_message.
     */
    public PopupInfoBannerView(Activity context) {
        super(context, R.layout.popup_info_banner, R.id.fl_info_ad, Constant.INFOBANNERID);
    }
}
