/*
 * Base activity that makes each subclass name its page through getPageId.
 */
package com.liquid.box.base;

import android.app.Activity;

public abstract class AppBoxBaseActivity extends Activity {

    /** 页面标识 */
    public abstract String getPageId();
}
