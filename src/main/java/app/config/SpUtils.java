/*
 * Reads and writes ints and booleans in a private SharedPreferences file named on each call,
 * fetched each time through the application context. Writes use apply(), so they return before
 * reaching disk, while later reads in the same process already see the new value.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.liquid.box.BaseApplication;

/** SharedPreferences读写，file为文件名 */
public class SpUtils {

    private static SharedPreferences get(String file) {
        // BaseApplication.onCreate must have run first, since that is where the context is stored.
        return BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key, int defValue) {
        return get(file).getInt(key, defValue);
    }

    public static void putInt(String file, String key, int value) {
        get(file).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return get(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        get(file).edit().putBoolean(key, value).apply();
    }
}
