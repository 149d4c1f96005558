// Stand-in for the maker's HTTP library (not served): a form POST sent with OkHttp off the main thread,
// whose answer is handed to the callback on the main thread.
package com.appbox.retrofithttp.request;

import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class PostRequest {

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> void execute(SimpleCallBack<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        Handler main = new Handler(Looper.getMainLooper());
        RetrofitHttpManager.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new ApiException(e.toString())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String body = response.body().string();
                main.post(() -> {
                    if (code >= 200 && code < 300) {
                        callback.onSuccess((T) body);
                    } else {
                        callback.onError(new ApiException("HTTP " + code));
                    }
                });
            }
        });
    }
}
