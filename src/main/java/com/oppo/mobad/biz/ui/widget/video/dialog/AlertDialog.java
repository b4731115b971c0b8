package com.oppo.mobad.biz.ui.widget.video.dialog;

import com.oppo.mobad.biz.ui.listener.DialogListener;

/**
 * The video activity's dialogs: a message with one button, and a confirmation with two.
 */
public interface AlertDialog {

    /**
     * One button, which calls onConfirm.
     */
    void show(String message, String buttonText, DialogListener listener);

    /**
     * Two buttons: confirm calls onConfirm, cancel calls onCancel.
     */
    void show(String message, String confirmText, String cancelText, DialogListener listener);

    /**
     * Closes the one-button dialog.
     */
    void hide();

    /**
     * Closes the two-button dialog.
     */
    void dismiss();
}
