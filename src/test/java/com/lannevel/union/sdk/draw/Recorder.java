/*
 * Records each callback of the app's three listener interfaces as a short string in events, in the
 * order they arrive. Tests can then check a whole sequence with one assertEquals on
 * events.toString(). onRenderSuccess also keeps the view and size it was given, so a test can
 * compare them with what getDrawView returned.
 */
package com.lannevel.union.sdk.draw;

import android.view.View;

import com.lannevel.union.sdk.UnionDrawVideoAd;

import java.util.ArrayList;
import java.util.List;

/** The app's listeners: each call is written down, in order. */
class Recorder implements UnionDrawVideoAd.InteractionListener, UnionDrawVideoAd.CustomItemClickListener,
        UnionDrawVideoAd.VideoListener {
    /**
     * Only grows; nothing here clears it, so a list holds every call made to this object.
     */
    final List<String> events = new ArrayList<>();
    View renderedView;
    float width;
    float height;

    @Override
    public void onAdClick(View view, int type) {
        events.add("click");
    }

    @Override
    public void onAdShow(View view, int type) {
        events.add("show");
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        events.add("fail " + msg + " " + code);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        events.add("rendered");
        renderedView = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onTitleClick(int type) {
        // The type is kept in the text, so a download ad's title tap (type 4) reads "title 4".
        events.add("title " + type);
    }

    @Override
    public void onDownload() {
        events.add("download");
    }

    @Override
    public void onCancel() {
        events.add("cancel");
    }

    @Override
    public void onVideoAdStartPlay() {
        events.add("start");
    }

    @Override
    public void onVideoAdContinuePlay() {
        events.add("continue");
    }

    @Override
    public void onVideoAdPaused() {
        events.add("paused");
    }

    @Override
    public void onVideoAdComplete() {
        events.add("complete");
    }

    @Override
    public void onVideoError(int errorCode, int extraCode) {
        // Both codes are kept, joined by a colon, so "error 1:2" means errorCode 1 and extraCode
        // 2.
        events.add("error " + errorCode + ":" + extraCode);
    }

    @Override
    public void onVideoLoad() {
        events.add("load");
    }

    @Override
    public void onProgressUpdate(long current, long duration) {
        // Positions are dropped, so repeated updates show only as repeated "progress" entries.
        events.add("progress");
    }
}
