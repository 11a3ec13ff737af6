/*
 * Builds the HTTP client and the Retrofit service used to ask a server for the latest app version.
 * Callers take an OkHttpClient from getHttpClient and pass it to getVersionService, which wraps it
 * in a new Retrofit instance with a Gson converter and returns a VersionService proxy. Every call
 * builds fresh objects and nothing is cached.
 */
package com.ralvaren.android.staff.network;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Instrumented
public class ApiClientFactory {

    /**
     * Read inside the interceptor on every request, so a newly assigned value applies to requests
     * made after the assignment.
     */
    public static String userAgent = "StaffHubAndroidStaff/21.6.000 131";

    public ApiClientFactory() {}

    private VersionService createService(Retrofit retrofit) {
        return retrofit.create(VersionService.class);
    }

    private OkHttpClient createHttpClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE means this interceptor logs nothing about requests or responses.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        return new OkHttpClient().newBuilder()
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    // addHeader appends, so a request that already carries a User-Agent ends up
                    // with two.
                    Request.Builder builder = original.newBuilder().addHeader("User-Agent", userAgent);
                    Request request = !(builder instanceof Request.Builder) ? builder.build() : OkHttp3Instrumentation.build(builder);
                    return chain.proceed(request);
                })
                .addInterceptor(interceptor)
                .build();
    }

    private Retrofit createRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl("https://android-version-fetch.staffhub.example")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    public VersionService getVersionService(OkHttpClient httpClient) {
        Retrofit retrofit = createRetrofit(httpClient);
        return createService(retrofit);
    }

    public OkHttpClient getHttpClient() {
        return createHttpClient();
    }
}
