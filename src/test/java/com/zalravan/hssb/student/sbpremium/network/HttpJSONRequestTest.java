/*
 * Runs each HttpJSONRequest call against a StubServer seeded from stubs/server/seed, after the
 * app's stored server URL has been pointed at that server. Every request goes through call, which
 * hands a main-looper Handler to the request and then sleeps and idles the Robolectric main looper
 * until a message arrives. ok also requires what 200 and returns the JSONObject carried in obj.
 * The tests read the out1 and out2 fields of each answer, follow a device binding through login,
 * register and release, and expect what 201 once the server is stopped.
 */
package com.zalravan.hssb.student.sbpremium.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.EncryptUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.function.Consumer;

import stubserver.StubServer;

/** Each request of HttpJSONRequest against the server stand-in, seeded as for the start. */
@RunWith(RobolectricTestRunner.class)
public class HttpJSONRequestTest {

    /**
     * A fresh folder per test holds the server's data, so no test sees files another test wrote.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Context context;
    private HttpJSONRequest http;
    /**
     * The requests take the SHA-256 hash rather than the plain password, as the wrong-password
     * test also shows by hashing "12345".
     */
    private final String pw = EncryptUtil.getSHA256("1234");

    @Before
    public void setUp() throws Exception {
        // The server is started on port 0 and its address is read back through getBaseUrl, so the
        // tests never depend on a fixed port.
        server = new StubServer(tmp.newFolder("server")).seed(new File("stubs/server/seed")).start(0);
        context = RuntimeEnvironment.getApplication();
        // commit writes the URL before ServiceCommon.setServerUrl(context) runs, and both steps
        // come before the HttpJSONRequest is built.
        Preferences.getPref(context).edit().putString(ServiceCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
        ServiceCommon.setServerUrl(context);
        http = new HttpJSONRequest(context);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so it is stopped here even when the test failed.
        server.stop();
    }

    /** Runs the request and returns the message it posts on the main looper. */
    private Message call(int requestId, Consumer<Handler> request) throws InterruptedException {
        // A one-element array lets the anonymous Handler hand the message back, because captured
        // locals must be effectively final.
        final Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles msg after handleMessage returns, so a copy is kept instead.
                got[0] = Message.obtain(msg);
            }
        };
        request.accept(handler);
        // Polls at most 1000 times 10 ms, about 10 s; the sleep gives the request time to finish,
        // and idle delivers whatever it posted to the paused main looper.
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", got[0]);
        // arg1 echoes the request id the caller passed, so a reply meant for another request fails
        // here.
        assertEquals(requestId, got[0].arg1);
        return got[0];
    }

    private JSONObject ok(int requestId, Consumer<Handler> request) throws InterruptedException {
        Message msg = call(requestId, request);
        // Only what 200 carries a JSON body; serverDownGives201 shows that a stopped server
        // answers 201 instead.
        assertEquals(200, msg.what);
        return (JSONObject) msg.obj;
    }

    private JSONObject login(String id, String pw) throws InterruptedException {
        // The same id, 100, is the expected arg1 and the id handed to requestLogin.
        return ok(100, h -> http.requestLogin(h, id, pw, 100));
    }

    private JSONObject regi(String udid) throws InterruptedException {
        // Positional fields for requestRegi: customer 1001, which is student01 in the seed, and
        // the device id third.
        String[] params = {"U", "1001", udid, "", "15", "robolectric", "", "1"};
        return ok(101, h -> http.requestRegi(h, params, 101));
    }

    @Test
    public void loginRegisterReleaseCycleBindsTheAccountToOneDevice() throws Exception {
        JSONObject first = login("student01", pw);
        // Before any registration, login answers out2 -6 with a customer row whose udid is empty.
        assertEquals(-6, first.getInt("out2"));
        JSONObject row = first.getJSONArray("out1").getJSONObject(0);
        assertEquals(1001, row.getInt("customer_no"));
        assertEquals("김민준", row.getString("customer_name"));
        assertEquals("", row.getString("udid"));
        assertEquals("0", row.getString("is_hybrid_sb"));

        // After the app's own device id is registered, login answers out2 1 and echoes both that
        // udid and the device type sent by regi.
        String udid = CommonUtil.getDeviceId(context);
        assertEquals(0, regi(udid).getInt("out2"));
        JSONObject bound = login("student01", pw);
        assertEquals(1, bound.getInt("out2"));
        assertEquals(udid, bound.getJSONArray("out1").getJSONObject(0).getString("udid"));
        assertEquals("robolectric", bound.getJSONArray("out1").getJSONObject(0).getString("device_type"));

        // While the account is bound, a second device gets out2 -5, and out1 holds a non-empty
        // string instead of an array.
        JSONObject elsewhere = regi("another-device");
        assertEquals(-5, elsewhere.getInt("out2"));
        assertTrue(elsewhere.getString("out1").length() > 0);

        // Once the binding is released, login is back to -6, the other device can register, and
        // requestContentsLogin then answers 1.
        ok(102, h -> http.requestDeRegi(h, 1001, 102));
        assertEquals(-6, login("student01", pw).getInt("out2"));
        assertEquals(0, regi("another-device").getInt("out2"));
        assertEquals(1, ok(100, h -> http.requestContentsLogin(h, "student01", pw, "2010-06-10", 100)).getInt("out2"));
    }

    @Test
    public void loginRefusesWrongPasswordUnknownIdAndEndedMembership() throws Exception {
        // A wrong password still returns the customer row in out1, but with out2 0.
        JSONObject wrong = login("student01", EncryptUtil.getSHA256("12345"));
        assertEquals(0, wrong.getInt("out2"));
        assertEquals(1001, wrong.getJSONArray("out1").getJSONObject(0).getInt("customer_no"));
        assertEquals(-1, login("nobody", pw).getInt("out2"));
        // student09 with its own password's hash is answered with -9.
        assertEquals(-9, login("student09", EncryptUtil.getSHA256("5678")).getInt("out2"));
        assertEquals(0, ok(100, h -> http.requestContentsLogin(h, "student02", "", "2010-06-10", 100)).getInt("out2"));
    }

    @Test
    public void versionListsDeviceInfoAndServerTime() throws Exception {
        // The version request uses id 0.
        JSONObject version = ok(0, h -> http.requestAppVersion(h, 0)).getJSONArray("out1").getJSONObject(0);
        // The versions are compared as getVersionValue numbers, not as strings.
        assertEquals(CommonUtil.getVersionValue(CommonUtil.getAppVersion(context)),
                CommonUtil.getVersionValue(version.getString("app_version")));
        assertEquals(server.getBaseUrl() + "update/sbpremium.apk", version.getString("app_url"));
        assertNearNow(version.getString("server_date"));

        JSONObject apps = ok(103, h -> http.requestAppList(h, 1001, 103));
        assertEquals(0, apps.getInt("out2"));
        assertEquals("com.zalravan.yplanet", apps.getJSONArray("out1").getJSONObject(0).getString("app_package_name"));
        // An unknown customer number, 4242, gets out2 -1.
        assertEquals(-1, ok(103, h -> http.requestAppList(h, 4242, 103)).getInt("out2"));

        JSONObject products = ok(105, h -> http.requestYoonivercityList(h, 105));
        assertEquals(101, products.getJSONArray("out1").getJSONObject(0).getInt("product_no"));

        JSONObject info = ok(104, h -> http.requestCurrentDeviceInfo(h, "SER1", "1001", "15", "robolectric", "1", 104));
        // This answer reports its status in result.code inside the body, apart from the message's
        // what.
        assertEquals(200, info.getJSONObject("result").getInt("code"));

        assertNearNow(ok(1001, h -> http.requestServerTimeSync(h, 1001)).getString("out1"));

        // requestUpgradeHistory takes no handler, so the test polls up to 500 times 10 ms for
        // upgrade_history.txt in the server's data directory. It then looks for the last array
        // value, "1.0.1", recorded as install_version.
        http.requestUpgradeHistory(new String[] {"UNI_SB_PRE", "ANDROID", "15", "ROBOLECTRIC", "", "k", "0.0.0.0", "0", "", "1.0.0", "1.0.1"});
        File history = new File(server.getDataDir(), "upgrade_history.txt");
        for (int i = 0; i < 500 && !history.exists(); i++) Thread.sleep(10);
        assertTrue(new String(Files.readAllBytes(history.toPath()), "UTF-8").contains("install_version=1.0.1"));
    }

    private static void assertNearNow(String serverTime) throws Exception {
        // The time is parsed in the JVM's default zone; a server time 3 s behind the clock passes,
        // while one 6 s off fails the 5000 ms bound.
        long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(serverTime).getTime();
        assertTrue(serverTime, Math.abs(System.currentTimeMillis() - t) < 5000);
    }

    @Test
    public void serverDownGives201() throws Exception {
        // The server is stopped before the call, so the request finds no listener.
        server.stop();
        assertEquals(201, call(100, h -> http.requestLogin(h, "student01", pw, 100)).what);
    }
}
