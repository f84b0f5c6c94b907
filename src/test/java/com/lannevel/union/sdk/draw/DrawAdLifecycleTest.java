/*
 * Robolectric tests of the draw-ad wrapper across its life: start-up wiring, reporting, preload on
 * show, accessors read from AdInfo with their defaults, and release, destroy and resume. The tests
 * expect SdkRule to leave the SDK initialized with a local report URL. sdk.report returns the
 * query string of a captured report, and Recorder keeps app callbacks as short event names.
 * AdServer is primed with ads per source and slot id before a preload asks for them.
 */
package com.lannevel.union.sdk.draw;

import static com.lannevel.union.sdk.draw.SdkRule.idle;
import static com.lannevel.union.sdk.draw.SdkRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.preload.DrawAdPreloader;
import com.lannevel.union.sdk.report.AdReport;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DrawAdLifecycleTest {
    @Rule
    public SdkRule sdk = new SdkRule();
    final Recorder app = new Recorder();
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startUpHandsContextReportUrlAndCurrentActivityOn() {
        // setup() creates and resumes the activity, so UnionActivityUtils now returns it and the
        // ks wrapper builds its view in it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(context, AdUnionTool.getAdTool().getContext());
        assertSame(context, AdTool.getAdTool().getContext());
        assertTrue(AdUnionTool.getAdTool().getReportUrl().startsWith("http://127.0.0.1:"));
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(new KsDrawAd(), SdkRule.adInfo("ks", "ks-start"), 0, TTFeedDrawAdTest.slot(0));
        assertSame(activity, ad.getDrawView().getContext());
    }

    @Test
    public void reportCarriesEventAndAdFieldsAndNullAdInfoSendsNothing() throws Exception {
        KsDrawAd ksAd = new KsDrawAd();
        Robolectric.buildActivity(Activity.class).setup();
        new UnionDrawVideoAdImpl(ksAd, SdkRule.adInfo("ks", "ks-report"), 0, TTFeedDrawAdTest.slot(0)).setInteractionListener(app);
        ksAd.interactionListener.onAdShow();
        // SdkRule.adInfo gives ad_id as the slot id plus -ad, cpm 12.5 and wf_sort 1, sent in
        // report's parameter order.
        assertEquals("event=show&slot_id=ks-report&source=ks&ad_id=ks-report-ad&cpm=12.5&wf_sort=1", sdk.report("show", "ks-report"));
        ksAd.interactionListener.onVideoPlayPause();
        // Pausing reports the time played so far, appended after the ad fields.
        assertTrue(sdk.report("play_duration", "ks-report").matches(".*&wf_sort=1&duration=\\d+"));

        KsDrawAd noInfoAd = new KsDrawAd();
        // Without AdInfo the click still reaches the app, but report drops it.
        new UnionDrawVideoAdImpl(noInfoAd, null, 0, TTFeedDrawAdTest.slot(0)).setInteractionListener(app);
        noInfoAd.interactionListener.onAdClicked();
        AdReport.reportVideoError("", "ks", 1, "after");
        // Reports leave one at a time in queue order. If only this video_error is captured up to
        // itself, no click report went out before it.
        assertEquals(1, sdk.reportsUntil("video_error", "").size());
        // setInteractionListener renders at once, so rendered comes before each ad's events.
        assertEquals("[rendered, show, rendered, click]", app.events.toString());
    }

    @Test
    public void showPreloadsFirstFilledWaterfallEntryInWfSortOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInfo gdt = SdkRule.adInfo("gdt", "gdt-pre");
        // wfSort 10, 2, 3 sorts to tt, ks, gdt. No tt ad is primed, so ks is the first entry to
        // fill and gdt is never asked.
        gdt.wfSort = "10";
        AdInfo tt = SdkRule.adInfo("tt", "tt-pre");
        tt.wfSort = "2";
        AdInfo ks = SdkRule.adInfo("ks", "ks-pre");
        ks.wfSort = "3";
        UnionAdSlot slot = new UnionAdSlot(1, Arrays.asList(gdt, tt, ks));
        KsDrawAd first = new KsDrawAd();
        KsDrawAd second = new KsDrawAd();
        AdServer.put("gdt", "gdt-pre", new NativeUnifiedADData("Shop", null, false, 2, null));
        AdServer.put("ks", "ks-pre", first);
        // Two ks ads queue on the same id; each load takes the next one.
        AdServer.put("ks", "ks-pre", second);

        KsDrawAd showing = new KsDrawAd();
        new UnionDrawVideoAdImpl(showing, SdkRule.adInfo("ks", "ks-showing"), 1, slot).setInteractionListener(app);
        showing.interactionListener.onAdShow();
        // The first show preloads. The second finds the kept ad still valid and loads nothing,
        // which leaves second in AdServer.
        showing.interactionListener.onAdShow();
        UnionDrawVideoAd next = DrawAdPreloader.getInstance().getDrawAd(slot);
        assertEquals("ks", next.getSource());
        assertSame(ks, next.getAdInfo());
        assertSame(first.getDrawView(activity), next.getDrawView());
        // getDrawAd removes the ad, so asking again gives null.
        assertNull(DrawAdPreloader.getInstance().getDrawAd(slot));

        showing.interactionListener.onAdShow();
        // With nothing kept, the next show loads again and takes the second ks ad.
        assertSame(second.getDrawView(activity), DrawAdPreloader.getInstance().getDrawAd(slot).getDrawView());
    }

    @Test
    public void adInfoIsReadFromAdInfoWithDefaultsWithoutIt() throws Exception {
        AdInfo adInfo = SdkRule.adInfo("tt", "tt-info");
        adInfo.videoDuration = 15000;
        adInfo.proType = 2;
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(
                new TTDrawFeedAd(context, "Game", "", "", 0, 15, null, null), adInfo, TTFeedDrawAdTest.slot(1));
        // Traced: cpm 12.5, id tt-info-ad, proType 2, getSource tt, title from adInfo, 15000 ms as
        // 15.0, wfSort 1, source() tt, cache time 0.
        assertEquals("12.5|tt-info-ad|2|tt|tt-info title|15.0|1|tt|0",
                ad.getCpm() + "|" + ad.getId() + "|" + ad.getProType() + "|" + ad.getSource() + "|" + ad.getTitle()
                        + "|" + ad.getVideoDuration() + "|" + ad.getWfSort() + "|" + ad.source() + "|" + ad.getCacheTime());
        assertTrue(ad.isValid());
        // validDuration is read when isValid runs. After the 5 ms sleep the 1 ms lifetime has
        // passed, while 0 had kept the default lifetime.
        adInfo.validDuration = 1;
        Thread.sleep(5);
        assertFalse(ad.isValid());

        ad.setAdInfo(null);
        assertNull(ad.getAdInfo());
        // Defaults without AdInfo: cpm 0, empty id, title and wfSort, proType -1, duration 0.0.
        // getSource still says tt, but source() is null.
        assertEquals("0||-1|tt||0.0||null", ad.getCpm() + "|" + ad.getId() + "|" + ad.getProType() + "|" + ad.getSource()
                + "|" + ad.getTitle() + "|" + ad.getVideoDuration() + "|" + ad.getWfSort() + "|" + ad.source());
    }

    @Test
    public void destroyReleaseAndResume() {
        AdInfo adInfo = SdkRule.adInfo("tt", "tt-release");
        adInfo.videoDuration = 15000;
        TTDrawFeedAd ttAd = new TTDrawFeedAd(context, "Game", "", "", 0, 15, null, null);
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(ttAd, adInfo, TTFeedDrawAdTest.slot(1));
        ad.setInteractionListener(app);
        View view = ad.getDrawView();
        TTDrawFeedAd.VideoAdListener videoListener = ttAd.videoAdListener;
        videoListener.onVideoAdStartPlay(ttAd);
        idle(0);
        // Releasing right after the first tick stops the countdown: three idle seconds later the
        // label still reads 15s and the view is gone.
        ad.release();
        idle(3000);
        assertEquals("15s", text(view, R.id.ad_video_time));
        assertNull(ad.getDrawView());
        videoListener.onVideoAdComplete(ttAd);
        // Completion after release adds nothing for the app.
        assertEquals("[rendered]", app.events.toString());

        UnionDrawVideoAdImpl kept = new UnionDrawVideoAdImpl(ttAd, adInfo, TTFeedDrawAdTest.slot(1));
        kept.destroy();
        // destroy clears the video listener the wrapper set on the tt ad.
        assertNull(ttAd.videoAdListener);

        NativeUnifiedADData gdtAd = new NativeUnifiedADData("Shop", null, false, 2, null);
        UnionDrawVideoAdImpl gdt = new UnionDrawVideoAdImpl(gdtAd, SdkRule.adInfo("gdt", "gdt-resume"), 2, TTFeedDrawAdTest.slot(2));
        gdt.setInteractionListener(app);
        gdt.setVideoListener(app);
        gdt.resume();
        // resume tells the video listener that playback continues.
        assertEquals("continue", app.events.get(app.events.size() - 1));
        gdt.destroy();
        assertNull(gdtAd.eventListener);
    }
}
