/*
 * Retrofit interface for every server call, each sent to "/{action}". The action is inserted with
 * encode = false, so a path such as "borrow/borrowinfo" keeps its slash. Every method is
 * asynchronous and reports through a Callback of APIResponse. GET sends a query map, PostAPI with
 * a FieldMap sends form fields, and the Multipart variants send files plus text parts.
 */
package com.renrenia.rain.http;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

public interface APIService{

    @GET("/{action}")
    public void GetAPI(@Path(value = "action", encode = false) String action,@QueryMap Map<String, String> map,Callback<APIResponse> cb);
    @GET("/{action}")
    public void GetAPI(@Path(value = "action", encode = false) String action,Callback<APIResponse> cb);
    /**
     * Each map entry becomes a form-encoded body field.
     */
    @FormUrlEncoded
    @POST("/{action}")
    public void PostAPI(@Path(value = "action", encode = false) String action,@FieldMap Map<String, String> map,Callback<APIResponse> cb);
    @POST("/{action}")
    public void PostAPI(@Path(value = "action", encode = false) String action,Callback<APIResponse> cb);
    /**
     * Sends every TypedFile in fileMap and every string in postMap as separate multipart parts.
     */
    @Multipart
    @POST("/{action}")
    public void PostAPI(@Path(value = "action", encode = false) String action, @PartMap Map<String, TypedFile> fileMap,@PartMap Map<String, String> postMap, Callback<APIResponse> cb);
    /**
     * Sends one file under the part name "head" alongside the string parts.
     */
    @Multipart
    @POST("/{action}")
    public void PostAPI(@Path(value = "action", encode = false) String action,@Part("head") TypedFile file, @PartMap Map<String, String> postMap, Callback<APIResponse> cb);
}
