/*
 * Base callback for API calls that logs each error's message at verbose level and ignores
 * successful results; subclasses override what they need.
 */
package app.config;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

/** 接口回调，失败时记录日志 */
public class ApiCallback<T> extends SimpleCallBack<T> {

    @Override
    public void onError(ApiException e) {
        Logger.log("ApiCallback", "onError: " + e.getMessage());
    }

    @Override
    public void onSuccess(T t) {
    }
}
