package com.selroren.madsdk.util;

import java.util.Collection;
import java.util.HashSet;

/**
 * Settings of the madsdk shell (the plugin's own settings are com.selroren.config.AdConfig).
 */
public class AdConfig {

    /** Host packages the SDK knows: their attract-ad clicks only report and notify, opening nothing. */
    public static final Collection<String> FamiliarPackage = new HashSet<String>();
}
