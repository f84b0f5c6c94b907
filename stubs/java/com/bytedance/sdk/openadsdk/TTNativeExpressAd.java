// Stand-in for the tt ad SDK (an ad service): an express ad, which renders its own view. The
// listeners it is given are kept in public fields, where a runner calls them as the SDK would.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {
    private final Context context;
    private final int interactionType;
    private View expressAdView;
    public boolean canInterruptVideoPlay;
    public ExpressAdInteractionListener expressInteractionListener;
    public ExpressVideoAdListener videoAdListener;
    public TTAppDownloadListener downloadListener;

    public TTNativeExpressAd(Context context, int interactionType) {
        this.context = context;
        this.interactionType = interactionType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
        this.canInterruptVideoPlay = canInterruptVideoPlay;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        expressInteractionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoAdListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    /** Builds the ad's full-screen view and reports its size in dp. */
    public void render() {
        // Renders at once on the calling thread, as a blank dark view sized to the whole screen,
        // and never calls onRenderFail. The real SDK renders the ad's own content and can report a
        // render failure.
        expressAdView = new FrameLayout(context);
        expressAdView.setBackgroundColor(Color.DKGRAY);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (expressInteractionListener != null) {
            expressInteractionListener.onRenderSuccess(expressAdView,
                    metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
        }
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public void destroy() {
        expressAdView = null;
        expressInteractionListener = null;
        videoAdListener = null;
        downloadListener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
