package com.zennovan.downloader.model;

/**
 * Position and label start as 0 and null until they are set.
 */
public class ItemState {
    private int position;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

   public int getPosition() {
        return position;
    }
}
