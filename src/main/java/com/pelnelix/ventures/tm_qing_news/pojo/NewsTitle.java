/*
 * Pairs a title string with a plate id; both fields are set directly.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

public class NewsTitle {
    public String titleName;
    public int plateId;
}
