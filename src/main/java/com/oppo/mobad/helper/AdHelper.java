/*
 * Downloads each request in turn on the calling thread and checks the file against its expected
 * MD5 before it takes its save path. downloadMaterials visits every request even after a failure
 * and reports true only when every one succeeded. download handles one file: it streams the HTTP
 * body into a sibling ".tmp" file, compares digests, renames on a match and removes the temporary
 * file whatever the outcome. Only fetch talks to the network.
 */
package com.oppo.mobad.helper;

import android.content.Context;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.download.request.MaterialDownloadRequest;
import com.oppo.mobad.utils.FileCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

/**
 * Fetches material files to their save paths. A file is written under a temporary name and
 * takes its save path only when its MD5 matches, so a cached file is always complete.
 */
public class AdHelper implements IAdHelper {

    private static final String TAG = "AdHelper";

    private static final int TIMEOUT_MS = 30 * 1000;

    /**
     * The save paths come with the requests, so nothing of the context is kept.
     */
    public AdHelper(Context context) {
    }

    @Override
    public boolean downloadMaterials(Set<MaterialDownloadRequest> requests) {
        // An empty set gives true.
        boolean result = true;
        for (MaterialDownloadRequest request : requests) {
            // There is no early exit, so later requests still download after one fails.
            if (!download(request)) {
                result = false;
            }
        }
        return result;
    }

    private boolean download(MaterialDownloadRequest request) {
        boolean result = false;
        File target = new File(request.getSavePath());
        // For example, a save path of /x/a.mp4 is first written as /x/a.mp4.tmp.
        File temp = new File(target.getPath() + ".tmp");
        try {
            // Missing directories are created; the result is not checked, so a failure here shows
            // up when the file is written.
            target.getParentFile().mkdirs();
            fetch(request.getUrl(), temp);
            String md5 = FileCacheUtils.getFileMd5(temp);
            // The comparison ignores case, so upper-case and lower-case hex digests match.
            if (md5.equalsIgnoreCase(request.getMd5())) {
                // The rename decides the outcome: a matching file that cannot be renamed still
                // counts as failed.
                result = temp.renameTo(target);
            } else {
                LogTool.warn(TAG, "md5 mismatch url=" + request.getUrl() + ",md5=" + md5);
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "download failed url=" + request.getUrl(), e);
        }
        // After a successful rename the temporary file no longer exists; in every other case the
        // partial or mismatched file is deleted here.
        if (temp.exists()) {
            temp.delete();
        }
        LogTool.debug(TAG, "download request=" + request + ",result=" + result);
        return result;
    }

    private static void fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Any status other than 200 counts as a failure, and the file is not opened for
            // writing.
            if (HttpURLConnection.HTTP_OK != status) {
                throw new IOException("http status " + status);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies 8 KB chunks until read reports the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
