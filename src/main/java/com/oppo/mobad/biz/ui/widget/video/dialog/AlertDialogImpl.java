/*
 * Builds and shows a fresh platform alert dialog on each show call and keeps the latest one of
 * each kind, so hide and dismiss can close it. The one-button dialog is kept in messageDialog and
 * closed by hide; the two-button dialog is kept in confirmDialog and closed by dismiss. Showing
 * the same kind twice replaces the kept reference, so only the newest dialog of a kind can be
 * closed through this class.
 */
package com.oppo.mobad.biz.ui.widget.video.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.oppo.mobad.biz.ui.listener.DialogListener;

/**
 * AlertDialog on android.app.AlertDialog. Neither dialog can be cancelled by back or an outside
 * touch: the activity leaves a dialog only through its buttons.
 */
public class AlertDialogImpl implements AlertDialog {

    private final Activity activity;
    private android.app.AlertDialog messageDialog;
    private android.app.AlertDialog confirmDialog;

    public AlertDialogImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void show(String message, String buttonText, final DialogListener listener) {
        // The builder's show creates and displays the dialog in one step. The platform closes it
        // when its button is pressed, after onConfirm runs.
        messageDialog = new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .show();
    }

    @Override
    public void show(String message, String confirmText, String cancelText, final DialogListener listener) {
        // As with the one-button dialog, either button closes the dialog after its listener call.
        confirmDialog = new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    @Override
    public void hide() {
        // Null until the first one-button show. The reference is kept after closing, so a repeated
        // hide dismisses a dialog that is no longer showing, which the platform ignores.
        if (null != messageDialog) {
            messageDialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Null until the first two-button show; like hide, it only reaches the most recent dialog.
        if (null != confirmDialog) {
            confirmDialog.dismiss();
        }
    }
}
