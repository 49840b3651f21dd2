package com.lorsatia.appsupport.versionCheck;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class VersionCheckApiFactory {
    private String baseUrl;
    private String protocol;
    private String host;
    private int port;

    VersionCheckApiFactory(String host, String protocol, int port) {
        this.host = host;
        this.protocol = protocol;
        this.port = port;
        this.baseUrl = this.protocol + "://" + this.host + ":" + this.port + "/";
    }

    VersionCheckApi createApiService() {
        OkHttpClient okHttpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(8, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();

        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

        return retrofit.create(VersionCheckApi.class);
    }
}
