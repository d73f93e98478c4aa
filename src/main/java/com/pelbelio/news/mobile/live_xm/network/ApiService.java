/*
 * Declares the video and live endpoints as Retrofit methods, each returning an RxJava Observable
 * of the parsed reply; Api builds them on the current server address. GET calls send their
 * arguments as query parameters, while POST calls are form-encoded and send them as fields.
 * Nullable Integer member ids let callers leave a parameter out, since Retrofit drops a query
 * parameter whose value is null.
 */
package com.pelbelio.news.mobile.live_xm.network;

import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.live_xm.pojo.AdResult;
import com.pelbelio.news.mobile.live_xm.pojo.AddLiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.AddVideoCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.ApiRes;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.LiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveLikeResult;
import com.pelbelio.news.mobile.live_xm.pojo.LiveOnOffRep;
import com.pelbelio.news.mobile.live_xm.pojo.LiveStarResult;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.pojo.VideoDetailRes;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The paths of the video and live module; the server stand-in serves the same (stubs/server VideoApi).
 */
public interface ApiService {
    // ---- lives
    @GET("application/live/api/liveList")
    Observable<BaseRep<List<LiveDetailsRes>>> getLiveList(@Query("channel_id") String channelId, @Query("page") int page,
                                                          @Query("user_id") Integer userId);

    /**
     * memberId and uniqueCode may be null to omit them; the reply carries the member's like and
     * star ids for this live.
     */
    @GET("application/live/api/liveDetails")
    Observable<LiveDetailsRes> getLiveDetails(@Query("live_id") int liveId, @Query("member_id") Integer memberId,
                                              @Query("unique_code") String uniqueCode);

    /**
     * Sends the live and device ids; the reply is a plain code and msg.
     */
    @FormUrlEncoded
    @POST("application/live/api/quitLive")
    Observable<BaseResult> quitLive(@Field("live_id") int liveId, @Field("device_id") String deviceId);

    /**
     * page and page_size pick the slice; total in the reply lets the caller tell whether more
     * pages remain.
     */
    @GET("application/live/api/commentList")
    Observable<LiveCommentRes> getCommentList(@Query("live_id") int liveId, @Query("page") int page,
                                              @Query("page_size") int pageSize, @Query("member_id") Integer memberId,
                                              @Query("status") int status);

    /**
     * The member's name and picture are sent with the comment; the reply uses ret and msg rather
     * than a code.
     */
    @FormUrlEncoded
    @POST("application/live/api/addComment")
    Observable<AddLiveCommentRes> addLiveComment(@Field("live_id") int liveId, @Field("member_id") int memberId,
                                                 @Field("content") String content, @Field("member_name") String memberName,
                                                 @Field("head_pic") String headPic);

    /**
     * The form field is named native, a reserved word in Java, so the parameter is called
     * nativeFlag; src and paramStr are sent as passed in.
     */
    @FormUrlEncoded
    @POST("application/live/api/star")
    Observable<LiveStarResult> starLive(@Field("live_id") int liveId, @Field("member_id") int memberId,
                                        @Field("native") int nativeFlag, @Field("src") String src,
                                        @Field("paramStr") String paramStr);

    /**
     * Replies with the member's like id and the new like count.
     */
    @FormUrlEncoded
    @POST("application/live/api/like")
    Observable<LiveLikeResult> likeLive(@Field("live_id") int liveId, @Field("member_id") int memberId);

    /**
     * status is sent unchanged to choose the change; the reply is a plain code and msg.
     */
    @FormUrlEncoded
    @POST("application/live/api/openOffLive")
    Observable<LiveOnOffRep> openOffLive(@Field("user_id") int userId, @Field("live_id") int liveId,
                                         @Field("status") int status);

    @FormUrlEncoded
    @POST("application/live/api/createLive")
    Observable<BaseResult> createLive(@Field("user_id") int userId, @Field("title") String title);

    // ---- videos
    @GET("application/video/api/plateList")
    Observable<ApiRes<List<VideoCategory>>> getCategory(@Query("type") int type);

    /**
     * VideoListFragment passes null for login_member_id when nobody with a non-zero member id is
     * signed in; the reply groups videos by plate.
     */
    @GET("application/video/api/videoList")
    Observable<VideoPlateResult> getVideoList(@Query("plate_id") int plateId, @Query("page") int page,
                                              @Query("login_member_id") Integer loginMemberId);

    /**
     * The reply wraps one VideoItem under data.
     */
    @GET("application/video/api/videoDetail")
    Observable<VideoDetailRes> getVideoDetail(@Query("video_id") int videoId, @Query("login_member_id") Integer loginMemberId);

    /** type: scan_num or forward_num. */
    @FormUrlEncoded
    @POST("application/video/api/incNum")
    Observable<BaseResult> incVideoNum(@Field("id") int id, @Field("type") String type);

    /**
     * parent_id is sent as a String, not as an int like the other ids.
     */
    @FormUrlEncoded
    @POST("application/video/api/addComment")
    Observable<AddVideoCommentRes> addVideoComment(@Field("video_id") int videoId, @Field("member_id") int memberId,
                                                   @Field("parent_id") String parentCommentId, @Field("content") String content);

    /**
     * Uses the same reply type as likeLive.
     */
    @FormUrlEncoded
    @POST("application/video/api/like")
    Observable<LiveLikeResult> likeVideo(@Field("video_id") int videoId, @Field("member_id") int memberId);

    /**
     * Same fields as starLive, keyed by video_id.
     */
    @FormUrlEncoded
    @POST("application/video/api/star")
    Observable<LiveStarResult> starVideo(@Field("video_id") int videoId, @Field("member_id") int memberId,
                                         @Field("native") int nativeFlag, @Field("src") String src,
                                         @Field("paramStr") String paramStr);

    /**
     * position is a place label sent as text; VideoListFragment asks with a fixed one and plays
     * only the first ad returned.
     */
    @GET("application/video/api/ad")
    Observable<AdResult> getAd(@Query("position") String position);
}
