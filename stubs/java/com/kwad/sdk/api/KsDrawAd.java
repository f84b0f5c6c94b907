// Stand-in for the ks ad SDK (an ad service): a draw ad that draws its own view. The listener it
// is given is kept in a public field, where a runner calls it as the SDK would.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class KsDrawAd {
    private View drawView;
    public AdInteractionListener interactionListener;

    public View getDrawView(Context context) {
        if (drawView == null) {
            drawView = new FrameLayout(context);
            drawView.setBackgroundColor(Color.DKGRAY);
        }
        return drawView;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        interactionListener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayEnd();

        void onVideoPlayError();
    }
}
