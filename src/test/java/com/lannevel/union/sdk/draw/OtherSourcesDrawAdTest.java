/*
 * Robolectric tests of the wrapper over a tt express ad, a ks ad, gdt ads in bar and card scenes,
 * and an adx ad. Each test wraps an SDK ad with SdkRule.adInfo and a slot from TTFeedDrawAdTest
 * and sets Recorder as listener. It then calls the SDK ad's stored listener fields to play SDK
 * events and checks app events, captured reports and view state. idle lets main-thread time pass,
 * as the countdown checks show.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.R;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherSourcesDrawAdTest {
    @Rule
    public SdkRule sdk = new SdkRule();
    final Recorder app = new Recorder();
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void expressAdForwardsSdkEvents() throws Exception {
        TTNativeExpressAd express = new TTNativeExpressAd(context, 0);
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(express, SdkRule.adInfo("tt", "tt-express"), TTFeedDrawAdTest.slot(1));
        ad.setInteractionListener(app);
        ad.setVideoListener(app);
        View view = ad.getDrawView();
        // Setting the interaction listener renders at once and hands the express view to
        // onRenderSuccess.
        assertSame(express.getExpressAdView(), app.renderedView);
        express.expressInteractionListener.onAdShow(view, 1);
        express.expressInteractionListener.onAdClicked(view, 1);
        express.expressInteractionListener.onRenderFail(view, "timeout", 2);
        express.videoAdListener.onVideoError(1, 2);
        // SDK failures pass through to the app: a render failure with message and code, and a
        // video error as error 1:2.
        assertEquals("[rendered, show, click, fail timeout 2, error 1:2]", app.events.toString());
        sdk.report("click", "tt-express");
        // Video errors go out with code 60009 and the SDK codes joined as 1:2, encoded as 1%3A2.
        assertTrue(sdk.report("video_error", "tt-express").endsWith("&source=tt&code=60009&msg=1%3A2"));

        ad.release();
        // release drops the express view.
        assertNull(express.getExpressAdView());
    }

    @Test
    public void ksAdRendersAtScreenSizeAndResumesCountdownFromWhatIsLeft() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KsDrawAd ksAd = new KsDrawAd();
        AdInfo adInfo = SdkRule.adInfo("ks", "ks-draw");
        adInfo.videoDuration = 15000;
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(ksAd, adInfo, 1, TTFeedDrawAdTest.slot(1));
        ad.setInteractionListener(app);
        assertSame(ksAd.getDrawView(activity), app.renderedView);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels / metrics.density, app.width, 0.01f);
        // Width is the screen in dp and height is in pixels, the two UIUtils readings.
        assertEquals(metrics.heightPixels, app.height, 0.01f);

        ksAd.interactionListener.onAdShow();
        ksAd.interactionListener.onAdClicked();
        sdk.report("impression", "ks-draw");
        sdk.report("click", "ks-draw");

        ksAd.interactionListener.onVideoPlayStart();
        idle(4000);
        ksAd.interactionListener.onVideoPlayPause();
        long left = ad.remainingDuration;
        // Four seconds of play took time off the 15000 ms.
        assertTrue(left < 15000);
        idle(5000);
        // While paused, the remaining time holds through five more seconds.
        assertEquals(left, ad.remainingDuration);
        ksAd.interactionListener.onVideoPlayResume();
        idle(0);
        // Resume runs one tick at once, taking 1000 ms off what was left.
        assertEquals(left - 1000, ad.remainingDuration);
        assertEquals("[rendered, show, click]", app.events.toString());
    }

    @Test
    public void gdtVideoAdBindsCountsDownAndLabelsStatus() throws Exception {
        NativeUnifiedADData gdtAd = new NativeUnifiedADData("Shop", null, true, 2, "Shop App");
        AdInfo adInfo = SdkRule.adInfo("gdt", "gdt-video");
        adInfo.videoDuration = 15000;
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(gdtAd, adInfo, 1, TTFeedDrawAdTest.slot(1));
        ad.setInteractionListener(app);
        ad.setVideoListener(app);
        View view = ad.getDrawView();
        assertSame(view, app.renderedView);
        assertEquals("Shop", text(view, R.id.ad_title));
        // The description comes from the ad_draw_reward_desc string, not from the ad.
        assertEquals(context.getString(R.string.ad_draw_reward_desc), text(view, R.id.tv_ad_desc));
        // Binding puts exactly one child into video_layout.
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.video_layout)).getChildCount());

        gdtAd.mediaListener.onVideoStart();
        idle(0);
        assertEquals("15s", text(view, R.id.ad_video_time));
        gdtAd.mediaListener.onVideoCompleted();
        // Start shows the full 15s; completion sets the label to 0s at once.
        assertEquals("0s", text(view, R.id.ad_video_time));
        // Clicking the action row is reported as an ad click.
        view.findViewById(R.id.layoutAction).performClick();
        sdk.report("video_complete", "gdt-video");
        sdk.report("click", "gdt-video");

        String[] labels = {context.getString(R.string.draw_ad_action_open), "下载30%", "安装", "下载失败，重新下载"};
        int[] statuses = {1, 4, 8, 16};
        gdtAd.progress = 30;
        // Statuses 1, 4, 8 and 16 give the open, download-at-30%, install and retry labels, each
        // set on the status change.
        for (int i = 0; i < statuses.length; i++) {
            gdtAd.appStatus = statuses[i];
            gdtAd.eventListener.onADStatusChanged();
            assertEquals(labels[i], text(view, R.id.ad_action));
        }
        gdtAd.eventListener.onADError(new AdError(5004, "no ad"));
        // An ad error reaches the app as a render failure carrying message and code.
        assertEquals("[rendered, start, complete, click, fail no ad 5004]", app.events.toString());
    }

    @Test
    public void gdtSceneZeroShowsDetailCardAndSceneThreeSlidesInfoBarIn() {
        NativeUnifiedADData cardAd = new NativeUnifiedADData("Shop", null, false, 1, null);
        AdInfo adInfo = SdkRule.adInfo("gdt", "gdt-card");
        adInfo.appName = "Shop App";
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(cardAd, adInfo, 0, TTFeedDrawAdTest.slot(0));
        ad.setInteractionListener(app);
        View view = ad.getDrawView();
        View card = view.findViewById(R.id.rl_ad_detail_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Scene 0 shows the detail card in place of the info bar, filled from AdInfo's app name.
        assertEquals(View.GONE, view.findViewById(R.id.adInfoContainer).getVisibility());
        assertEquals("Shop App", text(view, R.id.tv_app_name));
        assertEquals(context.getString(R.string.feed_ad_action_landing), text(view, R.id.tv_video_ad_action));
        view.findViewById(R.id.iv_close).performClick();
        // The close button hides the card.
        assertEquals(View.GONE, card.getVisibility());

        NativeUnifiedADData barAd = new NativeUnifiedADData("Shop", null, false, 1, null);
        ad = new UnionDrawVideoAdImpl(barAd, SdkRule.adInfo("gdt", "gdt-bar"), 3, TTFeedDrawAdTest.slot(3));
        ad.setInteractionListener(app);
        view = ad.getDrawView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        idle(100);
        View infoBar = view.findViewById(R.id.adInfoContainer);
        // Scene 3 keeps the info bar gone until exposure.
        assertEquals(View.GONE, infoBar.getVisibility());
        barAd.eventListener.onADExposed();
        idle(3400);
        assertEquals(View.GONE, infoBar.getVisibility());
        idle(100);
        // The bar appears between 3400 and 3500 ms after exposure.
        assertEquals(View.VISIBLE, infoBar.getVisibility());
    }

    @Test
    public void adxAdRendersItselfAndStartsVideoOnMainLooper() {
        LiquidDrawVideoAd adxAd = new LiquidDrawVideoAd("adx-1", "Adx title", 30.5);
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(adxAd, SdkRule.adInfo("adx", "adx-slot"), TTFeedDrawAdTest.slot(1));
        ad.setInteractionListener(app);
        assertSame(adxAd.getView(), app.renderedView);
        // An adx ad draws its own view, which is passed through unchanged.
        assertSame(adxAd.getView(), ad.getDrawView());
        assertEquals("adx-1", ad.getId());
        assertEquals("Adx title", ad.getTitle());
        // Id, title and duration come from the adx ad itself, and 30.5 is not converted.
        assertEquals(30.5, ad.getVideoDuration(), 0);

        ad.render();
        assertFalse(adxAd.playing);
        idle(0);
        // render posts the play call to the main looper, so playback starts only after idle(0).
        assertTrue(adxAd.playing);
        ad.release();
        assertFalse(adxAd.playing);
        // release stops playback at once and drops the view.
        assertNull(ad.getDrawView());
    }
}
