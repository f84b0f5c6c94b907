/*
 * Runs the SDK as an app would and prints each report the SDK sends up to the click. It starts its
 * own report server, inits the SDK with its URL, preloads a two-entry waterfall for scene 2 and
 * takes the resulting ad. Only tt-draw has an ad registered with AdServer, which is why the slot's
 * comment expects no fill for ks. After the ad is set in an activity and rendered, the show and
 * tap are driven by calling the stub's listener field and clicking layoutAction.
 */
package com.lannevel.union.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.preload.DrawAdPreloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.AdServer;
import standin.ReportServer;

/**
 * An app's part, run under Robolectric: mvn -B -ntp test -Dtest=DrawAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class DrawAdExample {

    /**
     * wfSort is each entry's place in the waterfall, given as a string: "1" for ks and "2" for tt.
     */
    static AdInfo entry(String source, String slotId, String wfSort) {
        AdInfo adInfo = new AdInfo();
        adInfo.source = source;
        adInfo.slotId = slotId;
        adInfo.adId = slotId + "-1";
        adInfo.cpm = "8.0";
        adInfo.wfSort = wfSort;
        return adInfo;
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer reportServer = ReportServer.start(0, received::add);
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + reportServer.getAddress().getPort() + "/report");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The ks code id has no fill; the tt one has an ad.
        UnionAdSlot slot = new UnionAdSlot(2, Arrays.asList(entry("ks", "ks-draw", "1"), entry("tt", "tt-draw", "2")));
        // Interaction type 0 with a 15 s video and no icon or cover URL.
        TTDrawFeedAd ttAd = new TTDrawFeedAd(activity, "Sky Garden", "Build a floating garden", "立即下载", 0, 15, null, null);
        AdServer.put("tt", "tt-draw", ttAd);
        DrawAdPreloader.getInstance().preloadDrawAdWf(slot);
        UnionDrawVideoAd ad = DrawAdPreloader.getInstance().getDrawAd(slot);
        System.out.println("app: took " + ad.getSource() + " ad " + ad.getId());

        ad.setInteractionListener(new UnionDrawVideoAd.InteractionListener() {
            @Override
            public void onAdClick(View view, int type) {
                System.out.println("app: onAdClick");
            }

            @Override
            public void onAdShow(View view, int type) {
                System.out.println("app: onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                System.out.println("app: onRenderFail " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                System.out.println("app: onRenderSuccess");
            }
        });
        // The view is attached before render. idle() runs the main-looper work that is due now
        // but, unlike SdkRule.idle, does not advance the clock.
        activity.setContentView(ad.getDrawView());
        ad.render();
        shadowOf(Looper.getMainLooper()).idle();

        // The SDK shows the ad, and the user taps its action button.
        ttAd.interactionListener.onAdShow(ttAd);
        ad.getDrawView().findViewById(R.id.layoutAction).performClick();

        // Waits up to 5 s for each report and prints those of every slot. It stops at the first
        // click report or after a 5 s gap, then shuts down this test's own server.
        for (String query; (query = received.poll(5, TimeUnit.SECONDS)) != null; ) {
            System.out.println("report server: " + query);
            if (query.startsWith("event=click&")) {
                break;
            }
        }
        reportServer.stop(0);
    }
}
