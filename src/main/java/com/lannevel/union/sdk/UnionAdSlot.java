package com.lannevel.union.sdk;

import com.lannevel.union.sdk.draw.AdInfo;

import java.util.List;

/**
 * Where an app shows draw ads: the scene picks the layout, the waterfall lists the ad SDK code ids
 * to ask for an ad, in wfSort order.
 */
public class UnionAdSlot {
    private final int scene;
    private final List<AdInfo> waterfall;

    public UnionAdSlot(int scene, List<AdInfo> waterfall) {
        this.scene = scene;
        this.waterfall = waterfall;
    }

    public int getScene() {
        return scene;
    }

    public List<AdInfo> getWaterfall() {
        return waterfall;
    }
}
