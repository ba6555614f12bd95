/*
 * Multipart upload of a single image to the media host, returning the parsed upload result.
 */
package com.dratetia.module.feedback.api;

import vendor.support.common.network.ApiHost;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import com.dratetia.module.feedback.model.UploadResultModel;

import okhttp3.RequestBody;

@ApiHost(
        testUrl = "http://upload.media.example/",
        releaseUrl = "https://upload.media.example/",
        preUrl = "http://upload.media.example/", dynamicHostKey = "photo_upload"
)
public interface UploadApi {

    /**
     * The part name embeds a closing quote and filename, so the part's header names the file
     * temp.jpg; type is sent as its own part.
     */
    @POST("upload3.php")
    @Multipart
    Call<UploadResultModel> uploadImage(@Part("type") int type, @Part("temp\"; filename=\"temp.jpg") RequestBody file);
}
