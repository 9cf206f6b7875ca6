// Stand-in for the cross-promotion library's Retrofit API (served here by stubs/server/ApiServer).
package com.dwi.lib.utils;

import com.dwi.lib.models.AppCount;
import com.dwi.lib.models.ApplicationList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The app list of a category, and the install count of this app. */
public interface ApiInterface {

    @GET("api/apps")
    Call<ApplicationList> getAppListByCatId(@Query("cat_id") String categoryId,
                                            @Query("account_key") String accountKey);

    @FormUrlEncoded
    @POST("api/install")
    Call<AppCount> postApplicationCount(@Field("app_name") String appName,
                                        @Field("app_icon") String iconBase64,
                                        @Field("package_name") String packageName,
                                        @Field("account_key") String accountKey);
}
