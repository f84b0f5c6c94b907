/*
 * Holds the SDK-wide settings in one eager singleton. init stores the application context and the
 * report URL, registers UnionActivityUtils for activity callbacks, then starts the adx AdTool with
 * the same context. Both getters return null until init runs.
 */
package com.lannevel.union.sdk;

import android.app.Application;
import android.content.Context;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * The SDK's entry point. An app calls init once, from its Application, before using any ad.
 */
public final class AdUnionTool {
    private static final AdUnionTool adTool = new AdUnionTool();
    private Context context;
    private String reportUrl;

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public void init(Context context, String reportUrl) {
        // Keeping the application context, not the caller's, avoids holding on to an activity.
        this.context = context.getApplicationContext();
        this.reportUrl = reportUrl;
        ((Application) this.context).registerActivityLifecycleCallbacks(UnionActivityUtils.getInstance());
        AdTool.getAdTool().init(this.context);
    }

    public Context getContext() {
        return context;
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
