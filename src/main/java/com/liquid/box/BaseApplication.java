/*
 * Keeps the application context and a lazily built video cache proxy in static fields, and on
 * start loads and then fetches the remote configuration. getContext returns null until onCreate
 * has run, so SpUtils and other callers depend on that order.
 */
package com.liquid.box;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import app.config.RemoteConfig;

public class BaseApplication extends Application {

    private static Context context;

    private static HttpProxyCacheServer proxy;

    public static Context getContext() {
        return context;
    }

    /** 视频缓存代理 */
    public static synchronized HttpProxyCacheServer getProxy() {
        // synchronized, so callers on different threads get one shared proxy.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer();
        }
        return proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        RemoteConfig.loadConfig(this, null);
        RemoteConfig.fetchConfig();
    }
}
