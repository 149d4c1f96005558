/*
 * Reports a u_activate event with an empty parameter map, and nothing more.
 */
package app.config;

import java.util.HashMap;

/** 激活：归因服务不在此处，只上报激活事件 */
public class ActivationHelper {

    public static void activate() {
        StatsReporter.reportEvent("u_activate", new HashMap<>());
    }
}
