package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * The reply to a new video comment: code 200 when it is stored, else msg says why.
 */
public class AddVideoCommentRes extends BaseResult {
}
