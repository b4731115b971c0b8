/*
 * Presents a MaterialFileData as an INativeAdFile; getUrl and getMd5 read the wrapped object on
 * every call, so they return whatever it currently holds.
 */
package com.oppo.mobad.material;

import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.biz.ui.data.MaterialFileData;

public final class MaterialFileAdapter implements INativeAdFile {
    private MaterialFileData mMatFileData;

    public MaterialFileAdapter(MaterialFileData fileData) {
        this.mMatFileData = fileData;
    }

    @Override // com.oppo.mobad.api.params.INativeAdFile
    public final String getUrl() {
        return this.mMatFileData.getUrl();
    }

    @Override // com.oppo.mobad.api.params.INativeAdFile
    public final String getMd5() {
        return this.mMatFileData.getMd5();
    }
}
