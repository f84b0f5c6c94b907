/*
 * Keeps at most one preloaded draw ad per slot, in a map guarded by the instance lock.
 * preloadDrawAdWf returns early while the kept ad is still valid. Otherwise it walks a sorted copy
 * of the waterfall through load and keeps the first ad that fills. getDrawAd removes what it
 * returns, so each kept ad is handed out once and the next preload fetches a new one. UnionAdSlot
 * defines no equals or hashCode, so entries are keyed by the slot object itself.
 */
package com.lannevel.union.sdk.preload;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.draw.UnionDrawVideoAdImpl;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdServer;

/**
 * Loads the next draw ad of a slot ahead of time, asking the slot's waterfall entries in wfSort
 * order until one fills, and keeps it until the app takes it.
 */
public final class DrawAdPreloader {
    private static final DrawAdPreloader instance = new DrawAdPreloader();
    private final Map<UnionAdSlot, UnionDrawVideoAd> drawAds = new HashMap<>();

    public static DrawAdPreloader getInstance() {
        return instance;
    }

    /**
     * The loads run inside this synchronized method, so a getDrawAd call waits until a running
     * preload finishes.
     */
    public synchronized void preloadDrawAdWf(UnionAdSlot adSlot) {
        UnionDrawVideoAd waiting = drawAds.get(adSlot);
        if (waiting != null && waiting.isValid()) {
            return;
        }
        List<AdInfo> waterfall = new ArrayList<>(adSlot.getWaterfall());
        Collections.sort(waterfall, new Comparator<AdInfo>() {
            @Override
            public int compare(AdInfo a, AdInfo b) {
                // Sorts numerically, so wfSort 2, 3, 10 runs in that order, where a string sort
                // would put 10 first. A null or non-numeric wfSort throws out of the sort.
                return Double.compare(Double.parseDouble(a.wfSort), Double.parseDouble(b.wfSort));
            }
        });
        for (AdInfo adInfo : waterfall) {
            UnionDrawVideoAd drawAd = load(adInfo, adSlot);
            if (drawAd != null) {
                drawAds.put(adSlot, drawAd);
                return;
            }
            BLogger.d("UAD_LOG", "no fill: " + adInfo.source + " " + adInfo.slotId);
        }
    }

    /** Hands out the ad kept for the slot, once; null when there is none. */
    public synchronized UnionDrawVideoAd getDrawAd(UnionAdSlot adSlot) {
        return drawAds.remove(adSlot);
    }

    /**
     * Picks the wrapper by source, ignoring case; the ks and gdt wrappers also take the slot's
     * scene. Any other source returns null, which counts as no fill.
     */
    private static UnionDrawVideoAd load(AdInfo adInfo, UnionAdSlot adSlot) {
        if ("tt".equalsIgnoreCase(adInfo.source)) {
            TTDrawFeedAd ad = AdServer.loadTTDrawFeedAd(adInfo.slotId);
            return ad == null ? null : new UnionDrawVideoAdImpl(ad, adInfo, adSlot);
        } else if ("ks".equalsIgnoreCase(adInfo.source)) {
            KsDrawAd ad = AdServer.loadKsDrawAd(adInfo.slotId);
            return ad == null ? null : new UnionDrawVideoAdImpl(ad, adInfo, adSlot.getScene(), adSlot);
        } else if ("gdt".equalsIgnoreCase(adInfo.source)) {
            NativeUnifiedADData ad = AdServer.loadGdtAdData(adInfo.slotId);
            return ad == null ? null : new UnionDrawVideoAdImpl(ad, adInfo, adSlot.getScene(), adSlot);
        } else if ("adx".equalsIgnoreCase(adInfo.source)) {
            LiquidDrawVideoAd ad = AdServer.loadLiquidDrawVideoAd(adInfo.slotId);
            return ad == null ? null : new UnionDrawVideoAdImpl(ad, adInfo, adSlot);
        }
        return null;
    }
}
