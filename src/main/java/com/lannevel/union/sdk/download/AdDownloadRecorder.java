package com.lannevel.union.sdk.download;

import android.content.Context;
import android.text.TextUtils;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.draw.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records which ad a finished download came from, under the app's package name, so that a later
 * install can be credited to that ad.
 */
public final class AdDownloadRecorder {
    static final String PREFS_NAME = "union_ad_download";

    public static void record(String packageName, AdInfo adInfo) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("slot_id", adInfo.slotId);
            record.put("source", adInfo.source);
            record.put("ad_id", adInfo.adId);
            AdUnionTool.getAdTool().getContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(packageName, record.toString())
                    .apply();
        } catch (JSONException e) {
            BLogger.d("UAD_LOG", "record download failed: " + e.getMessage());
        }
    }
}
