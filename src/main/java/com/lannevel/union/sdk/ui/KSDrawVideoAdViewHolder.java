package com.lannevel.union.sdk.ui;

import android.widget.TextView;

/**
 * The ks ad draws its own view, so only the countdown label is held here.
 */
public class KSDrawVideoAdViewHolder {
    public TextView ad_video_time;
}
