/*
 * Caches one video material file on a background thread. run builds a single
 * MaterialDownloadRequest from the file's url, md5 and cache path, records it in the owner's
 * shared downloadingVideoMap while owner.adHelper downloads it, and then removes the entry.
 * RewardVideoAdImpl creates these tasks and reads the map to limit concurrent downloads.
 */
package com.oppo.mobad.ad.base;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.download.request.MaterialDownloadRequest;
import com.oppo.mobad.utils.AdUtils;
import com.oppo.mobad.utils.FileCacheUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 缓存视频的runnable
 */
final class CacheVideoTask implements Runnable {
    final MaterialFileData fileData;
    /**
     * Supplies adHelper, which performs the download.
     */
    final RewardVideoAdImpl owner;

    CacheVideoTask(RewardVideoAdImpl ad, MaterialFileData data) {
        owner = ad;
        fileData = data;
    }

    @Override
    public final void run() {
        // Runs on a ThreadTool thread; a null fileData does nothing.
        try {
            if (fileData != null) {
                Set<MaterialDownloadRequest> requestList = new HashSet<MaterialDownloadRequest>();
                MaterialDownloadRequest request = new MaterialDownloadRequest();
                request.setUrl(fileData.getUrl());
                request.setMd5(fileData.getMd5());
                request.setSavePath(FileCacheUtils.getCacheFilePath(fileData.getUrl()));
                requestList.add(request);
                // This is the same key cacheNextVideo checks, so while this entry exists the url
                // is not queued again and it counts toward the limit of two downloads.
                String requestMd5 = AdUtils.md5(fileData.getUrl());
                // 加入正在下载队列
                RewardVideoAdImpl.downloadingVideoMap.put(requestMd5, request);
                // The boolean result is only logged; nothing here retries.
                boolean result = owner.adHelper.downloadMaterials(requestList);
                LogTool.debug("InterRewardVideoAd", "cacheVideo materialFileData="
                        + fileData.toString() + ",result=" + result);
                // 从正在下载队列移除
                RewardVideoAdImpl.downloadingVideoMap.remove(requestMd5);
            }
        } catch (final Exception e) {
            LogTool.debug("InterRewardVideoAd", "", e);
        }
    }
}
