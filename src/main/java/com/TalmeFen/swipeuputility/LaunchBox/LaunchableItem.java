/*
 * Holds the data for one launchable entry: an icon Drawable, a title, a tag1 string, an optional
 * summary and an enabled flag. The three constructors set more of these in turn. toString joins
 * title, summary and tag1 with newlines.
 */
package com.TalmeFen.swipeuputility.LaunchBox;

import android.graphics.drawable.Drawable;

public class LaunchableItem {
    private Drawable icon;
    private String title;
    /**
     * Starts as true, so items made with the first two constructors are enabled; only the
     * five-argument constructor can change it, as there is no setter.
     */
    private Boolean enabled = true;
    private String tag1;
    private String summary;

    public LaunchableItem(Drawable icon, String title, String tag1) {
        this.icon = icon;
        this.title = title;
        this.tag1 = tag1;
    }

    /**
     * The fourth argument is stored as the summary.
     */
    public LaunchableItem(Drawable icon, String title, String tag1, String tag2) {
        this.icon = icon;
        this.title = title;
        this.tag1 = tag1;
        this.summary = tag2;
    }

    public LaunchableItem(Drawable icon, String title, String tag1, String tag2, Boolean enabled) {
        this.icon = icon;
        this.title = title;
        this.tag1 = tag1;
        this.summary = tag2;
        this.enabled = enabled;
    }


    public Drawable getIconDrawable() {
        return icon;
    }

    public String getSummary() {
        return summary;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTitle() {
        return title;
    }

    public void setIconDrawable(Drawable icon) {
        this.icon = icon;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean shouldBeEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // A field that was never set prints as "null", so an item titled "A" with no summary and
        // tag1 "t" gives "A\nnull\nt".
        return title + "\n" + summary + "\n" + tag1;
    }
}
