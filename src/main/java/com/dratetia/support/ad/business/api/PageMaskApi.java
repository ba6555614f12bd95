/*
 * Declares one Retrofit POST endpoint, common/pageMask, which sends a timestamp and parses the
 * reply into PageMaskModel, with ApiHost listing pre, test and release hosts.
 */
package com.dratetia.support.ad.business.api;

import vendor.support.common.network.ApiHost;

import com.dratetia.support.ad.business.model.PageMaskModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@ApiHost(preUrl = "https://mask-pre.example/", testUrl = "http://mask-test.example/", releaseUrl = "https://mask.example/")
public interface PageMaskApi {
    @FormUrlEncoded
    @POST("common/pageMask")
    Call<PageMaskModel> pageMask(@Field("timestamp") String timestamp);
}
