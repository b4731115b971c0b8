package com.oppo.mobad.biz.ui.listener;

/**
 * Buttons of the video activity's dialogs.
 */
public interface DialogListener {

    void onConfirm();

    void onCancel();
}
