package com.galrelor.chengyuyipinguan;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import java.util.HashMap;
import java.util.Map;

/**
 * Native -> game messages through the engine MainActivity hands over, and the display names of
 * the stats event codes.
 */
public class ClientFunction {
    /**
     * Stays null until setNativeAndroid runs. Until then sendJsMessage drops every message without
     * any sign.
     */
    private static EgretNativeAndroid nativeAndroid;

    /**
     * Event codes sent by the native screens. A video scene's code gets "start" or "end" appended;
     * codes the game sends that are not listed here are shown as they are.
     */
    private static final Map<String, String> EVENT_NAMES = new HashMap<String, String>();

    static {
        EVENT_NAMES.put("kaiping", "开屏广告展示");
        EVENT_NAMES.put("huangouvideo", "换购视频");
        EVENT_NAMES.put("LotteryVideo", "抽奖视频");
        EVENT_NAMES.put("guagualevideo", "刮刮乐视频");
        EVENT_NAMES.put("tixianvideo", "提现签到视频");
        EVENT_NAMES.put("guagualeClick", "刮刮乐点击");
        EVENT_NAMES.put("tixianClick", "提现点击");
        EVENT_NAMES.put("shareClick", "分享点击");
        EVENT_NAMES.put("inviteView", "邀请页面");
    }

    public static void setNativeAndroid(EgretNativeAndroid engine) {
        nativeAndroid = engine;
    }

    /**
     * Messages go to the game only after MainActivity has handed over the engine. Before that the
     * call does nothing.
     */
    public static void sendJsMessage(String name, String message) {
        if (nativeAndroid != null) {
            nativeAndroid.callExternalInterface(name, message);
        }
    }

    /**
     * Each call strips one suffix, then maps the rest. Example: "tixianvideostart" is not listed,
     * so "start" is cut, "tixianvideo" maps to 提现签到视频, and the result is 提现签到视频开始. A null code
     * throws on endsWith.
     */
    public static String GetEventName2(String code) {
        String name = EVENT_NAMES.get(code);
        if (name != null) {
            return name;
        }
        if (code.endsWith("start")) {
            return GetEventName2(code.substring(0, code.length() - "start".length())) + "开始";
        }
        if (code.endsWith("end")) {
            return GetEventName2(code.substring(0, code.length() - "end".length())) + "结束";
        }
        return code;
    }
}
