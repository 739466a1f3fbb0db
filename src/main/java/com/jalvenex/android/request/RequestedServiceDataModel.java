/*
 * Callers fill the fields with putQurry and putFiles, set the web service type and the
 * BaseRequestData, then call one of the three execute methods. send checks the network, may show a
 * dialog and reads all resource strings on the calling thread, then a new worker thread builds the
 * body, posts it and reads the reply. deliver parses that reply on the worker thread and posts the
 * outcome through mainHandler. progressDialog is written on the calling thread and dismissed on
 * the main thread. setBaseRequestData must come before an execute call, because send reads the web
 * service name from it at once.
 */
package com.jalvenex.android.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalvenex.android.R;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one request to the web backend: a POST to server_base_url + "services/" + the
 * BaseRequestData's web service, with every putQurry field plus the web service type as field
 * "action". Service type 1 sends a urlencoded form, 2 a multipart form that also carries the
 * putFiles files. The reply comes back to the ResponseDelegate on the main thread: status "true"
 * goes to onSuccess, anything else or an HTTP error to onFailure, and with no connection
 * onNoNetwork is called without sending anything.
 */
public class RequestedServiceDataModel {
    private static final String TAG = "RequestedService";
    /**
     * Each part begins with "--" plus this value, and the body ends with "--" plus this value plus
     * "--".
     */
    private static final String BOUNDARY = "----jalvenexFormBoundary";

    private final Context context;
    private final ResponseDelegate responseDelegate;
    /**
     * Every delegate call goes through this handler, so it runs on the main thread even when the
     * reply is ready on the worker thread. Even onNoNetwork arrives after send has returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept, so fields go out in the order they were put. Putting a key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> qurry = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private String webServiceType;
    private BaseRequestData baseRequestData;
    private ProgressDialog progressDialog;

    public RequestedServiceDataModel(Context context, ResponseDelegate responseDelegate) {
        this.context = context;
        this.responseDelegate = responseDelegate;
    }

    /** A null value is sent as an empty field. */
    public void putQurry(String key, String value) {
        qurry.put(key, value == null ? "" : value);
    }

    public void putFiles(String key, File file) {
        files.put(key, file);
    }

    public void setWebServiceType(String webServiceType) {
        this.webServiceType = webServiceType;
    }

    public void setBaseRequestData(BaseRequestData baseRequestData) {
        this.baseRequestData = baseRequestData;
    }

    /** Sends with a progress dialog the user can cancel. */
    public void execute() {
        send(true, true);
    }

    /** Sends with a progress dialog the user cannot cancel. */
    public void executeRequestNotCancleProgressbar() {
        send(true, false);
    }

    public void executeWithoutProgressbar() {
        send(false, false);
    }

    private void send(boolean showProgress, boolean cancelable) {
        if (!isConnected()) {
            final String message = context.getString(R.string.please_check_internet_connection);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    responseDelegate.onNoNetwork(message, baseRequestData);
                }
            });
            return;
        }
        // A context that is not an Activity, or an Activity that is finishing, gets no dialog.
        // Cancelling the dialog only closes it: the request keeps running and its reply is still
        // delivered.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait), true, cancelable);
        }
        // For example a web service of "login.php" gives server_base_url + "services/login.php".
        final String url = context.getString(R.string.server_base_url) + "services/" + baseRequestData.getWebservice();
        final String errorText = context.getString(R.string.request_failed);
        // A null webServiceType goes out as an empty "action" field. A caller's own "action" field
        // is overwritten here.
        putQurry("action", webServiceType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = "";
                boolean httpOk = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A connect or read timeout raises an IOException, which leaves httpOk false
                    // and body empty.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(60000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // The whole body is built in memory first, so its exact length is known. Any
                    // service type other than 2, including an unset 0, sends a urlencoded form.
                    byte[] content = baseRequestData.getServiceType() == 2 ? multipartBody() : formBody();
                    connection.setRequestProperty("Content-Type", baseRequestData.getServiceType() == 2
                            ? "multipart/form-data; boundary=" + BOUNDARY
                            : "application/x-www-form-urlencoded; charset=UTF-8");
                    // The declared length must match the bytes written exactly, so nothing may be
                    // added to content after this line.
                    connection.setFixedLengthStreamingMode(content.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(content);
                    out.close();
                    int code = connection.getResponseCode();
                    httpOk = code >= 200 && code < 300;
                    // For a non-2xx code the error stream can be null, and then body stays empty.
                    InputStream in = httpOk ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        body = readAll(in);
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, url + ": " + e);
                }
                deliver(httpOk, body, errorText);
            }
        }).start();
    }

    private void deliver(boolean httpOk, final String body, String errorText) {
        String message = errorText;
        boolean success = false;
        try {
            // An empty or non-JSON body throws here, which keeps success false and the message at
            // errorText.
            JSONObject reply = new JSONObject(body);
            // optString also turns a JSON boolean true into "true", so both that and a "TRUE"
            // string count as success, but only with a 2xx code. An HTTP 500 reply with status
            // true still goes to onFailure.
            success = httpOk && reply.optString("status").equalsIgnoreCase("true");
            // With no "msg" key the message is empty on success and errorText on failure.
            message = reply.optString("msg", success ? "" : errorText);
        } catch (Exception e) {
            Log.e(TAG, "reply is not JSON: " + body);
        }
        final String finalMessage = message;
        final boolean finalSuccess = success;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A dialog whose activity is already destroyed has no window left to dismiss.
                if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isDestroyed()) {
                    progressDialog.dismiss();
                }
                // progressDialog is non-null only when send saw an Activity context, so the cast
                // above is reached only in that case.
                if (finalSuccess) {
                    responseDelegate.onSuccess(finalMessage, body, baseRequestData);
                } else {
                    responseDelegate.onFailure(finalMessage, body, baseRequestData);
                }
            }
        });
    }

    /**
     * Activity contexts are checked with getConnectivityStatus and all others with isOnline.
     */
    private boolean isConnected() {
        if (context instanceof Activity) {
            return Common.getConnectivityStatus((Activity) context);
        }
        return Common.isOnline(context);
    }

    /**
     * For example name="a b" and action="login" give "name=a+b&action=login", because URLEncoder
     * writes a space as '+'.
     */
    private byte[] formBody() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : qurry.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return form.toString().getBytes("UTF-8");
    }

    /**
     * Text parts come first, then file parts, each group in put order. Every file is read
     * completely into memory and labelled application/octet-stream under its File.getName().
     */
    private byte[] multipartBody() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Map.Entry<String, String> field : qurry.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                    + "\"\r\n\r\n").getBytes("UTF-8"));
            out.write(field.getValue().getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file.getValue());
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        // This closing delimiter tells the server there are no more parts.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * The stream is read to its end, decoded as UTF-8 and closed.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
