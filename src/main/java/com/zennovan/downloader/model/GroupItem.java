/*
 * Holds one Groups row: name and URL are fixed at construction, while loved is public so callers
 * can flip it before DatabaseHelper.setLoved.
 */
package com.zennovan.downloader.model;

import java.util.Comparator;

public class GroupItem {
    private String name;
    private String url;
    public boolean loved;

    public GroupItem(String name, String url,boolean loved) {
        this.name = name;
        this.url = url;
        this.loved=loved;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLoved() {
        return loved;
    }
    // case-insensitive ordering by name
    public static Comparator<GroupItem> byName =new Comparator<GroupItem>() {
        @Override
        public int compare(GroupItem o1, GroupItem o2) {
            // Both names must be non-null; lowercasing uses the default locale.
            return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
        }
    };
}
