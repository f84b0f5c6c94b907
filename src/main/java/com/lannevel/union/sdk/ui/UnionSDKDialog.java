/*
 * Builds, without showing it, an AlertDialog that asks whether to download an ad's app, with
 * AdInfo's app name formatted into the message. Its two buttons are routed to a listener.
 */
package com.lannevel.union.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.draw.AdInfo;

public final class UnionSDKDialog {

    /**
     * Each button's callback runs before AlertDialog's default dismissal. Back press or an outside
     * touch cancels the dialog and calls neither callback.
     */
    public interface OnDownloadDialogBtnClickListener {
        void onDownload();

        void onCancel();
    }

    /**
     * Builds the dialog that asks to confirm the download of adInfo's app. The caller shows it.
     */
    public static AlertDialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, AdInfo adInfo) {
        // adInfo must be non-null, since appName is read here; the listener is first used when a
        // button is pressed.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.download_sure_title)
                .setMessage(context.getString(R.string.download_sure_message, adInfo.appName))
                .setPositiveButton(R.string.download_sure_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDownload();
                    }
                })
                .setNegativeButton(R.string.download_sure_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .create();
    }
}
