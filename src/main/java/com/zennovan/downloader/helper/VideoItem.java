/*
 * Plain holder for one video file's name, extension, MediaStore id, absolute path, and
 * display-ready size and duration text, as VideoScanner fills it.
 */
package com.zennovan.downloader.helper;

/**
 * 
 * This class holds the details of a video file.
 */

public class VideoItem {

    private String name;

    private String extension;

    private String duration;

    /**
     * Only set here; it keeps the MediaStore _ID and stays 0 when MediaStore has no row for the
     * file.
     */
    private int id;

    private String path;

    private String size;

    public String getName() {
        return name;
    }

    public void setId(int id){

        this.id=id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setPath(String path){

        this.path=path;
    }

    public String getPath(){

        return path;
    }

    public void setSize(String size) {
        this.size = size;
    }


}
