/*
 * Plain holder for the server's SDK version number and the URL that goes with it; nothing here
 * compares versions.
 */
package com.zenlavik.sdk.net.io;

/**
 * 服务端SDK版本与插件下载地址
 */
public class Version {
    private int version;
    private String url;

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
