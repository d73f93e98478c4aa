/*
 * Declares the Retrofit endpoints for plates, articles, comments, likes, stars and view counts,
 * each returning an RxJava Observable of a response type. Paths are relative and resolve against
 * the base URL of whichever Retrofit instance builds this interface. The second block repeats the
 * first against the Theme-prefixed paths with the same parameters, except that addThemeStar sends
 * native as a String where addStar sends a boolean. Every @Field method carries @FormUrlEncoded,
 * which Retrofit requires; a null Integer or String query or field, such as plate_id, key,
 * member_id or pid, is left out of the request.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.tm_qing_news.pojo.AddCommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.CommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationDetailsRes;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationRes;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.TResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * api
 */
public interface ApiService {

    //---------------------------------新闻----------------------
    //咨询栏目
    @GET("fcinformation/Plate/plateList")
    Observable<PCategory> getCategory();

    //获取指定分类资讯列表
    @GET("fcinformation/Information/informationList")
    Observable<InformationRes> getInformationList(@Query("plate_id") Integer plate_id, @Query("index") int index, @Query("member_id") int uid,
                                                  @Query("page_size") int page_size, @Query("state") int state, @Query("key") String key);
    //资讯详情
    @GET("fcinformation/Information/informationInfo")
    Observable<InformationDetailsRes> getInfoDetails(@Query("information_id") int id, @Query("member_id") Integer memberId);

    //点赞评论
    @FormUrlEncoded
    @POST("fcinformation/Comment/addLike")
    Observable<BaseResult> addLike(@Field("comment_id") int comment_id, @Field("member_id") int member_id);
    //取消点赞评论
    @FormUrlEncoded
    @POST("fcinformation/Comment/deleteLike")
    Observable<BaseResult> deleteLike(@Field("comment_id") int comment_id, @Field("member_id") int member_id);

    //评论列表
    @GET("fcinformation/Comment/commentList")
    Observable<CommentRes> getCommentList(@Query("information_id") int informationId, @Query("login_member_id") int loginMemberId,
                                          @Query("index") int index, @Query("page_size") int pageSize, @Query("status") int status);

    //资讯点赞
    @FormUrlEncoded
    @POST("fcinformation/Informationlike/addLike")
    Observable<BaseResult> addInformationLike(@Field("information_id") int informationId, @Field("member_id") int memberId);
    //取消资讯点赞
    @FormUrlEncoded
    @POST("fcinformation/Informationlike/deleteLike")
    Observable<BaseResult> deleteInformationLike(@Field("information_id") int informationId, @Field("member_id") int memberId);
    //加入收藏
    @FormUrlEncoded
    @POST("fcinformation/Informationstar/addStar")
    Observable<BaseResult> addStar(@Field("information_id") int informationId, @Field("member_id") int memberId,
                                   @Field("native") boolean isNative, @Field("src") String src,@Field("paramStr") String paramStr,
    @Field("type") int type);
    //取消收藏
    @FormUrlEncoded
    @POST("fcinformation/Informationstar/deleteStar")
    Observable<BaseResult> deleteStar(@Field("information_id") int informationId, @Field("member_id") int memberId);


    //发送评论
    @FormUrlEncoded
    @POST("fcinformation/Comment/addComment")
    Observable<AddCommentRes> sendComment(@Field("information_id") int informationId, @Field("member_id") int member_id,
                                          @Field("comment_content") String comment, @Field("pid") Integer pid);

    //评论回复列表
    @GET("fcinformation/Comment/commentDetail")
    Observable<CommentRes> getSubCommentList(@Query("comment_id") int commentId, @Query("login_member_id") int loginMemberId,
                                             @Query("index") int index, @Query("page_size") int pageSize, @Query("status") int status);

    //增加资讯点击量
    @FormUrlEncoded
    @POST("fcinformation/Information/incNum")
    Observable<BaseResult> incInformationNum(@Field("information_id") int informationId, @Field("words") String words);

    //APP对接设置
    @GET("fcinformation/AppConfig/getConf")
    Observable<TResult<AppConfig>> getAppConfig(@Query("config_id") int c_id);

    //模板板块的获取
    @GET("fcinformation/Api/getIndexList")
    Observable<Plates> getIndexList(@Query("plate_id") int plateId, @Query("member_id") int mId);

    /**
     * The only endpoint outside the fcinformation path group; it fetches one service by id, with
     * the reply typed as TResult of ServiceInfo. As with every method here, nothing is sent until
     * the Observable is subscribed, and each subscription makes its own request.
     */
    @GET("fcfind/Service/serviceInfo")
    Observable<TResult<ServiceInfo>> serviceInfo(@Query("service_id") int serviceId);

    //---------------------------------特别策划----------------------
    //资讯详情
    @GET("fcinformation/Themeinformation/informationInfo")
    Observable<InformationDetailsRes> getThemeInfoDetails(@Query("information_id") int id, @Query("member_id") Integer memberId);

    //点赞评论
    @FormUrlEncoded
    @POST("fcinformation/Themecomment/addLike")
    Observable<BaseResult> addThemeLike(@Field("comment_id") int comment_id, @Field("member_id") int member_id);
    //取消点赞评论
    @FormUrlEncoded
    @POST("fcinformation/Themecomment/deleteLike")
    Observable<BaseResult> deleteThemeLike(@Field("comment_id") int comment_id, @Field("member_id") int member_id);

    //评论列表
    @GET("fcinformation/Themecomment/commentList")
    Observable<CommentRes> getThemeCommentList(@Query("information_id") int informationId, @Query("login_member_id") int loginMemberId,
                                          @Query("index") int index, @Query("page_size") int pageSize, @Query("status") int status);

    //资讯点赞
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationlike/addLike")
    Observable<BaseResult> addThemeInformationLike(@Field("information_id") int informationId, @Field("member_id") int memberId);
    //取消资讯点赞
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationlike/deleteLike")
    Observable<BaseResult> deleteThemeInformationLike(@Field("information_id") int informationId, @Field("member_id") int memberId);
    //加入收藏
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationstar/addStar")
    Observable<BaseResult> addThemeStar(@Field("information_id") int informationId, @Field("member_id") int memberId,
                                   @Field("native") String isNative, @Field("src") String src,@Field("paramStr") String paramStr,
                                   @Field("type") int type);
    //取消收藏
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationstar/deleteStar")
    Observable<BaseResult> deleteThemeStar(@Field("information_id") int informationId, @Field("member_id") int memberId);


    //发送评论
    @FormUrlEncoded
    @POST("fcinformation/Themecomment/addComment")
    Observable<AddCommentRes> sendThemeComment(@Field("information_id") int informationId, @Field("member_id") int member_id,
                                          @Field("comment_content") String comment, @Field("pid") Integer pid);

    //评论回复列表
    @GET("fcinformation/Themecomment/commentDetail")
    Observable<CommentRes> getThemeSubCommentList(@Query("comment_id") int commentId, @Query("login_member_id") int loginMemberId,
                                                  @Query("index") int index, @Query("page_size") int pageSize, @Query("status") int status);

    //增加资讯点击量
    @FormUrlEncoded
    @POST("fcinformation/Themeinformation/incNum")
    Observable<BaseResult> incThemeInformationNum(@Field("information_id") int informationId, @Field("words") String words);
}
