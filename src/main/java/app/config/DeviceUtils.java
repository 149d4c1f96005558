/*
 * Returns the device brand, lower-cased under Locale.ROOT so the user's language cannot change the
 * result.
 */
package app.config;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class DeviceUtils {

    public static String getBrand(Context context) {
        return Build.BRAND.toLowerCase(Locale.ROOT);
    }
}
