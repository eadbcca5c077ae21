package com.zennovan.downloader.model;

/**
 * extraA and extraB are kept here but never stored by DatabaseHelper; VideoFavorite stores only
 * thumb, downloadUrl and title.
 */
public class VideoInfo {
    private  String thumb;
    public String downloadUrl;
    private  String extraA;
    private String extraB;
    private String title;

    public VideoInfo(String thumb,String downloadUrl, String title, String extraA, String extraB) {
        this.thumb = thumb;
        this.downloadUrl = downloadUrl;
        this.title=title;
        this.extraA=extraA;
        this.extraB=extraB;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getExtraA() {
        return extraA;
    }

    public String getExtraB() {
        return extraB;
    }

    public String getTitle() {
        return title;
    }
}
