package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * The reply to a comment sent.
 */
public class AddCommentRes extends BaseResult {
}
