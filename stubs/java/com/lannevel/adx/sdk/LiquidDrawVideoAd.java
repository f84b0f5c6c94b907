// Stand-in for the adx ad SDK (an ad service): a draw video ad that renders its own view. The
// listener it is given is kept in a public field, where a runner calls it as the SDK would.
package com.lannevel.adx.sdk;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

public class LiquidDrawVideoAd {
    private final String id;
    private final String title;
    private final double duration;
    private View view;
    public boolean playing;
    public InteractionListener interactionListener;

    public LiquidDrawVideoAd(String id, String title, double duration) {
        this.id = id;
        this.title = title;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getDuration() {
        return duration;
    }

    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    /** Builds the ad's full-screen view and reports its size in dp. */
    public void render() {
        view = new FrameLayout(AdTool.getAdTool().getContext());
        view.setBackgroundColor(Color.DKGRAY);
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(view, metrics.widthPixels / metrics.density,
                    metrics.heightPixels / metrics.density);
        }
    }

    public View getView() {
        return view;
    }

    public void startVideo() {
        playing = true;
    }

    public void destroy() {
        playing = false;
        view = null;
        interactionListener = null;
    }

    public interface InteractionListener {
        void onAdShow(View view, int type);

        void onAdClicked(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int errorCode);
    }
}
