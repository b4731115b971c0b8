package com.oppo.mobad.download.request;

/**
 * One material file to download: its URL, the MD5 its content must have and where to save it.
 */
public class MaterialDownloadRequest {

    private String url;
    private String md5;
    private String savePath;

    public MaterialDownloadRequest() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public String toString() {
        return "MaterialDownloadRequest{url='" + url + '\''
                + ", md5='" + md5 + '\''
                + ", savePath='" + savePath + '\''
                + '}';
    }
}
