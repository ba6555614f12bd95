/*
 * Retrofit declarations for the feedback service: fetching issue categories, paging through past
 * feedback, checking whether new feedback messages should be pulled, and submitting a new entry.
 * Each method only returns an unexecuted Call, so the caller decides whether to run it
 * synchronously or enqueue it.
 */
package com.dratetia.module.feedback.api;

import vendor.support.common.network.ApiHost;
import vendor.support.common.network.cache.CachePolicy;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.dratetia.module.feedback.model.FeedbackListModel;
import com.dratetia.module.feedback.model.ReadCheckModel;
import com.dratetia.module.feedback.model.ResultList;
import com.dratetia.module.feedback.model.SubmitResultModel;
import com.dratetia.module.feedback.model.FeedbackTypeModel;

import java.util.concurrent.TimeUnit;

/**
 * Separate base URLs are declared for release, test and pre-release environments, with release and
 * pre-release pointing at the same host.
 */
@ApiHost(
        releaseUrl = "https://promo.app.example/", testUrl = "http://promo-test.app.example/", preUrl = "https://promo.app.example/", signMethod = 1
)
public interface FeedbackApi {

    /**
     * Category responses are cached under this policy with a validity of one day.
     */
    @CachePolicy(value = 2, validityTime = 1, timeUnit = TimeUnit.DAYS)
    @GET("feedBack/getCategories")
    Call<ResultList<FeedbackTypeModel>> getCategories();

    /**
     * Both paging values go into the query as strings, so callers format the page number and page
     * size themselves.
     */
    @GET("feedBack/getList")
    Call<FeedbackListModel> getFeedbackList(@Query("currentPage") String currentPage, @Query("pageSize") String pageSize);

    /**
     * 查询是否拉取新反馈消息
     */
    @GET("feedBack/isReadCheck")
    Call<ReadCheckModel> checkRead();

    /**
     * Sent as a form-encoded body; Retrofit omits any field whose argument is null, so optional
     * values such as imageUrl or extraInfo can be passed as null.
     */
    @FormUrlEncoded
    @POST("feedBack/submit")
    Call<SubmitResultModel> submitFeedback(
            @Field("carNumber") String carNumber,
            @Field("category") String category,
            @Field("subCategory") String subCategory,
            @Field("subCategory3") String subCategory3,
            @Field("content") String content,
            @Field("contactInfo") String contactInfo,
            @Field("imageUrl") String imageUrl,
            @Field("extraInfo") String extraInfo
    );
}
