/*
 * Fetches per-network ecpm values from a remote list and answers lookups from an in-memory map.
 * loadEcpm posts the app's package name and a Unix timestamp in seconds, and this object receives
 * the asynchronous OkHttp result. onResponse parses the JSON into mEcpmData. A network failure, a
 * missing body, a status other than 1 or a parse error each lead to retry, which calls loadEcpm
 * again after 5 seconds. The retry counter is never reset, so one instance schedules at most three
 * retries over its whole life, not three per load.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcpmManager implements Callback {
    private static final String ECPM_URL = "http://ecpm.example/api/ecpm_list";
    private static final int RETRY_TIMES = 3;
    private final Context mContext;

    /**
     * Counts every failure since construction. With RETRY_TIMES 3, failures one to three
     * reschedule a load, and the fourth makes mRetry 4 and stops.
     */
    private int mRetry = 0;
    /**
     * Synchronized because OkHttp writes it on its own dispatcher threads while getNetworkEcpm
     * reads it from the caller's thread.
     */
    private final Map<String, Double> mEcpmData = Collections.synchronizedMap(new HashMap<String, Double>());

    public EcpmManager(Context context) {
        this.mContext = context;
    }

    public void loadEcpm() {
        Request request = new Request.Builder()
                .url(ECPM_URL)
                .post(new FormBody.Builder()
                        .add("bundle_id", mContext.getPackageName())
                        .add("timestamp", String.valueOf(System.currentTimeMillis() / 1000L))
                        .build())
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(this);
    }

    /**
     * Returns -1 for any id not yet stored, including every id before the first successful
     * response arrives.
     */
    public double getNetworkEcpm(String name) {
        Double value = this.mEcpmData.get(name);
        if (value == null) {
            return -1;
        }
        return value.doubleValue();
    }

    @Override
    public void onFailure(Call call, IOException exp) {
        retry();
        exp.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        boolean succeed = false;
        try {
            ResponseBody body = response.body();
            if (body != null) {
                String bodyText = body.string();
                try {
                    JSONObject result = new JSONObject(bodyText);
                    // Only status 1 counts as success; any other status leaves the map untouched
                    // and triggers a retry below.
                    if (result.optInt("status") == 1) {
                        JSONArray items = result.optJSONArray("data");
                        // A missing "data" array makes optJSONArray return null, so length()
                        // throws, the inner catch swallows it, succeed stays false and a retry
                        // follows.
                        int length = items.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = items.optJSONObject(i);
                            String networkId = item.optString("network_id");
                            // optDouble yields NaN when "worth" is missing or not numeric. Ids
                            // that appear again overwrite earlier values, and ids absent from a
                            // later response keep their old values.
                            double worth = item.optDouble("worth");
                            if (!TextUtils.isEmpty(networkId)) {
                                mEcpmData.put(networkId, worth);
                            }
                        }
                        succeed = true;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (response != null) {
                try {
                    response.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        // On the normal path the response is closed before the retry decision, so a retry never
        // holds the previous connection open.
        if (response != null) {
            response.close();
        }
        if (!succeed) {
            retry();
        }
    }

    private void retry() {
        this.mRetry++;
        if (this.mRetry <= RETRY_TIMES) {
            final long DELAY = 5 * 1000L;
            // Waits on the main looper so the OkHttp callback thread is not blocked; loadEcpm then
            // only enqueues a new call.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadEcpm();
                }
            }, DELAY);
        }
    }
}
