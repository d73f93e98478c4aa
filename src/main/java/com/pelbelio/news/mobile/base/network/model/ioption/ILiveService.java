package com.pelbelio.news.mobile.base.network.model.ioption;

import com.pelbelio.news.mobile.base.entity.APIResult;
import com.pelbelio.news.mobile.base.rep.HistoryListRep;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * Lives and video comments (RxJava 1).
 */
public interface ILiveService {
    /** user_id, page: the member's lives, newest first. */
    @GET("application/live/api/historyList")
    Observable<HistoryListRep> getHistoryList(@QueryMap HashMap<String, Object> params);

    /** index, page_size, video_id, status[, login_member_id]: a video's top-level comments. */
    @GET("application/video/api/commentList")
    Observable<APIResult<VideoCommentResult>> getFirstVideoComment(@QueryMap HashMap<String, Object> params);

    /** index, page_size, comment_id, video_id, status[, login_member_id]: the replies to a comment. */
    @GET("application/video/api/replyList")
    Observable<APIResult<VideoCommentResult>> getSecondVideoComment(@QueryMap HashMap<String, Object> params);
}
