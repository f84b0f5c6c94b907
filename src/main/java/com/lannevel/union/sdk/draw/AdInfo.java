package com.lannevel.union.sdk.draw;

/**
 * One entry of a slot's waterfall: which ad SDK (source) and which of its code ids (slotId), and
 * what is known of the ad that entry served.
 */
public class AdInfo {
    public String cpm;
    public String adId;
    public String title;
    public String wfSort;
    public String slotId;
    public String source;
    public String packageName;
    public String appName;
    public String iconUrl;
    public int proType;
    /** Milliseconds. */
    public double videoDuration;
    /** Milliseconds the ad stays valid; 0 keeps the default lifetime. */
    public long validDuration;
}
