package com.oppo.mobad.callback;

import com.oppo.mobad.biz.ui.data.AdData;

/**
 * Result of one ad fetch. code 10000 means success; adData is null when no answer could be read.
 */
public interface AdActionCallback {

    void onResult(int code, String msg, AdData adData, Object... extras);
}
