/*
 * Wraps one draw-video ad, from the tt SDK (a feed ad or an express ad), the ks SDK, the gdt SDK
 * or the adx SDK, behind the UnionDrawVideoAd interface. The constructor that is used fixes
 * adSource and sets exactly one SDK field, and each method branches on that pair.
 * setInteractionListener does the wiring. For tt feed and gdt ads it inflates a layout chosen by
 * scene, fills it, registers the click areas and forwards SDK show, click, video and download
 * callbacks to the caller's listeners, to AdReport and to DrawAdPreloader. render() must come
 * after it: it starts adx playback or replays the detail intro on the holder that
 * setInteractionListener built. release() and destroy() free SDK objects, the shared countdown,
 * pending intro steps and listeners.
 */
package com.lannevel.union.sdk.draw;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.download.AdDownloadRecorder;
import com.lannevel.union.sdk.report.AdReport;
import com.lannevel.union.sdk.preload.DrawAdPreloader;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public final class UnionDrawVideoAdImpl implements UnionDrawVideoAd {
    /**
     * Source tag. It stays "tt" unless a constructor sets "ks", "adx" or "gdt". Each branch
     * compares it case-insensitively and often also requires the matching SDK field to be
     * non-null, so once release() nulls that field, those branches fall through to their default
     * result.
     */
    private String adSource = "tt";
    private TTDrawFeedAd ttDrawFeedAd;
    private NativeUnifiedADData gdtAdData;
    private KsDrawAd ksDrawAd;
    private LiquidDrawVideoAd liquidDrawAd;
    /**
     * View built by setInteractionListener for tt feed and gdt ads and returned by getDrawView. It
     * is null before that call and after release().
     */
    private View drawView;
    /**
     * Per-ad metadata read by the accessors and passed to every AdReport call. videoDuration is
     * read in milliseconds here, for the seconds conversion and as the countdown length. setAdInfo
     * can replace the whole object at any time.
     */
    AdInfo adInfo;
    DrawVideoAdViewHolder adViewHolder;
    KSDrawVideoAdViewHolder ksViewHolder;
    /**
     * Wall-clock milliseconds when the current play began. Each pause callback reports now minus
     * this value as play duration and then resets it to 0.
     */
    long playStartTime = 0;
    UnionDrawVideoAd.InteractionListener interactionListener;
    UnionDrawVideoAd.CustomItemClickListener customItemClickListener;
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    private TTNativeExpressAd ttExpressAd;
    TTDrawVideoAdViewHolder ttViewHolder;
    UnionDrawVideoAd.VideoListener videoListener;
    /**
     * Set once in every constructor. isValid and getCacheTime both measure the ad's age from it.
     */
    private long createTime = 0;
    /**
     * Layout selector. The tt feed constructor reads it from the slot, the ks and gdt constructors
     * receive it, and the express and adx constructors leave it 0. Scenes 1 to 3 pick the compact
     * tt layout. Scene 1 adds the countdown, scene 3 hides the info bar and slides it in after the
     * show, and the gdt builder treats scene 0 as its detail-card layout.
     */
    int scene;
    /**
     * Static, so one countdown is shared by every instance. A scene 1 start in any ad cancels
     * whatever timer another instance left running, and release() on any instance stops it.
     */
    static CountDownTimer countDownTimer;
    /**
     * Milliseconds the countdown still has to run. It starts at adInfo.videoDuration and drops
     * 1000 per tick. The ks and gdt resume callbacks restart the timer from this value instead of
     * from the full length.
     */
    long remainingDuration;
    UnionAdSlot adSlot;

    /**
     * Intro animation of the full tt layout, recreated on each render() call. It is cancelled
     * there before replaying, and stripped of its listeners in release().
     */
    private Animator detailAnimator;
    /** Runs the intro's delayed button steps, so release() can drop the ones still pending. */
    private Handler detailHandler;

    /**
     * Keeps the default "tt" tag. This is the only constructor that reads scene from the slot, so
     * scenes 1 to 3 can reach the compact tt feed layout only through it.
     */
    public UnionDrawVideoAdImpl(TTDrawFeedAd draw, AdInfo adInfo, UnionAdSlot adSlot) {
        ttDrawFeedAd = draw;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
        this.scene = adSlot.getScene();
    }

    /**
     * Also tagged "tt". scene stays 0 because the express branch of setInteractionListener never
     * reads it.
     */
    public UnionDrawVideoAdImpl(TTNativeExpressAd draw, AdInfo adInfo, UnionAdSlot adSlot) {
        ttExpressAd = draw;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    public UnionDrawVideoAdImpl(KsDrawAd ksDrawAd, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.adSource = "ks";
        this.ksDrawAd = ksDrawAd;
        this.adInfo = adInfo;
        this.scene = scene;
        createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * scene stays 0 here as well. The adx paths in setInteractionListener and render() do not
     * consult it.
     */
    public UnionDrawVideoAdImpl(LiquidDrawVideoAd liquidDrawVideoAd, AdInfo adInfo, UnionAdSlot adSlot) {
        this.adSource = "adx";
        this.liquidDrawAd = liquidDrawVideoAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    public UnionDrawVideoAdImpl(NativeUnifiedADData gdtAdData, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.adSource = "gdt";
        this.gdtAdData = gdtAdData;
        this.adInfo = adInfo;
        this.scene = scene;
        this.adSlot = adSlot;
        createTime = System.currentTimeMillis();
    }

    /**
     * Destroys only the gdt and tt feed SDK objects. release() destroys the adx and express
     * objects instead, so a full teardown may need both calls.
     */
    @Override
    public final void destroy() {
        if (gdtAdData != null) {
            gdtAdData.destroy();
        }
        if (ttDrawFeedAd != null) {
            ttDrawFeedAd.destroy();
        }
    }

    @Override
    public final AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Age in whole seconds, truncated by long division. An ad created 65,400 ms ago gives "65".
     */
    @Override
    public final String getCacheTime() {
        return String.valueOf((System.currentTimeMillis() - createTime) / 1000);
    }

    /**
     * Falls back to "0" only when adInfo is null. Otherwise the cpm string is returned exactly as
     * adInfo holds it.
     */
    @Override
    public final String getCpm() {
        if (adInfo != null) {
            return adInfo.cpm;
        }
        return "0";
    }

    /**
     * tt feed and gdt ads return the view made in setInteractionListener, so they give null before
     * that call. Express and adx ads ask their SDK object. ks asks the SDK for a view against the
     * current activity on every call. The tt feed check comes before the express check, though no
     * constructor sets both fields.
     */
    @Override
    public final View getDrawView() {
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawAd != null) {
            return liquidDrawAd.getView();
        } else if ("tt".equalsIgnoreCase(adSource) && ttDrawFeedAd != null) {
            return drawView;
        } else if ("tt".equalsIgnoreCase(adSource) && ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        } else if ("ks".equalsIgnoreCase(adSource) && ksDrawAd != null) {
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        } else if ("gdt".equalsIgnoreCase(adSource) && gdtAdData != null) {
            return drawView;
        }
        return null;
    }

    /**
     * Only adx asks its SDK object. tt (feed or express), ks and gdt all read adInfo.adId. An
     * unmatched source or a missing adInfo yields an empty string.
     */
    @Override
    public final String getId() {
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawAd != null) {
            return liquidDrawAd.getId();
        } else if ("tt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.adId;
        } else if ("ks".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.adId;
        } else if ("gdt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.adId;
        }
        return "";
    }

    /**
     * -1 marks a missing adInfo. Otherwise the stored proType is returned unchanged.
     */
    @Override
    public final int getProType() {
        if (adInfo == null) return -1;
        else return adInfo.proType;
    }

    @Override
    public final String getSource() {
        return adSource;
    }

    @Override
    public final String getTitle() {
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawAd != null) {
            return liquidDrawAd.getTitle();
        } else if ("tt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.title;
        } else if ("ks".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.title;
        } else if ("gdt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.title;
        }
        return "";
    }

    /**
     * tt, ks and gdt convert adInfo.videoDuration from milliseconds to seconds, so 15000 becomes
     * 15.0. adx returns its SDK's duration unconverted. Missing data gives 0.
     */
    @Override
    public final double getVideoDuration() {
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawAd != null) {
            return liquidDrawAd.getDuration();
        } else if ("tt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.videoDuration / 1000.0;
        } else if ("ks".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.videoDuration / 1000.0;
        } else if ("gdt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.videoDuration / 1000.0;
        }
        return 0;
    }

    @Override
    public final String getWfSort() {
        if (adInfo == null)
            return "";
        else return adInfo.wfSort;
    }

    /**
     * Lifetime defaults to 20 minutes, which is 1,200,000 ms. A positive adInfo.validDuration,
     * also in milliseconds, replaces it. With validDuration 0, an ad created 19 minutes ago is
     * valid, and one exactly 20 minutes old is not, because the comparison is strict.
     */
    @Override
    public final boolean isValid() {
        long timeout = 1000 * 60 * 20;
        if (adInfo != null && adInfo.validDuration > 0) {
            timeout = adInfo.validDuration;
        }
        return System.currentTimeMillis() - createTime < timeout;
    }

    /**
     * Unlike destroy(), this destroys the adx and express SDK objects but only drops the
     * references to the tt feed and ks ones. It also clears the views, the intro animator, pending
     * button steps, the shared countdown and every listener.
     */
    @Override
    public final void release() {
        if (liquidDrawAd != null) {
            liquidDrawAd.destroy();
            liquidDrawAd = null;
        }
        if (ttDrawFeedAd != null) {
            ttDrawFeedAd = null;
        }
        if (ttExpressAd != null) {
            ttExpressAd.destroy();
        }
        if (ksDrawAd != null) {
            ksDrawAd = null;
        }
        adViewHolder = null;
        gdtViewHolder = null;
        drawView = null;
        if (detailAnimator != null) {
            // Without its listeners, cancel does not run onAnimationEnd on the released holder.
            detailAnimator.removeAllListeners();
            detailAnimator.cancel();
            detailAnimator = null;
        }
        // Drops both delayed button steps, which are due 3 s and 5 s after the intro starts, if
        // they have not run yet. Both would otherwise touch adViewHolder, which was nulled just
        // above.
        if (detailHandler != null) {
            detailHandler.removeCallbacksAndMessages(null);
        }
        // Because the field is static, this also stops a countdown that a different instance
        // started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Clearing interactionListener also reopens setInteractionListener, which returns early
        // while a listener is set. A released ad can therefore be wired again.
        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;
    }

    /**
     * Must follow setInteractionListener. For tt feed ads outside scenes 1 to 3 it reads
     * adViewHolder, which only setInteractionListener creates. For adx it only starts playback.
     * Every other source and scene does nothing here.
     */
    @Override
    public final void render() {
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawAd != null) {
            // Posted to the main looper so startVideo runs on the main thread, whichever thread
            // render() is called from.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    liquidDrawAd.startVideo();
                }
            });
        } else if ("tt".equalsIgnoreCase(adSource) && ttDrawFeedAd != null && scene != 1 && scene != 2 && scene != 3) {
            // Cancelling the previous intro still delivers its onAnimationEnd, because its
            // listener is attached, and that shows the card. The resets below run afterwards,
            // override that and return to the hidden starting state, so calling render() again
            // replays the intro cleanly.
            if (detailAnimator != null) {
                detailAnimator.cancel();
                detailAnimator = null;
            }
            adViewHolder.btn_video_ad_action.setVisibility(View.GONE);
            adViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
            // -1000 px parks the card off-screen to the left. The intro's end slides it to 0, and
            // the close button slides it back here and tests for this exact value.
            adViewHolder.rl_ad_detail_card.setTranslationX(-1000);
            adViewHolder.rl_ad_detail_card.clearAnimation();
            adViewHolder.ll_ad_detail.setTranslationX(0);
            adViewHolder.ll_ad_detail.clearAnimation();
            // Unselected until the intro's 5-second step selects it again.
            adViewHolder.btn_video_ad_action.setSelected(false);

            // The animator resource is loaded fresh on each render and drives ll_ad_detail. Its
            // listener schedules the button steps and reveals the card.
            detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
            detailAnimator.setTarget(adViewHolder.ll_ad_detail);
            detailAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // new Handler() binds to the looper of the thread delivering onAnimationStart.
                    // It is created once and reused across replays, so release() clears every
                    // pending step through one object.
                    if (detailHandler == null) {
                        detailHandler = new Handler();
                    }
                    // Timeline from the intro's start: the action button appears at 3000 ms and
                    // becomes selected at 5000 ms, however long the intro animation itself runs.
                    detailHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                        }
                    }, 3000);
                    detailHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adViewHolder.btn_video_ad_action.setSelected(true);
                        }
                    }, 5000);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the intro ends, the card becomes visible and slides from -1000 to 0
                    // over 300 ms.
                    adViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                    adViewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            detailAnimator.start();
        }
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. For example, 15
     * dp at density 1.5 is 22.5 + 0.5 = 23.0, giving 23 px, and 28 dp at density 2.75 is 77.5,
     * giving 77 px.
     */
    private static int dp2px(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Only the gdt SDK object is resumed. Other sources have no resume call here.
     */
    @Override
    public final void resume() {
        if (gdtAdData != null) {
            gdtAdData.resume();
        }
    }

    @Override
    public final void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public final void setCustomItemClickListener(UnionDrawVideoAd.CustomItemClickListener listener) {
        this.customItemClickListener = listener;
    }

    /**
     * The first listener is kept. Later calls return without rebuilding until release() clears it.
     * tt feed and gdt paths finish by calling onRenderSuccess with drawView and a 0 × 0 size.
     * Express and adx report through their SDK's render callbacks. ks reports at once with a size
     * taken from the screen.
     */
    @Override
    public final void setInteractionListener(final UnionDrawVideoAd.InteractionListener listener) {
        if (interactionListener != null)
            return;
        interactionListener = listener;
        // The adx bridge forwards only render success. Its show, click and fail callbacks are
        // empty, so nothing is reported to AdReport from this path.
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawAd != null) {
            liquidDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    listener.onRenderSuccess(view, width, height);
                }

                @Override
                public void onRenderFail(View view, String msg, int errorCode) {

                }
            });
            // Render is requested after the bridge is attached, so the SDK's render success
            // reaches the caller's listener.
            liquidDrawAd.render();
        } else if ("tt".equalsIgnoreCase(adSource) && ttDrawFeedAd != null) {
            // scenes 1-3 use the compact layout, every other scene the full detail layout
            if (scene == 1 || scene == 2 || scene == 3) {
                if (ttDrawFeedAd != null) {
                    // Final copy that the title click handler reads. It still refers to the ad if
                    // release() later nulls ttDrawFeedAd.
                    final TTDrawFeedAd drawAd = ttDrawFeedAd;
                    Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    drawView = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
                    ttViewHolder = new TTDrawVideoAdViewHolder(drawView);
                    // Scene 3 starts with the info bar hidden. The onAdShow handler below slides
                    // it in once the ad is shown.
                    if (scene == 3) {
                        ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                    } else {
                        ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                    }
                    ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                    // The SDK's own video view. It is placed into video_layout only at the end,
                    // after every listener has been registered.
                    View adView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    if (ttDrawFeedAd.getVideoCoverImage() != null
                            && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                    }
                    ttViewHolder.ad_title.setText(ttDrawFeedAd.getTitle());
                    // Only the download interaction type gets the download label. Every other type
                    // gets the landing label.
                    ttViewHolder.ad_action.setText(ttDrawFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                    // Scene 1 shows the reward text and shows the countdown label only when a
                    // positive duration is known. Scenes 2 and 3 hide the label and repeat the ad
                    // title as the description.
                    if (scene == 1) {
                        if (adInfo != null && adInfo.videoDuration > 0) {
                            ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                        } else {
                            ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        }
                        ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));

                    } else {
                        ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        ttViewHolder.tv_ad_desc.setText(ttDrawFeedAd.getTitle());
                    }

                    // Click areas are always the container and the action row. The title row is
                    // added only for non-download ads. Download ads route title taps through a
                    // confirmation dialog instead. creativeViews stays empty in this layout.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(ttViewHolder.layout_container_ad);
                    List<View> creativeViews = new ArrayList<>();
                    if (ttDrawFeedAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        clickViews.add(ttViewHolder.layoutTitle);
                    } else {
                        ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BLogger.d("UAD_LOG", "gdtAdViewHolder.layoutTitle click");
                                // The dialog is built on every tap, and onTitleClick fires on
                                // every tap. The dialog is shown only when a current activity
                                // exists and is neither finishing nor destroyed.
                                Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                    @Override
                                    public void onDownload() {
                                        // Confirming clicks layoutAction, a registered click view,
                                        // so the SDK handles it like a direct tap on the action
                                        // row. The caller is then told through onDownload.
                                        ttViewHolder.layoutAction.performClick();
                                        if (customItemClickListener != null) {
                                            customItemClickListener.onDownload();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (customItemClickListener != null) {
                                            customItemClickListener.onCancel();
                                        }
                                    }
                                }, adInfo);
                                if (customItemClickListener != null) {
                                    customItemClickListener.onTitleClick(drawAd.getInteractionType());
                                }
                                if (UnionActivityUtils.getInstance().getCurrentActivity() != null
                                        && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                                        && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                    dialog.show();
                                }
                            }
                        });
                    }
                    clickViews.add(ttViewHolder.layoutAction);

                    ttDrawFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {

                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            // Clicks are reported and forwarded only from onAdCreativeClick.
                            // onAdClicked is left empty.
                            AdReport.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            // Show handling runs in this order: notify the listener (with no
                            // view), report show and impression, then ask DrawAdPreloader to
                            // preload the next draw ad for the same slot.
                            if (interactionListener != null) interactionListener.onAdShow(null, 0);
                            AdReport.reportShow(adInfo);
                            AdReport.reportImpression(adInfo);
                            DrawAdPreloader.getInstance().preloadDrawAdWf(adSlot);
                            final RelativeLayout container;
                            if (ttViewHolder != null) {
                                container = ttViewHolder.adInfoContainer;
                            } else {
                                container = null;
                            }
                            if(container == null) return;
                            try {
                                // scene 3 slides the hidden info bar in after a delay
                                if (scene == 3) {

                                    // Timing: 3000 ms after the show, plus another 500 ms, the bar
                                    // becomes visible and animates for 400 ms. It settles about
                                    // 3.9 s after the show.
                                    container.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (container == null) return;
                                            // X stays at 0 while Y moves from one full height of
                                            // the view itself down to 0, a slide up into place
                                            // from just below.
                                            final TranslateAnimation animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                                            animation.setDuration(400);
                                            container.postDelayed(new Runnable(){
                                                @Override
                                                public void run() {
                                                    container.setVisibility(View.VISIBLE);
                                                    container.startAnimation(animation);
                                                }
                                            }, 500);
                                        }
                                    }, 3000);
                                }
                            }catch (Exception e){}
                        }
                    });
                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            // Start mark for the play-duration report that the pause callback
                            // makes.
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null)
                                videoListener.onVideoAdStartPlay();

                            // The countdown runs only in scene 1 with a positive duration. A timer
                            // already in the static field is cancelled first, whichever instance
                            // started it, so at most one countdown runs.
                            if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                                // videoDuration is a double of milliseconds, cast to the timer's
                                // long, e.g. 15000 runs a 15 s countdown.
                                remainingDuration = (long) adInfo.videoDuration;
                                // Ticks every 1000 ms. onFinish does nothing, so the label keeps
                                // whatever the final tick wrote.
                                countDownTimer = new CountDownTimer(remainingDuration, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            // remainingDuration drops by a flat 1000 per tick
                                            // rather than following millisUntilFinished. After
                                            // three ticks of a 15000 ms run it holds 12000.
                                            remainingDuration -= 1000;
                                            if (millisUntilFinished < 0) {
                                                ttViewHolder.ad_video_time.setText("0s");
                                            } else {
                                                // Whole seconds, truncated: 9,980 ms left shows
                                                // "9s". The try swallows any failure to update the
                                                // label, so the log line below still runs.
                                                ttViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                            }
                                        }catch (Exception e){}
                                        BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                };
                                countDownTimer.start();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoListener != null)
                                videoListener.onVideoAdContinuePlay();
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            // Reports the play time since the last start, then clears the mark.
                            // The timer is cancelled but left in the field, so the next start or
                            // release() still finds it.
                            AdReport.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                            playStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdReport.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoListener != null) {
                                videoListener.onVideoError(errorCode, extraCode);
                            }
                            // Video errors are reported with the slot id, the source tag, the
                            // fixed code 60009 and "error:extra". For example, codes 2 and 5 give
                            // "2:5".
                            AdReport.reportVideoError(adInfo.slotId, "tt", 60009, errorCode + ":" + extraCode);
                        }

                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null)
                                videoListener.onVideoLoad();
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoListener != null)
                                videoListener.onProgressUpdate(current, duration);
                        }

                    });
                    // A download listener is attached only to download ads.
                    if (ttDrawFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            // Per-listener flags. The start report fires on the first
                            // active-progress callback only, and the finish report fires at most
                            // once, however many progress or finish callbacks the SDK sends.
                            private boolean downloadFinished;
                            private boolean downloadActive;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!downloadActive) {
                                    downloadActive = true;
                                    AdReport.reportDownloadStart(adInfo);
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (downloadFinished)
                                    return;
                                downloadFinished = true;
                                AdReport.reportDownloadFinish(adInfo);
                                // After the finish report, the package name is recorded against
                                // adInfo. The recording is skipped when adInfo is null, but the
                                // report above still receives it.
                                if (adInfo != null)
                                    AdDownloadRecorder.record(adInfo.packageName, adInfo);
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }
                    // Clearing first leaves the SDK view as the only child of video_layout.
                    ttViewHolder.video_layout.removeAllViews();
                    ttViewHolder.video_layout.addView(adView);

                }
            } else {
                if (ttDrawFeedAd != null) {
                    Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    // Full detail layout: head and app icons, name fields, a description with an
                    // inline logo, a progress bar, the closable detail card and two action labels.
                    // render() later animates this layout.
                    drawView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                    adViewHolder = new DrawVideoAdViewHolder(drawView);
                    adViewHolder.video_layout.setVisibility(View.VISIBLE);
                    View adView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);

                    // With an icon URL, Glide loads it into both image views. Without one, both
                    // show the SDK's ad logo bitmap.
                    if (ttDrawFeedAd.getIcon() != null && ttDrawFeedAd.getIcon().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(adViewHolder.iv_head_icon);
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(adViewHolder.iv_app_icon);
                    } else {
                        adViewHolder.iv_head_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                        adViewHolder.iv_app_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                    }

                    if (ttDrawFeedAd.getVideoCoverImage() != null
                            && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(adViewHolder.img_thumb);
                    }
                    // The ad title fills both name fields, and the description fills both
                    // description fields below.
                    adViewHolder.user_nick_name.setText(ttDrawFeedAd.getTitle());
                    adViewHolder.tv_app_name.setText(ttDrawFeedAd.getTitle());
                    adViewHolder.tv_desc.setText(ttDrawFeedAd.getDescription());
                    adViewHolder.tv_app_desc.setText(ttDrawFeedAd.getDescription());
                    // The logo is sized 28 × 16 dp, converted to pixels. An ImageSpan draws its
                    // drawable within these bounds.
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                    drawable.setBounds(0, 0, dp2px(context, 28), dp2px(context, 16));
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    // The span covers indices 1 to 3 of " ad", so the two letters are drawn as the
                    // logo. The leading space separates it from the description it is appended to.
                    SpannableString spannableString = new SpannableString(" ad");
                    spannableString.setSpan(imageSpan, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    adViewHolder.tv_desc.append(spannableString);
                    adViewHolder.video_layout.removeAllViews();
                    adViewHolder.video_layout.addView(adView);

                    // Video duration in seconds is scaled to milliseconds for the progress bar
                    // maximum. 15.2 s gives 15200, and any fraction of a millisecond is dropped by
                    // the int cast.
                    int duration = (int) (ttDrawFeedAd.getVideoDuration() * 1000);
                    adViewHolder.pb_ad.setMax(duration);

                    // Close slides the card back to -1000 over 300 ms, and then returns the detail
                    // row to its resting place.
                    adViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adViewHolder.rl_ad_detail_card.animate().translationX(-1000)
                                    .setDuration(300)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // The exact -1000 test lets only a completed slide
                                            // return the detail row to 0. A cancelled slide also
                                            // ends here, but short of -1000, and then leaves the
                                            // row alone.
                                            if (adViewHolder.rl_ad_detail_card.getTranslationX() == -1000) {
                                                adViewHolder.ll_ad_detail.animate()
                                                        .translationX(0)
                                                        .setDuration(300)
                                                        .start();
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    }).start();
                        }
                    });
                    // tv_video_ad_action is selected from the start. btn_video_ad_action is
                    // selected only by the intro's 5-second step in render().
                    adViewHolder.tv_video_ad_action.setSelected(true);
                    // When the SDK button text equals the view_detail string, both labels get a
                    // trailing " >". Any other text is shown unchanged.
                    if (context.getResources().getString(R.string.view_detail).equals(ttDrawFeedAd.getButtonText())) {
                        adViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                        adViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                    } else {
                        adViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                        adViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                    }
                    // Click areas here are the container and both action labels. The title row has
                    // no special handling in this layout, and creativeViews stays empty.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(adViewHolder.layout_container_ad);
                    List<View> creativeViews = new ArrayList<>();
                    clickViews.add(adViewHolder.btn_video_ad_action);
                    clickViews.add(adViewHolder.tv_video_ad_action);
                    ttDrawFeedAd.registerViewForInteraction(adViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {

                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdReport.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            // Same order as the compact layout's onAdShow: notify, report show and
                            // impression, preload. This layout has no delayed info bar.
                            if (interactionListener != null) interactionListener.onAdShow(null, 0);
                            AdReport.reportShow(adInfo);
                            AdReport.reportImpression(adInfo);
                            DrawAdPreloader.getInstance().preloadDrawAdWf(adSlot);
                        }
                    });
                    // Same forwarding and reporting as the compact video listener, without any
                    // countdown.
                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            AdReport.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                            playStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            AdReport.reportVideoComplete(adInfo);
                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            if (videoListener != null) {
                                videoListener.onVideoError(errorCode, extraCode);
                            }
                            AdReport.reportVideoError(adInfo.slotId, "tt", 60009, errorCode + ":" + extraCode);
                        }

                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null)
                                videoListener.onVideoLoad();
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            if (videoListener != null)
                                videoListener.onProgressUpdate(current, duration);
                        }

                    });
                    // Download tracking identical to the compact layout's: start and finish are
                    // each reported at most once, then the package is recorded.
                    if (ttDrawFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            private boolean downloadFinished;
                            private boolean downloadActive;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!downloadActive) {
                                    downloadActive = true;
                                    AdReport.reportDownloadStart(adInfo);
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (downloadFinished)
                                    return;
                                downloadFinished = true;
                                AdReport.reportDownloadFinish(adInfo);
                                if (adInfo != null)
                                    AdDownloadRecorder.record(adInfo.packageName, adInfo);
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }

                }
            }
            // Reached for every tt feed ad, whichever layout was built, and reports drawView with
            // a 0 × 0 size.
            interactionListener.onRenderSuccess(drawView, 0, 0);
        } else if ("gdt".equalsIgnoreCase(adSource) && gdtAdData != null) {
            // The gdt view is built synchronously, so success is reported at once, also with a 0 ×
            // 0 size.
            drawView = createGdtView(gdtAdData);
            interactionListener.onRenderSuccess(drawView, 0, 0);
        } else if ("tt".equalsIgnoreCase(adSource) && ttExpressAd != null) {
            // Express ads render inside the SDK. Their click, show and render results are
            // forwarded from the SDK callbacks instead of being reported here.
            ttExpressAd.setCanInterruptVideoPlay(true);
            ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(view, type);
                    }
                    AdReport.reportClick(adInfo);
                }

                @Override
                public void onAdShow(View view, int type) {
                    // Passes the SDK's view and type through, then reports and preloads like the
                    // other sources.
                    if (interactionListener != null) interactionListener.onAdShow(view, type);
                    AdReport.reportShow(adInfo);
                    AdReport.reportImpression(adInfo);
                    DrawAdPreloader.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (interactionListener != null) {
                        interactionListener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (interactionListener != null) {
                        interactionListener.onRenderSuccess(view, width, height);
                    }
                }
            });
            ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoAdStartPlay() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    AdReport.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    AdReport.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (videoListener != null) {
                        videoListener.onVideoError(errorCode, extraCode);
                    }
                    AdReport.reportVideoError(adInfo.slotId, "tt", 60009, errorCode + ":" + extraCode);
                }

                @Override
                public void onClickRetry() {

                }

                @Override
                public void onVideoLoad() {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    if (videoListener != null) {
                        videoListener.onProgressUpdate(current, duration);
                    }
                }
            });
            if (ttExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                    private boolean downloadFinished;
                    private boolean downloadActive;

                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloadActive) {
                            downloadActive = true;
                            AdReport.reportDownloadStart(adInfo);
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (downloadFinished)
                            return;
                        downloadFinished = true;
                        AdReport.reportDownloadFinish(adInfo);
                        if (adInfo != null)
                            AdDownloadRecorder.record(adInfo.packageName, adInfo);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }
            // Rendering is requested only after all three listeners are set, so the render, show
            // and video callbacks above are in place when the SDK calls back.
            ttExpressAd.render();
        } else if ("ks".equalsIgnoreCase(adSource) && ksDrawAd != null) {
            // ks reports success at once. It uses the screen width in dp and the height from
            // UIUtils for the current activity, and only then attaches its interaction listener.
            if (listener != null) {
                float widthDp = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float height = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
                listener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()),
                        widthDp,
                        height
                );
            }
            ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(null, 0);
                    }
                    AdReport.reportClick(adInfo);
                }

                @Override
                public void onAdShow() {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(null, 0);
                    }
                    AdReport.reportShow(adInfo);
                    AdReport.reportImpression(adInfo);
                    DrawAdPreloader.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onVideoPlayStart() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) videoListener.onVideoAdStartPlay();

                    BLogger.d("UAD_LOG", "onVideoPlayStart");
                    // Same scene 1 countdown as the tt compact layout. The ks resume callback
                    // below continues it from remainingDuration.
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        remainingDuration = (long) adInfo.videoDuration;
                        countDownTimer = new CountDownTimer(remainingDuration, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingDuration -= 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }

                }

                @Override
                public void onVideoPlayPause() {
                    BLogger.d("UAD_LOG", "onVideoPlayPause");
                    // Play time since the last start is reported and the mark is cleared. The
                    // countdown is cancelled, but remainingDuration keeps the time left for
                    // resume.
                    AdReport.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onVideoPlayResume() {
                    BLogger.d("UAD_LOG", "onVideoPlayResume");
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    // Resume restarts only in scene 1 and while time remains, using
                    // remainingDuration rather than the full length. Paused after five ticks of a
                    // 15000 ms run, it resumes with 10000.
                    if (scene == 1 && adInfo != null && remainingDuration > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        countDownTimer = new CountDownTimer(remainingDuration, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingDuration -= 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    AdReport.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onVideoPlayError() {
                    if (videoListener != null) {
                        // The ks callback carries no codes, so 403 is passed as both listener
                        // codes and reported as "403:403".
                        videoListener.onVideoError(403, 403);
                    }
                    AdReport.reportVideoError(adInfo.slotId, "ks", 60009, "403:403");
                }
            });
        }
    }

    @Override
    public final void setVideoListener(UnionDrawVideoAd.VideoListener listener) {
        videoListener = listener;
    }

    /**
     * Returns adInfo.source, not the constructor's tag that getSource() returns, and null when
     * adInfo is missing. The two can differ.
     */
    @Override
    public final String source() {
        if (adInfo != null) {
            return adInfo.source;
        }
        return null;
    }

    /**
     * Inflates the gdt layout into gdtViewHolder and fills it by scene. It then binds click and
     * creative views, attaches a media view for video ads and sets the event listener. Exceptions
     * during filling and binding are swallowed, so a view is returned even when they fail.
     */
    private View createGdtView(NativeUnifiedADData gdtAdData) {
        if (gdtAdData == null) {
            return null;
        }
        Context context = AdUnionTool.getAdTool().getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(view);
        try {
            // Scene 3 hides the info bar here. Scene 3 then also falls through to the non-scene-1
            // branch below, which hides the timer and uses the title.
            if (scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            // Scene 1 shows the bar with the reward text. The timer label is shown only for a
            // positive duration, and the countdown in onVideoStart updates it.
            if (scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if (adInfo != null && adInfo.videoDuration > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                } else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));

            } else {
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(gdtAdData.getTitle());
            }

            List<View> clickViews = new ArrayList<>();
            List<View> creativeViews = new ArrayList<>();
            // Scene 0 swaps the info bar for the detail card: app name, title, action label and
            // icon. Every other scene fills the title and action row.
            if (scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                String appName = "";
                // The app name comes from getAppMiitInfo. It falls back to adInfo.appName when
                // that info is missing or its name is empty.
                if (gdtAdData.getAppMiitInfo() != null) {
                    appName = gdtAdData.getAppMiitInfo().getAppName();
                }
                if (TextUtils.isEmpty(appName) && adInfo != null) {
                    appName = adInfo.appName;
                }
                gdtViewHolder.tv_app_name.setText(appName);
                gdtViewHolder.tv_app_desc.setText(gdtAdData.getTitle());
                gdtViewHolder.tv_video_ad_action.setText(gdtAdData.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // The icon is a creative view and the action label a click view. Both lists go to
                // bindAdToView below.
                creativeViews.add(gdtViewHolder.iv_app_icon);
                clickViews.add(gdtViewHolder.tv_video_ad_action);
                Glide.with(context).load(gdtAdData.getIconUrl()).into(gdtViewHolder.iv_app_icon);
                gdtViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close only hides the card. Unlike the tt layout, there is no slide and
                        // no detail row to restore.
                        gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    }
                });

            } else {
                gdtViewHolder.ad_title.setText(gdtAdData.getTitle());
                gdtViewHolder.ad_action.setText(gdtAdData.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // Stores the icon URL in adInfo, which the download confirmation dialog below also
                // receives.
                adInfo.iconUrl = gdtAdData.getIconUrl();
                // Non-app ads make the title a creative view. App ads route title taps through the
                // download confirmation, which clicks layoutAction when the user confirms.
                if (!gdtAdData.isAppAd()) {
                    creativeViews.add(gdtViewHolder.layoutTitle);
                } else {
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onDownload() {
                                    gdtViewHolder.layoutAction.performClick();
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onDownload();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onCancel();
                                    }
                                }
                            }, adInfo);
                            // Here onTitleClick receives getAdPatternType(), whereas the tt layout
                            // passes the interaction type.
                            if (customItemClickListener != null) {
                                customItemClickListener.onTitleClick(gdtAdData.getAdPatternType());
                            }
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null
                                    && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                                    && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                dialog.show();
                            }
                        }
                    });
                }
                clickViews.add(gdtViewHolder.layoutAction);
            }
            // Binds the container as the ad root together with both lists. Any exception from this
            // point back to the try is swallowed.
            gdtAdData.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickViews, creativeViews);
        } catch (Exception e) {
        }
        // pattern type 2 is a video ad
        if (gdtAdData.getAdPatternType() == 2) {
            // Reached even when binding threw. For video ads the media view plays automatically
            // and always with sound, mutes the detail page and hides the SDK progress bar.
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
            builder.setAutoPlayMuted(false);
            builder.setDetailPageMuted(true);
            builder.setNeedProgressBar(false);
            gdtAdData.bindMediaView(gdtViewHolder.video_layout, builder.build(), new NativeADMediaListener() {
                @Override
                public void onVideoLoaded(int videoDuration) {
                    if (videoListener != null)
                        videoListener.onVideoLoad();
                }

                @Override
                public void onVideoClicked() {

                }

                @Override
                public void onVideoError(AdError error) {
                    if (videoListener != null) {
                        // The gdt error code fills both listener codes. The report joins the code
                        // and the message, so code 7 with message "m" gives "7:m".
                        videoListener.onVideoError(error.getErrorCode(), error.getErrorCode());
                    }
                    AdReport.reportVideoError(adInfo.slotId, "gdt", 60009, error.getErrorCode() + ":" + error.getErrorMsg());
                }

                @Override
                public void onVideoCompleted() {
                    AdReport.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                    // Completion writes "0s" directly, because the timer's onFinish does nothing.
                    if (gdtViewHolder.ad_video_time != null) {
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }

                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {

                }

                @Override
                public void onVideoStart() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null)
                        videoListener.onVideoAdStartPlay();

                    // Scene 1 countdown, as in the tt and ks paths. Any timer in the static field
                    // is cancelled first, so only this one runs.
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        remainingDuration = (long) adInfo.videoDuration;
                        BLogger.d("UAD_LOG", "onVideoStart");
                        countDownTimer = new CountDownTimer(remainingDuration, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingDuration -= 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                @Override
                public void onVideoPause() {
                    // Reports play time since the last start and clears the mark. The cancelled
                    // timer stays in the field, and remainingDuration keeps the time left.
                    AdReport.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    BLogger.d("UAD_LOG", "onVideoPause");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onVideoResume() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoResume");
                    // No scene check here, unlike ks. Restarting still happens only after a scene
                    // 1 start, because only that start sets remainingDuration above 0 in a gdt
                    // instance.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (remainingDuration > 0) {
                        countDownTimer = new CountDownTimer(remainingDuration, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingDuration -= 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                @Override
                public void onVideoStop() {

                }
            });


        }

        // Attached outside the try, so it is set whatever happened during binding.
        gdtAdData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // Exposure handling matches the tt compact onAdShow: notify, report, preload, and
                // in scene 3 slide the info bar in 3.5 s after the show.
                if (interactionListener != null) interactionListener.onAdShow(null, 0);
                AdReport.reportShow(adInfo);
                AdReport.reportImpression(adInfo);
                DrawAdPreloader.getInstance().preloadDrawAdWf(adSlot);

                final RelativeLayout container;
                if (gdtViewHolder != null) {
                    container = gdtViewHolder.adInfoContainer;
                } else {
                    container = null;
                }
                if(container == null) return;
                try {
                    // scene 3 slides the hidden info bar in after a delay
                    if (scene == 3) {

                        container.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (container == null) return;
                                final TranslateAnimation animation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                        0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                                animation.setDuration(400);
                                container.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        container.setVisibility(View.VISIBLE);
                                        container.startAnimation(animation);
                                    }
                                }, 500);
                            }
                        }, 3000);
                    }
                }catch (Exception e){}
            }

            @Override
            public void onADClicked() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(null, 0);
                }
                AdReport.reportClick(adInfo);
            }

            // SDK errors reach the caller as render failures, with no view.
            @Override
            public void onADError(AdError error) {
                if (interactionListener != null) {
                    interactionListener.onRenderFail(null, error.getErrorMsg(), error.getErrorCode());
                }
            }

            // Relabels on every SDK status change. Non-app ads set only ad_action to the landing
            // label. App ads map getAppStatus codes to labels on both action views, and unlisted
            // codes fall back to the landing label. Exceptions are swallowed.
            @Override
            public void onADStatusChanged() {
                try {
                    if (!gdtAdData.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                    } else {
                        switch (gdtAdData.getAppStatus()) {
                            case 0:
                            case 32:
                                gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                                gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                                break;
                            case 1:
                                gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                                gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                                break;
                            case 4:
                                // The label is the fixed prefix plus getProgress() and a percent
                                // sign, so progress 42 ends in "42%".
                                gdtViewHolder.ad_action.setText("下载" + gdtAdData.getProgress() + "%");
                                gdtViewHolder.tv_video_ad_action.setText("下载" + gdtAdData.getProgress() + "%");
                                break;
                            case 8:
                                gdtViewHolder.ad_action.setText("安装");
                                gdtViewHolder.tv_video_ad_action.setText("安装");
                                break;
                            case 16:
                                gdtViewHolder.ad_action.setText("下载失败，重新下载");
                                gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                                break;
                            default:
                                gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                                gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                                break;
                        }
                    }
                } catch (Exception e){}
            }
        });
        return view;
    }
}
