/*
 * Holds one Retrofit shared across the app. Builder.build both returns the new Retrofit and stores
 * it, so getRetrofit returns null until build has run, and after that the most recently built one.
 */
package com.bi.mobile.utils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 保存应用共用的Retrofit
 */
public class RetrofitTool {
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    public static class Builder {
        private String baseUrl;
        private OkHttpClient client;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Retrofit build() {
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).build();
            return retrofit;
        }
    }
}
