/*
 * Writes each event to the log at info level under the StatsReporter tag as the event name, a
 * space and the map's text; reportEvent forwards to report.
 */
package app.config;

import java.util.Map;

/** 统计上报：统计服务不在此处，事件和参数写入日志 */
public class StatsReporter {

    private static final String TAG = "StatsReporter";

    public static void report(String event, Map<String, String> params) {
        Logger.info(TAG, event + " " + params);
    }

    public static void reportEvent(String event, Map<String, String> params) {
        report(event, params);
    }
}
