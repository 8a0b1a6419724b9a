/*
 * Each public method picks an API path and its form fields and hands them to request, which does
 * the work on a new background thread. post turns the name/value pairs into a UTF-8 form body,
 * sends it as a POST, and parses a 200 response as one JSON object. A failed connection, a
 * timeout, a non-200 status or a body that isn't a JSON object all leave the result null. That
 * failure is logged under the API name.
 */
package com.zalravan.hssb.student.sbpremium.network;

import android.content.Context;
import android.os.Handler;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * JSON requests to the server's API (ServiceCommon.API_URL). Each runs on its own thread and posts
 * to the caller's Handler what=200, arg1=requestId, obj=the JSONObject, or what=201, arg1=requestId.
 */
public class HttpJSONRequest {

    private static final String TAG = "HttpJSONRequest";
    public static final int RESULT_OK = 200;
    public static final int RESULT_FAIL = 201;

    private final Context mContext;

    public HttpJSONRequest(Context context) {
        mContext = context;
    }

    /** out1[0]: app_version, app_url, server_date. */
    public void requestAppVersion(Handler handler, int requestId) {
        request(handler, requestId, "app_version");
    }

    /** out2: 1 ok, -6 no device registered, 0 wrong password, -1 unknown id, -9 membership ended. */
    public void requestLogin(Handler handler, String id, String password, int requestId) {
        request(handler, requestId, "login", "id", id, "pw", password);
    }

    /** params: type, customer_no, udid, serial, os_version, model_name, phone, no_phone. out2 0 = registered. */
    public void requestRegi(Handler handler, String[] params, int requestId) {
        // named pairs the params with the field names by position. For example, three params fill
        // type, customer_no and udid, and the other five fields go out as empty strings.
        request(handler, requestId, "regi", named(params, "type", "customer_no", "udid", "serial",
                "os_version", "model_name", "phone", "no_phone"));
    }

    /** Releases the customer's device. */
    public void requestDeRegi(Handler handler, int customerNo, int requestId) {
        request(handler, requestId, "deregi", "customer_no", String.valueOf(customerNo));
    }

    /** out1[]: app_name, app_package_name, app_url. */
    public void requestAppList(Handler handler, int customerNo, int requestId) {
        request(handler, requestId, "app_list", "customer_no", String.valueOf(customerNo));
    }

    /** out1[]: series_no, product_no, product_name. */
    public void requestYoonivercityList(Handler handler, int requestId) {
        request(handler, requestId, "product_list");
    }

    /** {"result":{"code":200}} when stored. */
    public void requestCurrentDeviceInfo(Handler handler, String serial, String customerNo, String osVersion,
                                         String modelName, String isFirstUse, int requestId) {
        request(handler, requestId, "device_info", "serial", serial, "customer_no", customerNo,
                "os_version", osVersion, "model_name", modelName, "is_first_use", isFirstUse);
    }

    /** out1: the server's time "yyyy-MM-dd HH:mm:ss". */
    public void requestServerTimeSync(Handler handler, int requestId) {
        request(handler, requestId, "server_time");
    }

    /** Login of the content-test mode; out2 as for requestLogin. */
    public void requestContentsLogin(Handler handler, String id, String password, String date, int requestId) {
        request(handler, requestId, "contents_login", "id", id, "pw", password, "date", date);
    }

    /** Records an update of the app; nobody waits for the answer. */
    public void requestUpgradeHistory(String[] params) {
        // With a null handler, request posts no message, so the requestId of 0 is never read.
        request(null, 0, "upgrade_history", named(params, "app_code", "os", "os_version", "model_name", "etc",
                "kernel", "ip", "customer_no", "mac", "current_version", "install_version"));
    }

    /**
     * Builds name, value, name, value… with two slots per name. For example, names ("a","b") and
     * values {"x"} give {"a","x","b",""}. A missing or null value becomes "", and values beyond
     * the names are dropped.
     */
    private static String[] named(String[] values, String... names) {
        String[] pairs = new String[names.length * 2];
        for (int i = 0; i < names.length; i++) {
            pairs[i * 2] = names[i];
            pairs[i * 2 + 1] = i < values.length && values[i] != null ? values[i] : "";
        }
        return pairs;
    }

    private void request(final Handler handler, final int requestId, final String api, final String... pairs) {
        // The API name is appended to API_URL as it stands, with nothing put between them.
        final String url = ServiceCommon.API_URL + api;
        new Thread(() -> {
            JSONObject result = null;
            try {
                result = post(url, pairs);
            } catch (IOException | JSONException | RuntimeException e) {
                Log.e(TAG, api + " failed: " + e);
            }
            // A null handler means nobody waits for the answer, so nothing is posted.
            if (handler != null) {
                if (result != null) {
                    handler.sendMessage(handler.obtainMessage(RESULT_OK, requestId, 0, result));
                } else {
                    handler.sendMessage(handler.obtainMessage(RESULT_FAIL, requestId, 0));
                }
            }
        }, "HttpJSONRequest-" + api).start();
    }

    private static JSONObject post(String url, String[] pairs) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        // The loop runs only while a whole pair remains. For example, with five entries it reads
        // pairs 0–1 and 2–3, and entry 4 is dropped.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (form.length() > 0) form.append('&');
            // Names and values are both form-encoded as UTF-8, and a null value is sent as empty.
            form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting may take 10 s and each read 15 s. Past that, a SocketTimeoutException (an
            // IOException) makes the call RESULT_FAIL.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // setDoOutput must come before getOutputStream, or the connection will not accept a
            // request body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // The body is written and closed before getResponseCode, which is the call that sends
            // the request and waits for the reply.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only exactly 200 counts as success, so other 2xx codes also throw and end in
            // RESULT_FAIL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                in.transferTo(body);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // disconnect runs in finally, so the connection is dropped on every path, including
            // the thrown HTTP error.
            conn.disconnect();
        }
    }
}
