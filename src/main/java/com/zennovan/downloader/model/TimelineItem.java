/*
 * Holds one timeline entry as read from Friends, Likes or Favorite: name, thumbnail and
 * timeLineRef are fixed, while loved is public so callers flip it before DatabaseHelper.setLoved
 * or toggleFavorite.
 */
package com.zennovan.downloader.model;

import java.util.Comparator;

public class TimelineItem {
    private String name;
    private String thumb;
    private String timeLineRef;
    public boolean loved;

    public TimelineItem(String name, String thumb, String timeLineRef, boolean loved) {
        this.name = name;
        this.thumb = thumb;
        this.timeLineRef = timeLineRef;
        this.loved = loved;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTimeLineRef() {
        return timeLineRef;
    }

    public boolean isLoved() {
        return loved;
    }
    // case-insensitive ordering by name
    public static Comparator<TimelineItem> byName =new Comparator<TimelineItem>() {
        @Override
        public int compare(TimelineItem o1, TimelineItem o2) {
            // Both names must be non-null; lowercasing uses the default locale, so order can
            // differ between device locales.
            return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
        }
    };
}
