package com.oppo.mobad.biz.net;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.thread.ThreadTool;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.tasks.BuildConfig;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.callback.AdActionCallback;
import com.oppo.mobad.download.request.MaterialDownloadRequest;
import com.oppo.mobad.helper.AdHelper;
import com.oppo.mobad.utils.AdUtils;
import com.oppo.mobad.utils.FileCacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends ad fetches to the ad server and hands the answer back as AdData. The server URLs are
 * read at each use: a system property points them elsewhere, BuildConfig holds the defaults.
 */
public class RequestManager {

    private static final String TAG = "RequestManager";

    private static final String DEFAULT_STAT_URL = "https://stat.adservice.example/union/stat";

    /**
     * The server could not be reached, did not answer in time or answered with an HTTP error.
     */
    private static final int CODE_NETWORK_ERROR = 10001;
    /**
     * The server's answer is not JSON.
     */
    private static final int CODE_PARSE_ERROR = 10002;

    public RequestManager() {
    }

    /**
     * Fetches the ads of posId on a worker thread, and calls the callback from it. Every caller
     * passes async true.
     */
    public void request(final String posId, final AdRequest request, final AdActionCallback callback,
                        final long timeoutMs, boolean async) {
        LogTool.debug(TAG, "request posId=" + posId + ",request=" + request + ",timeoutMs=" + timeoutMs);
        ThreadTool.execute(new Runnable() {
            @Override
            public void run() {
                fetch(request, callback, (int) timeoutMs);
            }
        });
    }

    private static void fetch(AdRequest request, AdActionCallback callback, int timeoutMs) {
        int code;
        String msg;
        AdData adData = null;
        try {
            String answer = post(getFetchAdUrl(), request.toJson().toString(), timeoutMs);
            adData = new AdData(new JSONObject(answer));
            cacheImages(adData);
            code = adData.getCode();
            msg = adData.getMsg();
        } catch (IOException e) {
            LogTool.warn(TAG, "fetch failed", e);
            code = CODE_NETWORK_ERROR;
            msg = "network error: " + e;
        } catch (JSONException e) {
            LogTool.warn(TAG, "fetch answer unreadable", e);
            code = CODE_PARSE_ERROR;
            msg = "unreadable answer: " + e.getMessage();
        }
        LogTool.debug(TAG, "fetch code=" + code + ",msg=" + msg);
        callback.onResult(code, msg, adData);
    }

    /**
     * Fetches the image, icon and logo files of the ad's items into the material cache, where the
     * creatives decode them from on the main thread. A file that cannot be fetched stays out of
     * the cache, and its image stays empty.
     */
    private static void cacheImages(AdData adData) {
        List<MaterialFileData> files = new ArrayList<MaterialFileData>();
        for (AdItemData item : adData.getAdItemList()) {
            files.add(item.getLogoFile());
            for (MaterialData material : item.getMaterialList()) {
                files.addAll(material.getImageFileList());
                files.addAll(material.getIconFileList());
            }
        }
        Set<MaterialDownloadRequest> requests = new HashSet<MaterialDownloadRequest>();
        for (MaterialFileData file : files) {
            if (null != file && !FileCacheUtils.isFileCached(file.getUrl(), file.getMd5())) {
                MaterialDownloadRequest request = new MaterialDownloadRequest();
                request.setUrl(file.getUrl());
                request.setMd5(file.getMd5());
                request.setSavePath(FileCacheUtils.getCacheFilePath(file.getUrl()));
                requests.add(request);
            }
        }
        new AdHelper(AdUtils.getContext()).downloadMaterials(requests);
    }

    /**
     * POSTs a JSON body and returns the answer's body; an HTTP status other than 200 throws.
     */
    public static String post(String url, String body, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status) {
                throw new IOException("http status " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    answer.write(buffer, 0, n);
                }
                return new String(answer.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String getFetchAdUrl() {
        return System.getProperty("mobad.fetchAdUrl", BuildConfig.FETCH_AD_URL);
    }

    public static String getPkgChannelUrl() {
        return System.getProperty("mobad.pkgChannelUrl", BuildConfig.FETCH_PKG_CHANNEL_URL);
    }

    public static String getStatUrl() {
        return System.getProperty("mobad.statUrl", DEFAULT_STAT_URL);
    }
}
