/*
 * Runnable that downloads one video file into the cache path derived from its URL. For the
 * duration of the download it registers the request in InterSplashAdImpl.downloadingVideos under
 * the md5 of the URL. This lets cacheNextVideos count in-flight downloads and skip a URL already
 * being fetched. The download result is only logged.
 */
package com.oppo.mobad.ad.base;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.download.request.MaterialDownloadRequest;
import com.oppo.mobad.utils.AdUtils;
import com.oppo.mobad.utils.FileCacheUtils;

import java.util.HashSet;
import java.util.Set;

final class VideoCacheTask implements Runnable {
    private final InterSplashAdImpl owner;
    final MaterialFileData materialFile;

    VideoCacheTask(InterSplashAdImpl splashAdImpl, MaterialFileData materialFileData) {
        owner = splashAdImpl;
        materialFile = materialFileData;
    }

    @Override
    public final void run() {
        try {
            // A null file does nothing and adds no map entry.
            if (materialFile != null) {
                // The download helper takes a set, so a one-element set holds the single request.
                Set<MaterialDownloadRequest> downloadRequests = new HashSet<MaterialDownloadRequest>();
                MaterialDownloadRequest req = new MaterialDownloadRequest();
                req.setUrl(materialFile.getUrl());
                req.setMd5(
                        materialFile.getMd5());
                req.setSavePath(FileCacheUtils.getCacheFilePath(materialFile.getUrl()));
                downloadRequests.add(req);
                String key = AdUtils.md5(materialFile.getUrl());
                // The entry is added just before the download and removed right after it, whether
                // the result is true or false.
                InterSplashAdImpl.downloadingVideos.put(key, req);
                // The helper is reached through the owning splash ad, so the task keeps a
                // reference to that instance until it finishes.
                boolean result = owner.adHelper.downloadMaterials(downloadRequests);
                LogTool.debug("InterSplashAd",
                        "cacheVideo materialFileData=" + materialFile.toString() + ",result=" + result);
                InterSplashAdImpl.downloadingVideos.remove(key);
            }
        } catch (Exception e) {
            LogTool.debug("InterSplashAd", "", e);
        }
    }
}
