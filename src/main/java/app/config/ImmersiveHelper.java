/*
 * Sets up a see-through status bar for one activity in builder style: with() wraps the activity,
 * setLightMode() records whether the icons should be dark, and apply() writes everything to the
 * window. Nothing changes on screen until apply() is called, so setLightMode must come before it.
 */
package app.config;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** 沉浸式状态栏：透明状态栏，浅色模式下深色图标 */
public class ImmersiveHelper {

    private final Activity activity;
    private boolean lightMode;

    private ImmersiveHelper(Activity activity) {
        this.activity = activity;
    }

    public static ImmersiveHelper with(Activity activity) {
        return new ImmersiveHelper(activity);
    }

    public ImmersiveHelper setLightMode(boolean lightMode) {
        this.lightMode = lightMode;
        return this;
    }

    public void apply() {
        Window window = activity.getWindow();
        // The window only paints the status bar colour while this flag is set, so
        // setStatusBarColor needs it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Lets content lay out under the status bar with stable insets; in light mode the extra
        // flag turns the icons dark.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
