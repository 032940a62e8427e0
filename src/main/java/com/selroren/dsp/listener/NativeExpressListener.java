/*
 * Declares callbacks for native express (feed) ads: a render success or a click hands back the
 * rendered view, while a render failure carries no details.
 */
package com.selroren.dsp.listener;

import com.selroren.dsp.widget.DspNativeExpressAdView;

/*
 * 信息流广告回调函数.
 */
public interface NativeExpressListener extends ADspListener {

    /**
     * 信息流广告和画中画的开屏视频广告
     */
    void onRenderSuccess(DspNativeExpressAdView dspNativeExpressAdView);

    void onAdViewClick(DspNativeExpressAdView dspNativeExpressAdView);

    void onRenderFail();
}
