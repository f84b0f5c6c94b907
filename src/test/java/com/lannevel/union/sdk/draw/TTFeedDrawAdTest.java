/*
 * Drives UnionDrawVideoAdImpl with a TTDrawFeedAd from the tt stub. The tests call the listeners
 * that the stub keeps in public fields, as that SDK would, then check the bound views, the
 * Recorder's events and the reports that reach SdkRule's local server. Each test builds the ad
 * directly from an AdInfo and a UnionAdSlot; the slot's scene decides which views are bound. Time
 * moves only through SdkRule.idle, a frame at a time, because the rule pauses frames so that
 * animations and countdowns take their real duration.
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTFeedDrawAdTest {
    /**
     * JUnit runs before() ahead of each test: it pauses frames, starts the shared report server on
     * first use and inits the SDK with that server's URL.
     */
    @Rule
    public SdkRule sdk = new SdkRule();
    /**
     * JUnit makes a new test object for each method, so every test starts with an empty event
     * list.
     */
    final Recorder app = new Recorder();
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Title "Game", description "Play now", a 15.2 s video and no icon or cover URL, so the stub
     * returns null for both images.
     */
    TTDrawFeedAd ttAd(int interactionType, String buttonText) {
        return new TTDrawFeedAd(context, "Game", "Play now", buttonText, interactionType, 15.2, null, null);
    }

    /**
     * The AdInfo list is empty; these tests vary only the scene.
     */
    static UnionAdSlot slot(int scene) {
        return new UnionAdSlot(scene, Collections.<AdInfo>emptyList());
    }

    @Test
    public void compactLayoutBindsReportsAndCountsDown() throws Exception {
        AdInfo adInfo = SdkRule.adInfo("tt", "tt-compact");
        adInfo.videoDuration = 15000;
        TTDrawFeedAd ttAd = ttAd(0, "Open");
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(ttAd, adInfo, slot(1));
        ad.setInteractionListener(app);
        ad.setVideoListener(app);
        // Rendering is synchronous: onRenderSuccess has already run when getDrawView returns, so
        // renderedView is set on the next line.
        View view = ad.getDrawView();
        assertSame(view, app.renderedView);
        assertEquals("Game", text(view, R.id.ad_title));
        // With interaction type 0, the action shows the landing string from resources, not the
        // ad's button text "Open".
        assertEquals(context.getString(R.string.feed_ad_action_landing), text(view, R.id.ad_action));
        assertEquals(context.getString(R.string.ad_draw_reward_desc), text(view, R.id.tv_ad_desc));
        // getAdView caches its view, so the player view the ad placed is the very one the stub
        // returns.
        assertSame(ttAd.getAdView(), ((ViewGroup) view.findViewById(R.id.video_layout)).getChildAt(0));

        ttAd.interactionListener.onAdShow(ttAd);
        view.findViewById(R.id.layoutAction).performClick();
        // reportsUntil drains the queue up to each event in turn and skips other slots, so this
        // pair only passes if impression arrives before click.
        sdk.report("impression", "tt-compact");
        sdk.report("click", "tt-compact");

        View time = view.findViewById(R.id.ad_video_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The countdown starts from videoDuration 15000 ms in whole seconds: "15s" at once, "14s"
        // after 1000 ms.
        ttAd.videoAdListener.onVideoAdStartPlay(ttAd);
        idle(0);
        assertEquals("15s", text(view, R.id.ad_video_time));
        idle(1000);
        assertEquals("14s", text(view, R.id.ad_video_time));
        // While paused the count holds at "14s" through 3000 ms, and by then a play_duration
        // report carrying a duration has arrived.
        ttAd.videoAdListener.onVideoAdPaused(ttAd);
        idle(3000);
        assertEquals("14s", text(view, R.id.ad_video_time));
        assertTrue(sdk.report("play_duration", "tt-compact").contains("&duration="));
        ttAd.videoAdListener.onVideoAdComplete(ttAd);
        sdk.report("video_complete", "tt-compact");
        // No "progress" or "load" entries, since the test never calls those listener methods.
        assertEquals("[rendered, show, click, start, paused, complete]", app.events.toString());
    }

    @Test
    public void compactSceneThreeSlidesInfoBarInAfterShow() {
        TTDrawFeedAd ttAd = ttAd(0, "Open");
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(ttAd, SdkRule.adInfo("tt", "tt-scene3"), slot(3));
        ad.setInteractionListener(app);
        View view = ad.getDrawView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        // Before the show, scene 3 keeps the info bar and countdown hidden and puts the title in
        // tv_ad_desc, where scene 1 shows the reward text.
        idle(100);
        View infoBar = view.findViewById(R.id.adInfoContainer);
        assertEquals(View.GONE, infoBar.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ad_video_time).getVisibility());
        assertEquals("Game", text(view, R.id.tv_ad_desc));

        ttAd.interactionListener.onAdShow(ttAd);
        // The bar is still GONE 3400 ms after the show and VISIBLE by 3500 ms.
        idle(3400);
        assertEquals(View.GONE, infoBar.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, infoBar.getVisibility());
    }

    @Test
    public void fullLayoutBindsAndReplaysIntroOnRender() {
        // A button text equal to the view_detail string gets " >" appended on both action views.
        TTDrawFeedAd ttAd = ttAd(0, context.getString(R.string.view_detail));
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(ttAd, SdkRule.adInfo("tt", "tt-full"), slot(0));
        ad.setInteractionListener(app);
        View view = ad.getDrawView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        assertEquals("Game", text(view, R.id.user_nick_name));
        assertEquals("Game", text(view, R.id.tv_app_name));
        assertEquals("Play now", text(view, R.id.tv_app_desc));
        Spanned desc = (Spanned) ((android.widget.TextView) view.findViewById(R.id.tv_desc)).getText();
        // The description plus " ad", with exactly one ImageSpan in the text.
        assertEquals("Play now ad", desc.toString());
        assertEquals(1, desc.getSpans(0, desc.length(), ImageSpan.class).length);
        Button button = view.findViewById(R.id.btn_video_ad_action);
        assertEquals(context.getString(R.string.view_detail) + " >", button.getText().toString());
        assertEquals(button.getText().toString(), text(view, R.id.tv_video_ad_action));
        // The maximum is the duration in ms: 15.2 s × 1000 = 15200.
        assertEquals(15200, ((ProgressBar) view.findViewById(R.id.pb_ad)).getMax());

        // Intro timing after render: the button shows between 2900 and 3100 ms and is selected by
        // 5100 ms. The card shows between 5100 and 7100 ms, resting at translation 0 with the
        // panel pushed to -1000.
        ad.render();
        View card = view.findViewById(R.id.rl_ad_detail_card);
        View panel = view.findViewById(R.id.ll_ad_detail);
        idle(2900);
        assertEquals(View.GONE, button.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(button.isSelected());
        idle(2000);
        assertTrue(button.isSelected());
        assertEquals(View.GONE, card.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(0f, card.getTranslationX(), 0f);
        assertEquals(-1000f, panel.getTranslationX(), 0f);

        // Closing swaps the two within 1000 ms: the card goes to -1000 and the panel to 0.
        view.findViewById(R.id.iv_close).performClick();
        idle(1000);
        assertEquals(-1000f, card.getTranslationX(), 0f);
        assertEquals(0f, panel.getTranslationX(), 0f);

        // Released mid-intro: nothing of the intro runs on afterwards.
        ad.render();
        idle(1000);
        ad.release();
        // The 6000 ms run well past the 3100 ms by which the button had shown in the first intro.
        idle(6000);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void fullLayoutKeepsOtherButtonTextsUnchanged() {
        // With scene 4 and a button text other than view_detail, the text is shown exactly as
        // given.
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(ttAd(0, "Buy"), SdkRule.adInfo("tt", "tt-text"), slot(4));
        ad.setInteractionListener(app);
        assertEquals("Buy", text(ad.getDrawView(), R.id.btn_video_ad_action));
    }

    /**
     * The package name is the key under which the download record is stored in union_ad_download.
     * The custom item listener makes title taps reach the Recorder.
     */
    UnionDrawVideoAdImpl downloadAd(String slotId, TTDrawFeedAd ttAd) {
        AdInfo adInfo = SdkRule.adInfo("tt", slotId);
        adInfo.appName = "Game";
        adInfo.packageName = "com.example.game";
        UnionDrawVideoAdImpl ad = new UnionDrawVideoAdImpl(ttAd, adInfo, slot(2));
        ad.setCustomItemClickListener(app);
        ad.setInteractionListener(app);
        return ad;
    }

    @Test
    public void titleTapOnDownloadAdConfirmsBeforeDownload() throws Exception {
        // The confirm dialog needs a live activity; the next test shows that none appears once it
        // is destroyed.
        Robolectric.buildActivity(Activity.class).setup();
        UnionDrawVideoAdImpl ad = downloadAd("tt-dialog", ttAd(TTAdConstant.INTERACTION_TYPE_DOWNLOAD, "Get"));
        View title = ad.getDrawView().findViewById(R.id.layoutTitle);
        // With INTERACTION_TYPE_DOWNLOAD (4), a title tap calls onTitleClick(4) and asks for
        // confirmation before acting.
        title.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming gives click and then download, and sends a click report for the slot.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("[rendered, title 4, click, download]", app.events.toString());
        sdk.report("click", "tt-dialog");

        // Declining gives only cancel, with no click.
        title.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals("[rendered, title 4, click, download, title 4, cancel]", app.events.toString());
    }

    @Test
    public void dialogIsNotShownWithoutLiveActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // With no live activity, the title tap still reaches onTitleClick, but no dialog is built
        // and neither download nor cancel follows.
        controller.pause().stop().destroy();
        UnionDrawVideoAdImpl ad = downloadAd("tt-nodialog", ttAd(TTAdConstant.INTERACTION_TYPE_DOWNLOAD, "Get"));
        ad.getDrawView().findViewById(R.id.layoutTitle).performClick();
        assertEquals("[rendered, title 4]", app.events.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadIsReportedOnceAndRecorded() throws Exception {
        TTDrawFeedAd ttAd = ttAd(TTAdConstant.INTERACTION_TYPE_DOWNLOAD, "Get");
        downloadAd("tt-download", ttAd);
        // Two progress calls and two finish calls must give one download_start and one
        // download_finish report.
        ttAd.downloadListener.onDownloadActive(100, 10, "game.apk", "Game");
        ttAd.downloadListener.onDownloadActive(100, 50, "game.apk", "Game");
        ttAd.downloadListener.onDownloadFinished(100, "game.apk", "Game");
        ttAd.downloadListener.onDownloadFinished(100, "game.apk", "Game");
        // The show report is a later marker to stop at: up to it, the slot sent three reports, so
        // no repeat was sent before the show.
        ttAd.interactionListener.onAdShow(ttAd);
        List<String> reports = sdk.reportsUntil("show", "tt-download");
        assertEquals(3, reports.size());
        assertTrue(reports.get(0).startsWith("event=download_start&"));
        assertTrue(reports.get(1).startsWith("event=download_finish&"));
        // The finish is also kept under the package name, as JSON holding the slot, source and ad
        // id.
        String record = context.getSharedPreferences("union_ad_download", Context.MODE_PRIVATE).getString("com.example.game", null);
        assertEquals("{\"slot_id\":\"tt-download\",\"source\":\"tt\",\"ad_id\":\"tt-download-ad\"}", record);
    }
}
