/*
 * Warms the start of a video by reading up to 512 KiB of it on one shared background thread.
 * preload() only queues the work and returns at once; the bytes read are discarded, so the request
 * itself is the whole effect. Queued URLs run one after another, and a failure is only logged at
 * debug level.
 */
package app.config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 视频预加载：在后台线程取视频的开头部分 */
public class VideoPreloader {

    private static final String TAG = "VideoPreloader";
    /**
     * 512 * 1024 = 524288 bytes, so the Range header asks for bytes 0 through 524287.
     */
    private static final int PRELOAD_BYTES = 512 * 1024;
    private static final VideoPreloader INSTANCE = new VideoPreloader();

    /**
     * One worker thread, so preloads run one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static VideoPreloader getInstance() {
        return INSTANCE;
    }

    public void preload(String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Range ends are inclusive, hence PRELOAD_BYTES - 1.
                    connection.setRequestProperty("Range", "bytes=0-" + (PRELOAD_BYTES - 1));
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        int total = 0;
                        int read;
                        // Stops when the total reaches PRELOAD_BYTES or the stream ends; since a
                        // read can return up to 8192 bytes, the total can pass the limit by at
                        // most 8191.
                        while (total < PRELOAD_BYTES && (read = in.read(buffer)) != -1) {
                            total += read;
                        }
                    } finally {
                        // Runs whether or not reading throws, so the connection is always let go.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure, from a malformed URL to a network error, ends only this
                    // preload.
                    Logger.debug(TAG, "preload " + url + " failed: " + e);
                }
            }
        });
    }
}
