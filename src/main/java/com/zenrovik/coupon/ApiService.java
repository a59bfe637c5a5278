/*
 * Sends form-encoded POSTs to endpoints joined onto CouponSdk.mBaseUrl, each through a fresh
 * OkHttp client whose AuthInterceptor adds device fields and a signature before the request
 * leaves. login stores the returned authorization and coupon user id in CouponSdk statics, which
 * the web page and startCoupon later read. pay and returnOrder report an order result through the
 * shared post helper. Every call blocks on execute, so callers must be off Android's main thread,
 * as CouponSdk.init's worker thread is.
 */
package com.zenrovik.coupon;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ApiService {
    private static final String TAG = "ApiService";

    static boolean login() {
        String url = String.format("%s%s", CouponSdk.mBaseUrl, CouponSdk.LOGIN);
        Log.d(TAG, url);

        RequestBody requestBody = new FormBody
                .Builder()
                .add("user_id", CouponSdk.mUserId)
                .add("device_info", Utils.getDeviceInfo())
                .add("timezone", Utils.getTimeZone())
                .add("language", Utils.getLanguage())
                .build();

        Request request = new Request
                .Builder()
                .url(url)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor(CouponSdk.mSdkKey))
                .build();
        Call call = client.newCall(request);
        // try-with-resources closes the response on every exit; any exception, including a body
        // that is not valid JSON, falls through to return false.
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                Log.e(TAG, "login error. code:" + response.code());
                return false;
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String body = responseBody.string();
                JSONObject jsonObject = new JSONObject(body);
                int code = jsonObject.optInt("code");
                // A 2xx reply still counts as a failure unless its JSON "code" is 0 and it carries
                // a "data" object.
                if (code != 0) {
                    Log.e(TAG, "login failed. response:" + body);
                    return false;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    CouponSdk.mAuthorization = data.optString("authorization");
                    CouponSdk.mCouponUserId = data.optString("user_id");
                    Log.d(TAG, "login success. userId:" + CouponSdk.mCouponUserId);
                    return true;
                }
            }
        } catch (Throwable e){
            Log.printStackTrace(e);
        }
        return false;
    }

    /**
     * success and currencyAmount are sent as decimal strings, so 1 and 4.99f become "1" and
     * "4.99".
     */
    static void pay(String transId,  int success, float currencyAmount) {
        Map<String, String> params = new HashMap<>();
        params.put("trans_id", transId);
        params.put("success", String.valueOf(success));
        params.put("currency_amount", String.valueOf(currencyAmount));
        JSONObject obj = post(CouponSdk.PAY, params);
        if (obj != null) {
            obj.optInt("code");
        }
    }

    static void returnOrder(String transId,  int success, float currencyAmount) {
        Map<String, String> params = new HashMap<>();
        params.put("trans_id", transId);
        params.put("success", String.valueOf(success));
        params.put("currency_amount", String.valueOf(currencyAmount));
        JSONObject obj = post(CouponSdk.RETURN, params);
        if (obj != null) {
            obj.optInt("code");
        }
    }

    /**
     * Returns the parsed JSON body, or null on a non-2xx status, a missing body, a network error
     * or a body that is not a JSON object.
     */
    static JSONObject post(String api, Map<String, String> params) {
        String url = String.format("%s%s", CouponSdk.mBaseUrl, api);
        Log.d(TAG, url);

        FormBody.Builder builder = new FormBody.Builder();
        for(Map.Entry<String, String> param : params.entrySet()) {
            builder.add(param.getKey(), param.getValue());
        }
        RequestBody requestBody = builder.build();
        Request request = new Request
                .Builder()
                .url(url)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor(CouponSdk.mSdkKey))
                .build();
        Call call = client.newCall(request);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String body = responseBody.string();
                return new JSONObject(body);
            }
        } catch (Throwable e){
            Log.printStackTrace(e);
        }
        return null;
    }
}
