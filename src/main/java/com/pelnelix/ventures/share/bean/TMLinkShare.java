package com.pelnelix.ventures.share.bean;

/**
 * A link to share: title, description, thumbnail and url.
 */
public class TMLinkShare {
    private String title;
    private String description;
    private String thumb;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }
}
