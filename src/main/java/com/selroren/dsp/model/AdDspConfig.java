package com.selroren.dsp.model;

import com.selroren.dsp.extra.AttractConfig;

/**
 * One slot's config from AdConstant.config_path, read by Gson under these field names:
 * {"adPlatForm","sid","couponSid","ad_id","extraConfig":{"attractConfig":{...}}}.
 * adPlatForm "gdt" loads the slot through Tencent GDT where the ad type has it; any other value
 * through the selroren plugin. ad_id is the id the platform knows the slot by; couponSid the
 * slot of the master coupon ad.
 */
public class AdDspConfig {
    /**
     * Compared against adPlatForm to choose the GDT loader; any other value, including null, goes
     * to the plugin.
     */
    public static final String GDT = "gdt";

    /**
     * The field names are the JSON keys Gson maps, so renaming one leaves it null.
     */
    public String adPlatForm;
    public String sid;
    public String couponSid;
    public String ad_id;
    public ExtraConfig extraConfig;

    public static class ExtraConfig {
        public AttractConfig attractConfig;
    }
}
