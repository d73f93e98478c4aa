package com.pelnelix.ventures.share.bean;

/**
 * A text to share.
 */
public class TMTextShare {
    private String content;

    public String getContent() {
        return content;
    }
}
