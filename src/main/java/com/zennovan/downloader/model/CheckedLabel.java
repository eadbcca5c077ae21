/*
 * Pairs a fixed name with a checked flag that callers may change directly through the public
 * field.
 */
package com.zennovan.downloader.model;

public class CheckedLabel {
    public boolean checked;
    private String name;

    public CheckedLabel(String name, boolean isChecked) {
        this.name=name;
        this.checked =isChecked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }
}
