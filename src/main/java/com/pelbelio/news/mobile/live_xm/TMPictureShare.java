/*
 * Holds a picture to share in plain fields that are set and read through setters and getters;
 * nothing is checked, so any field may stay null.
 */
package com.pelbelio.news.mobile.live_xm;

/**
 * A picture file to share, with a title and a description.
 */
public class TMPictureShare {
    private String description;
    private String title;
    private String path;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
