package com.selroren.dsp.model;

import org.json.JSONObject;

/**
 * The app an ad promotes, as the install push and the master coupon ad need it.
 */
public class AdResModel {
    public String pkg;
    public String appName;
    public String iconUrl;
    public JSONObject gMaterialJson;
    public int actType;
    public boolean isVideo;

    /**
     * True once material is set; the other fields may still be null.
     */
    public boolean hasData() {
        return gMaterialJson != null;
    }
}
