/*
 * Tests the remote configuration as the application starts it, against BackendServer, which
 * records each request as host, path and form and replies with bodies a test puts in answers by
 * path. Each test runs after the start-up requests have settled and the request log has been
 * cleared, and replies put in answers are cleared afterwards. Checks read three outputs:
 * RemoteConfig's static fields, the StatsReporter log lines captured by ShadowLog, and the forms
 * posted to each path.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appbox.baseutils.AesUtils;
import com.liquid.box.BaseApplication;
import com.tkr.lgss.Start;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The remote configuration, as BaseApplication starts it, against the backend stand-in's data files. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started before any test, because Robolectric creates the application for each test and
        // its onCreate already sends requests.
        BackendServer.start();
    }

    @Before
    public void startUp() {
        // Lets the requests from the application's onCreate finish, so the config is applied, then
        // clears the log so only the test's own requests are counted.
        Start.settle();
        BackendServer.requests.clear();
    }

    @After
    public void clearAnswers() {
        // Keeps one test's replies from carrying into the next.
        BackendServer.answers.clear();
    }

    /**
     * True if a StatsReporter line starts with event; since lines are the event, a space and the
     * map, the prefix may include the start of the parameters.
     */
    private static boolean reported(String event) {
        return ShadowLog.getLogsForTag("StatsReporter").stream().anyMatch(log -> log.msg.startsWith(event));
    }

    /**
     * Keeps the form part of requests to this host and path; e.g. "api.vendor.example /config a=1"
     * under path /config gives "a=1".
     */
    private static List<String> posted(String path) {
        List<String> forms = new ArrayList<>();
        for (String request : BackendServer.requests) {
            if (request.startsWith("api.vendor.example " + path + " ")) {
                forms.add(request.substring(("api.vendor.example " + path + " ").length()));
            }
        }
        return forms;
    }

    @Test
    public void theStartFetchesTheConfigCountsTheRequestAndActivates() {
        // The first start reports get_count=1, and the stored counter must then read 2.
        assertTrue(ShadowLog.getLogsForTag("StatsReporter").stream()
                .anyMatch(log -> log.msg.startsWith("u_request_config") && log.msg.contains("get_count=1")));
        // The default of 1 differs from the expected 2, so this fails if nothing was stored.
        assertEquals(2, SpUtils.getInt("file_answer_data", "key_request_config", 1));
        // These four page URLs come from the start-up config reply.
        assertEquals("http://h5.vendor.example/agreement", RemoteConfig.userAgreementUrl);
        assertEquals("http://h5.vendor.example/privacy", RemoteConfig.userPrivacyUrl);
        assertEquals("http://h5.vendor.example/cancel", RemoteConfig.userCancelUrl);
        assertEquals("http://h5.vendor.example/help", RemoteConfig.helpCenterUrl);
        assertTrue(RemoteConfig.adVideoLimit);
        assertEquals("b", RemoteConfig.streamAdFlag);
        assertEquals(3, RemoteConfig.streamCount);
        assertEquals(1, RemoteConfig.gdtDialog);
        assertEquals(1, RemoteConfig.answerConfig.length());
        assertTrue(RemoteConfig.isHuawei);
        assertTrue(RemoteConfig.reviewingContent);
        assertFalse(RemoteConfig.encryptEnabled);
        assertFalse(RemoteConfig.rootAllowed);
        assertEquals("s1", RemoteConfig.huoshanFlag);
        assertEquals("s2", RemoteConfig.smallCircleFlag);
        // The next test shows that a code other than 1 blocks this even with activate set, so
        // activation follows an accepted config.
        assertTrue(reported("u_activate"));
    }

    @Test
    public void aConfigAnswerWithAnotherCodeChangesNothing() {
        // Code 0 with data that would change user_agreement and trigger activation; the whole
        // reply must be ignored.
        BackendServer.answers.put("/config", "{\"code\": 0, \"data\": {\"config_data\": {\"user_agreement\": \"x\", \"activate\": true}}}");
        // Marker value: applying the reply would replace it with x.
        RemoteConfig.userAgreementUrl = "kept";
        // Clears the start-up lines, so the u_activate from onCreate cannot satisfy the check
        // below.
        ShadowLog.clear();
        RemoteConfig.fetchConfig();
        Start.settle();
        // Exactly one post to /config, so the rejected answer led to no further request while
        // settling.
        assertEquals(1, posted("/config").size());
        assertEquals("kept", RemoteConfig.userAgreementUrl);
        assertFalse(reported("u_activate"));
    }

    @Test
    public void behaviorConfigSetsTheGameSettings() {
        // No callback; the default behaviour-config reply sets the values checked below.
        RemoteConfig.fetchBehaviorConfig(null);
        Start.settle();
        assertEquals(0, RemoteConfig.recoSwitch);
        // A delta of 0 requires exactly 2.5.
        assertEquals(2.5, RemoteConfig.maxRewardKey, 0);
        assertEquals(20, RemoteConfig.reliveTime);
        assertEquals(30, RemoteConfig.videoRewardTime);
        assertEquals("0.0", RemoteConfig.cashRoundPattern);
    }

    @Test
    public void loadConfigSetsTheFlagsStoresTheAdSwitchAndTellsTheListener() {
        // Values from the start-up confme reply.
        assertEquals(1, RemoteConfig.redEnvelopeForbidden);
        assertTrue(RemoteConfig.forceFlag);
        assertTrue(RemoteConfig.isAdEnabled());
        // With file_user_data wiped, isAdEnabled stays true, so a missing stored switch counts as
        // ads enabled.
        BaseApplication.getContext().getSharedPreferences("file_user_data", 0).edit().clear().commit();
        assertTrue(RemoteConfig.isAdEnabled());

        // Both flags false should clear redEnvelopeForbidden and forceFlag, and forbid_screen true
        // should turn ads off.
        BackendServer.answers.put("/confme", "{\"code\": 1, \"data\": {\"forbid_red_envelope\": false, \"force_flag\": false, \"forbid_screen\": true}}");
        // An array, so the lambda can record the result.
        boolean[] told = {false};
        RemoteConfig.loadConfig(BaseApplication.getContext(), success -> told[0] = success);
        Start.settle();
        assertTrue(told[0]);
        assertEquals(0, RemoteConfig.redEnvelopeForbidden);
        assertFalse(RemoteConfig.forceFlag);
        assertFalse(RemoteConfig.isAdEnabled());
    }

    @Test
    public void aFailedLoadIsReportedAndTellsTheListener() {
        // A reply with code 0 and no data: ConfigHelper fails with the message confme code 0,
        // which must appear as the error parameter.
        BackendServer.answers.put("/confme", "{\"code\": 0}");
        // A null Boolean tells a listener that was never called apart from one told false.
        Boolean[] told = {null};
        RemoteConfig.loadConfig(BaseApplication.getContext(), success -> told[0] = success);
        Start.settle();
        assertEquals(Boolean.FALSE, told[0]);
        // The exact line: event name, a space and the map's text.
        assertTrue(ShadowLog.getLogsForTag("StatsReporter").stream()
                .anyMatch(log -> log.msg.equals("u_get_confme_error {error=confme code 0}")));

        // The message from JSONObject for text that is not JSON is not fixed, so only the prefix
        // is checked below.
        BackendServer.answers.put("/confme", "not json");
        ShadowLog.clear();
        // A null listener must be accepted when loading fails too.
        RemoteConfig.loadConfig(BaseApplication.getContext(), null);
        Start.settle();
        assertTrue(reported("u_get_confme_error {error="));
    }

    @Test
    public void privacyUrlsArePostedEncryptedOrPlain() {
        // With the values start-up left, this call must post nothing, since only the four posts
        // below may appear.
        RemoteConfig.reportPrivacyPolicy();
        RemoteConfig.pendingPrivacyUrl = "http://h5.vendor.example/new";
        RemoteConfig.lastPrivacyUrl = "http://h5.vendor.example/old";
        // Encrypted form: business_data carries the AES text of the JSON.
        RemoteConfig.encryptEnabled = true;
        RemoteConfig.reportPrivacyPolicy();
        Start.settle();
        RemoteConfig.encryptEnabled = false;
        // Plain form: business_data carries the JSON as is.
        RemoteConfig.reportPrivacyPolicy();
        Start.settle();
        // Reset so later tests start with empty URLs.
        RemoteConfig.pendingPrivacyUrl = "";
        RemoteConfig.lastPrivacyUrl = "";
        // Each call posts its two URLs at once, so they may arrive in either order.
        List<String> forms = posted("/report_privacy_policy");
        // Two calls times two URLs gives four; comparing as a set ignores the order of arrival.
        assertEquals(4, forms.size());
        assertEquals(Set.of(
                "business_data=" + AesUtils.encrypt("{\"url\":\"http://h5.vendor.example/new\"}"),
                "business_data=" + AesUtils.encrypt("{\"url\":\"http://h5.vendor.example/old\"}"),
                "business_data={\"url\":\"http://h5.vendor.example/new\"}",
                "business_data={\"url\":\"http://h5.vendor.example/old\"}"), new HashSet<>(forms));
    }

    @Test
    public void agreementForceAndPassRupArePosted() {
        RemoteConfig.checkAgreementForce();
        RemoteConfig.requestPassRup();
        Start.settle();
        // Each endpoint is posted exactly once.
        assertEquals(1, posted("/agreement_force").size());
        assertEquals(1, posted("/pass_rup").size());
    }
}
