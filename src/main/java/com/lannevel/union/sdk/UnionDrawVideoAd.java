/*
 * Defines one draw-video ad, whichever SDK serves it. It has read-only fields drawn from its
 * AdInfo, a view to place, and calls that render, resume, release and destroy the ad. Three
 * listener types report interaction, custom-item clicks and video playback.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.draw.AdInfo;

/**
 * A draw-video ad (a full-screen video ad in a vertical feed), whichever ad SDK serves it.
 */
public interface UnionDrawVideoAd {

    void destroy();

    AdInfo getAdInfo();

    String getCacheTime();

    String getCpm();

    View getDrawView();

    String getId();

    int getProType();

    String getSource();

    String getTitle();

    /**
     * In the tests this is seconds: an AdInfo videoDuration of 15000 ms reads back as 15.0.
     */
    double getVideoDuration();

    String getWfSort();

    boolean isValid();

    void release();

    void render();

    void resume();

    void setAdInfo(AdInfo adInfo);

    void setCustomItemClickListener(CustomItemClickListener listener);

    void setInteractionListener(InteractionListener listener);

    void setVideoListener(VideoListener listener);

    String source();

    interface InteractionListener {
        void onAdClick(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        /**
         * Width and height are passed on as the source gives them; a ks ad reports screen width in
         * dp and height in pixels.
         */
        void onRenderSuccess(View view, float width, float height);
    }

    interface CustomItemClickListener {
        void onTitleClick(int type);

        void onDownload();

        void onCancel();
    }

    interface VideoListener {
        void onVideoAdStartPlay();

        void onVideoAdContinuePlay();

        void onVideoAdPaused();

        void onVideoAdComplete();

        void onVideoError(int errorCode, int extraCode);

        void onVideoLoad();

        void onProgressUpdate(long current, long duration);
    }
}
