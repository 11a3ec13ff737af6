package com.ralvaren.android.staff.network;

import com.ralvaren.android.staff.model.VersionInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The leading slash in the path resolves against the root of the base URL, ignoring any base path.
 */
public interface VersionService {

    /**
     * Using retrofit package to make request to API and get an answer about last version for app
     * @param appId unique app id in our system
     * @return model with last available version of app
     */
    @GET("/getLastVersion/{appId}")
    Call<VersionInfo> getLastVersion(@Path("appId") String appId);
}
