package com.oppo.mobad.helper;

import com.oppo.mobad.download.request.MaterialDownloadRequest;

import java.util.Set;

/**
 * Downloads ad material files to the cache.
 */
public interface IAdHelper {

    /**
     * Blocks until every file is fetched; true when all were saved with their MD5.
     */
    boolean downloadMaterials(Set<MaterialDownloadRequest> requests);
}
