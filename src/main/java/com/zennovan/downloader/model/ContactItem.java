package com.zennovan.downloader.model;

/**
 * A saved video favourite: its thumbnail, its link and its title, fixed in the constructor.
 */
public class ContactItem {
    private String thumb;
    private String url;
    private String name;

    public ContactItem(String thumb, String url, String name) {
        this.thumb = thumb;
        this.url = url;
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
