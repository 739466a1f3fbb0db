package com.jalvenex.android;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jalvenex.android.utils.Common;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: waiting on the main looper, and fixtures made straight on the stand-in server. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Each test has a new application, but LocalBroadcastManager keeps the last test's screens as receivers in a static. */
    public static void newBroadcastManager() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** POSTs a call to the stand-in as the app does (urlencoded, with the action) and returns the reply. */
    public static JSONObject post(String service, String action, String... keyValuePairs) throws Exception {
        StringBuilder body = new StringBuilder("action=" + URLEncoder.encode(action, "UTF-8"));
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            body.append('&').append(URLEncoder.encode(keyValuePairs[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keyValuePairs[i + 1], "UTF-8"));
        }
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_base_url) + "services/" + service;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** Signs up a new adult user with a unique e-mail; gender is "MALE" or "FEMALE". */
    public static JSONObject signUp(String name, String gender) throws Exception {
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@test.local";
        return post("ws-user.php", "SIGNUP", "email", email, "name", name, "password", "secret12",
                "device_type", "ANDROID", "dob", "1990-05-01", "lat", "0.0", "long", "0.0", "device_token", "",
                "gender", gender, "account_id", "", "country_name", "", "facebook_id", "", "profession", "");
    }

    /** Stores the session as RegisterActivity does after a sign-up. */
    public static void logIn(Context context, JSONObject signUpReply) throws Exception {
        Common.SetPreferences(context, "userid", signUpReply.getString("userid"));
        Common.SetPreferences(context, "self_defeating_time", signUpReply.getString("self_defeating_time"));
        Common.SetPreferences(context, "data", signUpReply.getJSONObject("data").toString());
    }
}
