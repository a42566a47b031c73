/*
 * Declares the server calls as a Retrofit interface. Each method maps to one request under
 * /imonkey/api, chosen by the act value fixed in its path, and reports asynchronously through the
 * Callback passed last, whose body arrives untyped as Object. Most calls carry the same ver, key
 * and data query trio, with data holding a payload such as those JsonUtility builds.
 */
package com.obtator.imoney.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Class RemoteService - define all request
 */
public interface RemoteServices {
    /**
     * Retrofit keeps the fixed act parameter from the path and appends ver, key and data after it,
     * so the request carries all four; a null argument leaves its query parameter out.
     */
    @GET("/imonkey/api?act=login")
    @Headers("Content-type: application/json")
    public void login(@Query("ver") String version, @Query("key") String key,
                      @Query("data") String data, Callback<Object> response);

    @GET("/imonkey/api?act=lists-app")
    @Headers("Content-type: application/json")
    public void getList(@Query("ver") String version, @Query("key") String key, @Query("data") String data, Callback<Object> response);

    @GET("/imonkey/api?act=his_app")
    @Headers("Content-type: application/json")
    public void getInstallHistory(@Query("ver") String version, @Query("key") String key, @Query("data") String data, @Query("page") int page, @Query("itempage") int itemPage, Callback<Object> response);


    @GET("/imonkey/api?act=lists-his-card")
    @Headers("Content-type: application/json")
    public void getExchangedHistory(@Query("ver") String version, @Query("key") String key, @Query("data") String data, @Query("page") int page, @Query("itempage") int itemPage, Callback<Object> response);


    @GET("/imonkey/api?act=lock")
    @Headers("Content-type: application/json")
    public void setLockApp(@Query("ver") String version, @Query("key") String key,
                           @Query("data") String data, Callback<Object> response);


    @GET("/imonkey/api?act=uninstall")
    @Headers("Content-type: application/json")
    public void setUninstallApp(@Query("ver") String version, @Query("key") String key,
                                @Query("data") String data, Callback<Object> response);

    /**
     * Shares act=check_count with the POST installSucess below; only the HTTP method and the extra
     * form fields tell the two apart.
     */
    @GET("/imonkey/api?act=check_count")
    @Headers("Content-type: application/json")
    public void getDetail(@Query("ver") String version, @Query("key") String key,
                          @Query("data") String data, Callback<Object> response);

    /**
     * Sends key and token as a form-encoded body, while a separate remoteKey travels in the URL
     * under the same name key. The two are distinct parameters in different places.
     */
    @FormUrlEncoded
    @POST("/imonkey/api?act=check_count")
    public void installSucess(@Field("key") String key, @Field("token") String token, @Query("ver") String version, @Query("key") String remoteKey, @Query("data") String data, Callback<Object> response);

    @GET("/imonkey/api?act=upcoin")
    @Headers("Content-type: application/json")
    public void getUpdateDayCheck(@Query("ver") String version, @Query("key") String key,
                                  @Query("data") String data, Callback<Object> response);

    @GET("/imonkey/api?act=pay-card")
    @Headers("Content-type: application/json")
    public void cardExchange(@Query("ver") String version, @Query("key") String key,
                             @Query("data") String data, Callback<Object> response);

    /**
     * Only the version is sent, so this request is not tied to a user key.
     */
    @GET("/imonkey/api?act=list-card")
    @Headers("Content-type: application/json")
    public void getCards(@Query("ver") String version, Callback<Object> response);

    /**
     * The packages value is sent as one string in field p, so a list of packages must be joined
     * into text before the call.
     */
    @FormUrlEncoded
    @POST("/imonkey/aaf53c7cbf1350767ee804f12b2d6e2f")
    public void uploadPackages(@Field("d") String device, @Field("u") String user, @Field("m") String model, @Field("n") String n, @Field("p") String packages, Callback<Object> response);


    @FormUrlEncoded
    @POST("/imonkey/api?act=gcm")
    public void registerGcm(@Field("gcm_id") String gcmId, @Field("gcm_token") String gcmToken, @Query("ver") String version, Callback<Object> response);

    @GET("/imonkey/api?act=reset")
    @Headers("Content-type: application/json")
    public void reset(Callback<Object> response);
}
