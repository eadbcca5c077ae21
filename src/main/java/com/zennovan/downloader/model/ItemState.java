package com.zennovan.downloader.model;

/**
 * Image and label start as 0 and null until they are set; the image is a drawable resource id.
 */
public class ItemState {
    private int image;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setLabel(String label) {
        this.label = label;
    }

   public int getImage() {
        return image;
    }
}
