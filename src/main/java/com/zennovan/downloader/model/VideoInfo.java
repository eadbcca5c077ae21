package com.zennovan.downloader.model;

/**
 * duration and uploadTime are kept here but never stored by DatabaseHelper; VideoFavorite
 * stores only thumb, downloadUrl and title.
 */
public class VideoInfo {
    private  String thumb;
    public String downloadUrl;
    private  String duration;
    private String uploadTime;
    private String title;

    public VideoInfo(String thumb,String downloadUrl, String title, String duration, String uploadTime) {
        this.thumb = thumb;
        this.downloadUrl = downloadUrl;
        this.title=title;
        this.duration=duration;
        this.uploadTime=uploadTime;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getTitle() {
        return title;
    }
}
