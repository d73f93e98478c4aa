package com.pelnelix.ventures.share.bean;

/**
 * A picture to share; content is the path of the image file.
 */
public class TMPictureShare {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
