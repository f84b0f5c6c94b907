package com.lannevel.union.sdk.draw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lannevel.union.sdk.AdUnionTool;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.ReportServer;

/**
 * Starts the SDK as an app does, with the stand-in report server's URL, and reads what that server
 * receives.
 */
public class SdkRule extends ExternalResource {
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private static HttpServer server;

    @Override
    protected void before() throws Exception {
        // Frames wait for the clock, so animations take their real time.
        ShadowChoreographer.setPaused(true);
        if (server == null) {
            server = ReportServer.start(0, received::add);
        }
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
    }

    /** Runs the main looper for the given time, a frame (16 ms) at a time, as a device would. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long step; millis > 0; millis -= step) {
            step = Math.min(16, millis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static AdInfo adInfo(String source, String slotId) {
        AdInfo adInfo = new AdInfo();
        adInfo.source = source;
        adInfo.slotId = slotId;
        adInfo.adId = slotId + "-ad";
        adInfo.cpm = "12.5";
        adInfo.wfSort = "1";
        adInfo.title = slotId + " title";
        return adInfo;
    }

    /** The queries of the slot's reports, in the order sent, up to and including the given event's. */
    List<String> reportsUntil(String event, String slotId) throws InterruptedException {
        List<String> reports = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            String query = received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (query != null && query.contains("&slot_id=" + slotId + "&")) {
                reports.add(query);
                if (query.startsWith("event=" + event + "&")) {
                    return reports;
                }
            }
        }
        throw new AssertionError("no " + event + " report for " + slotId + "; got " + reports);
    }

    String report(String event, String slotId) throws InterruptedException {
        List<String> reports = reportsUntil(event, slotId);
        return reports.get(reports.size() - 1);
    }
}
