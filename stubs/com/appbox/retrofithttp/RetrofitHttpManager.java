// Stand-in for the maker's HTTP library (not served): posts forms with OkHttp.
package com.appbox.retrofithttp;

import com.appbox.retrofithttp.request.PostRequest;

import okhttp3.OkHttpClient;

public class RetrofitHttpManager {

    public static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
