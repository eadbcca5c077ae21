/*
 * Holds a display name and a URL, both set once in the constructor and only read afterwards.
 */
package com.zennovan.downloader.model;

public class LabeledUrl {
    private String name;
    private String url;

    public LabeledUrl(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
