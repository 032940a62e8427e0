/*
 * Maps the exact strings "ad" and "information" to enum constants; any other input, including
 * null, yields null.
 */
package com.qq.e.ads;

public enum ContentAdType {
    AD, INFORMATION;

    public static ContentAdType fromString(String type) {
        if ("ad".equals(type)) {
            return AD;
        } else if ("information".equals(type)) {
            return INFORMATION;
        } else {
            return null;
        }
    }
}
