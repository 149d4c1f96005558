// Stand-in for the video-cache proxy (no library for it is served): it caches nothing, so it answers
// each URL as given, as such a proxy does when it can't cache.
package com.danikula.videocache;

public class HttpProxyCacheServer {

    public String getProxyUrl(String url) {
        return url;
    }
}
