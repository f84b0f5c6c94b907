/*
 * Turns ad events into GET requests on the report URL set by AdUnionTool.init. The per-event
 * methods go through report, which starts the parameters with the event and the AdInfo fields and
 * appends any extras; reportVideoError calls send with its own fields. send runs on a single
 * background thread, so requests go out one at a time in the order queued. A non-200 answer or any
 * exception is only logged.
 */
package com.lannevel.union.sdk.report;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.draw.AdInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends each ad event to the report URL given to AdUnionTool.init, as one GET request off the main
 * thread. A failed send is logged and dropped.
 */
public final class AdReport {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static void reportShow(AdInfo adInfo) {
        report("show", adInfo);
    }

    public static void reportImpression(AdInfo adInfo) {
        report("impression", adInfo);
    }

    public static void reportClick(AdInfo adInfo) {
        report("click", adInfo);
    }

    public static void reportPlayDuration(AdInfo adInfo, long duration) {
        report("play_duration", adInfo, "duration", String.valueOf(duration));
    }

    public static void reportVideoComplete(AdInfo adInfo) {
        report("video_complete", adInfo);
    }

    public static void reportDownloadStart(AdInfo adInfo) {
        report("download_start", adInfo);
    }

    public static void reportDownloadFinish(AdInfo adInfo) {
        report("download_finish", adInfo);
    }

    public static void reportVideoError(String slotId, String source, int code, String msg) {
        send("event", "video_error", "slot_id", slotId, "source", source, "code", String.valueOf(code), "msg", msg);
    }

    private static void report(String event, AdInfo adInfo, String... extra) {
        // A null AdInfo drops the event without making a request.
        if (adInfo == null) {
            return;
        }
        List<String> params = new ArrayList<>(Arrays.asList("event", event, "slot_id", adInfo.slotId,
                "source", adInfo.source, "ad_id", adInfo.adId, "cpm", adInfo.cpm, "wf_sort", adInfo.wfSort));
        // Extras follow the ad fields, e.g. ...&wf_sort=1&duration=4000 for play_duration.
        params.addAll(Arrays.asList(extra));
        send(params.toArray(new String[0]));
    }

    /** params holds names and values in turn. */
    private static void send(final String... params) {
        // The URL is read on the calling thread when the event fires. A null URL, as before init,
        // makes the StringBuilder throw inside the task, and that exception is logged.
        final String reportUrl = AdUnionTool.getAdTool().getReportUrl();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses '&' when the configured URL already carries a query string, else '?',
                    // so the URL's own parameters are kept.
                    StringBuilder url = new StringBuilder(reportUrl).append(reportUrl.contains("?") ? '&' : '?');
                    for (int i = 0; i < params.length; i += 2) {
                        if (i > 0) url.append('&');
                        // Names are appended raw and values are UTF-8 percent-encoded, e.g. 1:2
                        // becomes 1%3A2; a null value is sent empty.
                        url.append(params[i]).append('=')
                                .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // This call performs the request; only the status code is read.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        BLogger.d("UAD_LOG", "report " + params[1] + " answered " + code);
                    }
                } catch (Exception e) {
                    BLogger.d("UAD_LOG", "report " + params[1] + " failed: " + e);
                }
            }
        });
    }
}
