/*
 * Holds app-wide remote configuration as mutable static fields that other code reads directly, and
 * fills them from several POST endpoints. fetchConfig and fetchBehaviorConfig parse a JSON
 * envelope and copy values only when its "code" is 1, while loadConfig takes a second source
 * through ConfigHelper and reports success or failure to a listener. The ad switch is shared
 * through the SpUtils key key_ad_status: loadConfig and fetchConfig write it and isAdEnabled reads
 * it. Responses arrive asynchronously, so fields keep their declared defaults until a callback
 * runs, and reportPrivacyPolicy picks encryption from encryptEnabled as it stands at call time.
 */
package app.config;

import android.content.Context;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.red.answer.utils.ConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/** 项目配置 远程数据 */
public class RemoteConfig {
    /**
     * Used as the log tag when fetchConfig logs the raw response.
     */
    private static final String TAG = RemoteConfig.class.getSimpleName();

    // 强制标记
    public static boolean forceFlag;

    public static String pendingValue = "";

    // 是否能获取到oaid
    public static int isGetOaid = 0;

    // 请求标记
    private static AtomicBoolean requestInFlight = new AtomicBoolean(false);

    public static String configVersion = "1.0";

    // 是否审核中
    public static boolean reviewingContent = false;

    // 是否需要广告
    public static String adRequirement = "no_need";

    // 广告是否开启
    private static boolean adEnabled = true;

    // 用户协议
    public static String userAgreementUrl = "https://h5.vendor.example/user?package_name=com.tkr.lgss";

    // 隐私协议
    public static String userPrivacyUrl = "https://h5.vendor.example/?package_name=com.tkr.lgss";

    // 账号注销说明
    public static String userCancelUrl = "http://static.vendor.example/h5/online/index.html#/is_log_out";

    // 帮助中心
    public static String helpCenterUrl = "http://static.vendor.example/h5/online/index.html#/help_center";

    // 是否禁止领取红包（0允许领取 1禁止领取）
    public static int redEnvelopeForbidden = 0;

    // 是否加密post数据
    public static boolean encryptEnabled = true;

    // 视频观看上限
    public static boolean adVideoLimit = false;

    // 流量广告标记
    public static String streamAdFlag = "d";

    // 沉浸式广告展示次数
    public static int streamCount = 0;

    // 点击广告强提示开关
    public static int gdtDialog = 0;

    // 是否允许Root
    public static boolean rootAllowed = true;

    /** 行为配置信息 */
    // 推荐开关
    public static int recoSwitch = 1;

    public static int retryLimit = 5;

    public static int sessionCount = 0;

    public static int pendingCount = 0;

    public static int maxRewardCount = 10;

    /**
     * Keeps "s0" until fetchConfig reads flag_data.huoshan_flag, and smallCircleFlag likewise from
     * small_circle_flag; a missing key leaves the field empty, because optString has no fallback
     * there.
     */
    public static String huoshanFlag = "s0";

    public static String secondaryFlag = "s0";

    public static String smallCircleFlag = "s0";

    public static int extraCount = 0;

    public static int cacheDuration = 120;

    // 答题配置
    public static JSONArray answerConfig;

    public static double maxRewardKey = 1.0;

    public static int reliveTime = 10;

    public static int videoRewardTime = 10;

    /**
     * Shared across threads by addListener and removeListener, which both lock on this list
     * object.
     */
    private static final List<ChangeListener> listeners = new ArrayList<>();

    // 回调接口
    public interface BehaviorCallback {

    }

    /** 请求项目配置信息 */
    public static void fetchConfig() {
        Logger.log("MiitHelper", "start request config");

        HashMap<String, String> params = new HashMap<>();
        params.put("request_config", System.currentTimeMillis() + "");
        params.put("is_get_oaid", isGetOaid + "");
        // The stored counter starts at 1 when absent and is written back incremented before the
        // request goes out, so it counts attempts rather than successes: the first call reports
        // get_count 1 and leaves 2 stored.
        int getCount = SpUtils.getInt("file_answer_data", "key_request_config", 1);
        params.put("get_count", String.valueOf(getCount));
        StatsReporter.reportEvent("u_request_config", params);
        SpUtils.putInt("file_answer_data", "key_request_config", getCount + 1);

        // 调用api
        RetrofitHttpManager.post("http://api.vendor.example/config").execute(new ApiCallback<String>() {
            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    Logger.log(TAG, "requestConfig=" + response);

                    // A parse error, or a missing data, config_data or flag_data object, throws
                    // inside this try and is swallowed by the empty catch; fields assigned before
                    // the failure keep their new values.
                    JSONObject obj = new JSONObject(response);
                    int code = obj.optInt("code");
                    JSONObject data = obj.optJSONObject("data");// 获取data
                    // Only code 1 changes state; any other code, or a missing code that optInt
                    // reads as 0, leaves every field as it was.
                    if (code == 1) {// 成功
                        // 获取数据和标志
                        JSONObject configData = data.optJSONObject("config_data");

                        // 配置属性
                        userAgreementUrl = configData.optString("user_agreement");// 用户协议
                        // optString without a fallback yields an empty string for a missing key,
                        // so a response that omits a URL replaces the declared default with "".
                        userPrivacyUrl = configData.optString("user_privacy_url");// 隐私协议
                        userCancelUrl = configData.optString("user_cancel_url");// 用户注销说明
                        helpCenterUrl = configData.optString("help_center_url");// 帮助中心
                        adVideoLimit = configData.optBoolean("ad_video_limit");// 视频观看限制
                        // Unlike the URL fields, stream_ad_flag and gdt_dialog fall back to the
                        // same values as their declared defaults, "d" and 0.
                        streamAdFlag = configData.optString("stream_ad_flag", "d");// 流量广告
                        streamCount = configData.optInt("stream_count");// 沉浸式广告展示次数
                        gdtDialog = configData.optInt("gdt_dialog", 0);// 点击广告强提示开关
                        answerConfig = configData.optJSONArray("answer_conf");// 答题配置
                        // Replaces the brand-based value computed at class load with the server's
                        // video_source_change flag, which is false when absent.
                        isHuawei = data.optBoolean("video_source_change", false);// 是否需要替换视频来源

                        // 获取审核的标记
                        reviewingContent = data.optBoolean("reviewing_content");// 是否审核中
                        // optBoolean defaults to false, so a missing is_encrypt turns off
                        // encryption in reportPrivacyPolicy, and a missing shuangkai_root sets
                        // rootAllowed to false.
                        encryptEnabled = data.optBoolean("is_encrypt");// 是否加密post数据
                        rootAllowed = data.optBoolean("shuangkai_root");// 是否允许Root

                        // 记录广告状态
                        SpUtils.putBoolean("file_user_data", "key_ad_status", adEnabled);

                        // 获取标志数据并存储
                        JSONObject flagData = data.optJSONObject("flag_data");
                        // flag_data is read from data, not config_data; if it is absent this line
                        // throws, so the URLs and flags above are already updated but the
                        // activation below is skipped.
                        huoshanFlag = flagData.optString("huoshan_flag");
                        smallCircleFlag = flagData.optString("small_circle_flag");

                        // 激活
                        if (configData.optBoolean("activate")) {
                            // Runs only after every field above is stored, and only when
                            // config_data carries activate true.
                            ActivationHelper.activate();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /** 请求行为配置信息 */
    public static void fetchBehaviorConfig(BehaviorCallback callback) {
        // 请求
        RetrofitHttpManager.post("http://api.vendor.example/behaviors/config").execute(new ApiCallback<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String response) {
                Logger.log("dev", "/behaviors/config " + response);
                try {
                    // 解析data
                    JSONObject obj = new JSONObject(response);
                    int code = obj.optInt("code");
                    JSONObject data = obj.optJSONObject("data");
                    // With code 1 but no data object, the next line throws and is caught, so
                    // nothing changes.
                    if (code == 1) {
                        // 存储
                        recoSwitch = data.optInt("reco_switch", 1);
                        // The game object is optional; without it maxRewardKey, reliveTime,
                        // videoRewardTime and cashRoundPattern keep their earlier values.
                        JSONObject gameObject = data.optJSONObject("game");
                        if (gameObject != null) {
                            // These reads have no fallback: a missing max_reward_key gives NaN and
                            // a missing int gives 0, replacing the defaults 1.0 and 10.
                            maxRewardKey = gameObject.optDouble("max_reward_key");
                            reliveTime = gameObject.optInt("relive_time");
                            videoRewardTime = gameObject.optInt("video_reward_time");
                            cashRoundPattern = gameObject.optString("cash_round_pattern");
                        }

                        // 获取标志数据
                        JSONObject flagData = data.optJSONObject("flag_data");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    // 请求协议强制标记
    public static void checkAgreementForce() {
        // Sends the request with no parameters; neither callback changes any field.
        RetrofitHttpManager.post("http://api.vendor.example/agreement_force").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(String response) {
            }
        });
    }

    // 上报隐私政策地址
    public static String lastPrivacyUrl = "";
    /**
     * Both privacy URL fields must be non-null, since reportPrivacyPolicy calls equals on them; an
     * empty string means there is nothing to report.
     */
    public static String pendingPrivacyUrl = "";

    /**
     * Each non-empty URL goes out in its own request, pending first, as business_data holding JSON
     * of the form {"url": ...}; with both set two requests are sent, with neither none.
     */
    public static void reportPrivacyPolicy() {
        if (!pendingPrivacyUrl.equals("")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", pendingPrivacyUrl);

            String data;
            // Reads encryptEnabled at call time: before fetchConfig succeeds the default true
            // applies, and after a response without is_encrypt plain JSON is sent.
            if (RemoteConfig.encryptEnabled) {
                data = AesUtils.encrypt(new Gson().toJson(map));
            } else {
                data = new Gson().toJson(map);
            }

            PostRequest request = RetrofitHttpManager.post("http://api.vendor.example/report_privacy_policy").params("business_data", data);
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {

                }

                @Override
                public void onSuccess(String response) {
                }
            });
        }

        // Checked independently of the block above, so the same URL held in both fields is
        // reported twice.
        if (!lastPrivacyUrl.equals("")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", lastPrivacyUrl);

            String data;
            if (RemoteConfig.encryptEnabled) {
                data = AesUtils.encrypt(new Gson().toJson(map));
            } else {
                data = new Gson().toJson(map);
            }

            PostRequest request = RetrofitHttpManager.post("http://api.vendor.example/report_privacy_policy").params("business_data", data);
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {

                }

                @Override
                public void onSuccess(String response) {
                }
            });
        }
    }

    // 请求pass_rup
    public static void requestPassRup() {
        RetrofitHttpManager.post("http://api.vendor.example/pass_rup").execute(new ApiCallback<String>() {
            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // 解析数据
                    JSONObject obj = new JSONObject(response);
                    int code = obj.optInt("code");
                    JSONObject data = obj.optJSONObject("data");// 获取data
                } catch (Exception e) {
                }
            }
        });
    }

    // 是否是华为
    public static boolean isHuawei = DeviceUtils.getBrand(BaseApplication.getContext()).equals("huawei");

    /**
     * Locking on the list keeps concurrent add and remove calls from interleaving; duplicates are
     * kept, and each removeListener call drops only the first matching entry.
     */
    public static void addListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Reads the persisted switch rather than adEnabled, defaulting to true when nothing has been
     * stored, so the value survives restarts and reflects the last write by loadConfig or
     * fetchConfig.
     */
    public static boolean isAdEnabled() {
        return SpUtils.getBoolean("file_user_data", "key_ad_status", true);
    }

    /**
     * Replaced by fetchBehaviorConfig from game.cash_round_pattern, and becomes empty when that
     * key is missing.
     */
    public static String cashRoundPattern = "0.00";

    /** 加载项目配置数据 */
    public static void loadConfig(Context context, OnConfigResultListener listener) {
        // The listener may be null; when given, it receives false after the error event is
        // reported, or true after all fields are stored.
        ConfigHelper.loadConfig(context, new ConfigHelper.ConfigCallback() {
            @Override
            public void onError(Exception e) {
                // 获取项目配置信息错误
                HashMap<String, String> params = new HashMap<>();
                // getMessage may return null; HashMap accepts a null value, so the map is still
                // built and passed on.
                params.put("error", e.getMessage());
                StatsReporter.reportEvent("u_get_confme_error", params);
                if (listener != null) {
                    listener.onResult(false);
                }
            }

            @Override
            public void onSuccess(ConfigHelper.ConfigEntity entity) {
                // 获取项目配置信息成功
                // 是否禁止领取红包
                if (entity.forbid_red_envelope) {
                    // Maps the boolean onto the 0/1 form documented on redEnvelopeForbidden, so
                    // forbid_red_envelope true gives 1.
                    RemoteConfig.redEnvelopeForbidden = 1;
                } else {
                    RemoteConfig.redEnvelopeForbidden = 0;
                }

                RemoteConfig.forceFlag = entity.force_flag;

                // 业务方控制的广告开关
                RemoteConfig.adEnabled = !entity.forbid_screen;
                // forbid_screen is inverted, so forbid_screen true stores false; this persisted
                // value is what isAdEnabled reads, and fetchConfig later rewrites the same key
                // from this in-memory field.
                SpUtils.putBoolean("file_user_data", "key_ad_status", RemoteConfig.adEnabled);

                // 监听器
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }

    /** 配置加载结果监听器 */
    public interface OnConfigResultListener {

        void onResult(boolean success);

    }

    public static boolean configLoaded = false;

    public static boolean configFetched = false;

}
