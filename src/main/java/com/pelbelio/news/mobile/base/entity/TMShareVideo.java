package com.pelbelio.news.mobile.base.entity;

/**
 * A video to share: its address, a picture file, a title and a text.
 */
public class TMShareVideo {
    private String videoUrl;
    private String imagePath;
    private String tittle;
    private String text;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTittle() {
        return tittle;
    }

    public String getText() {
        return text;
    }
}
