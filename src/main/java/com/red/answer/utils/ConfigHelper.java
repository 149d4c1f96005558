/*
 * Posts to the confme endpoint and turns the reply into a ConfigEntity for the callback. The reply
 * must be JSON with code 1, and its data object is mapped onto the three flags. A network error,
 * another code, text that is not JSON or a missing data object goes to onError. onSuccess runs
 * only after parsing has succeeded.
 */
package com.red.answer.utils;

import android.content.Context;

import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import org.json.JSONObject;

/** 获取项目配置(confme) */
public class ConfigHelper {

    public interface ConfigCallback {

        void onError(Exception e);

        void onSuccess(ConfigEntity entity);
    }

    public static class ConfigEntity {

        public boolean forbid_red_envelope;

        public boolean force_flag;

        public boolean forbid_screen;
    }

    public static void loadConfig(Context context, ConfigCallback callback) {
        RetrofitHttpManager.post("http://api.vendor.example/confme").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // The callback is used with no null check here or below, so it must not be null.
                callback.onError(e);
            }

            @Override
            public void onSuccess(String response) {
                ConfigEntity entity;
                try {
                    JSONObject obj = new JSONObject(response);
                    // optInt gives 0 when code is missing, so that fails too; a reply of {"code":
                    // 0} fails with the message confme code 0.
                    if (obj.optInt("code") != 1) {
                        throw new Exception("confme code " + obj.optInt("code"));
                    }
                    // Gson fills fields by key name, and keys that are absent leave false;
                    // getJSONObject throws when data is absent, which ends in onError.
                    entity = GsonUtils.getGson().fromJson(obj.getJSONObject("data").toString(), ConfigEntity.class);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                // Called outside the try, so an exception from the callback is not passed back to
                // it through onError.
                callback.onSuccess(entity);
            }
        });
    }
}
