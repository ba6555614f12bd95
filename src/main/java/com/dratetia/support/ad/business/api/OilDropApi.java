/*
 * Declares four GET endpoints under the OilDrop path as a Retrofit service interface, and ApiHost
 * names a test host and a release host for it. Each method returns a Call that has not run yet, so
 * the caller must execute or enqueue it. Retrofit drops a @Query whose value is null, so a null
 * taskId sends the task request without a task_id parameter.
 */
package com.dratetia.support.ad.business.api;

import vendor.support.common.network.ApiHost;

import com.dratetia.support.ad.business.model.AdDownloadConfigModel;
import com.dratetia.support.ad.business.model.VideoErrorClickModel;
import com.dratetia.support.ad.model.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiHost(testUrl = "http://oil-api-test.example/", releaseUrl = "http://oil-api.example/")
public interface OilDropApi {

    /**
     * 视频广告点击
     */
    @GET("OilDrop/videoClick")
    Call<VideoErrorClickModel> videoClick();

    /**
     * 用户已完成的任务
     *
     * @param taskId 任务ID
     */
    @GET("OilDrop/userFinishedTask")
    Call<BaseResponse> userFinishedTask(@Query("task_id") String taskId);

    /**
     * 用户正在完成的任务
     *
     * @param taskId 任务ID
     */
    @GET("OilDrop/userFinishingTask")
    Call<BaseResponse> userFinishingTask(@Query("task_id") String taskId);

    /**
     * 下载配置
     */
    @GET("OilDrop/downloadCfg")
    Call<AdDownloadConfigModel> downloadConfig();
}
