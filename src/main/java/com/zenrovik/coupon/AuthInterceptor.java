/*
 * Signs every request made through the clients ApiService builds. GET requests get device and app
 * query parameters appended, and POST form bodies get the same fields added. In both cases the
 * resulting name=value pairs are sorted with this class's own compare, joined with "&", suffixed
 * with the auth key and passed to Utils.getSHA1, whose result is added as a "signature" parameter.
 * If signing throws, the exception is logged and the original request goes out unchanged.
 */
package com.zenrovik.coupon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor, Comparator<String> {
    private final String authKey;
    AuthInterceptor(String authKey) {
        this.authKey = authKey;
    }

    /**
     * For a GET, the signed string covers the query parameters already on the URL as well as the
     * added ones; a missing af_id is sent as an empty value, so that parameter is always present.
     */
    private HttpUrl getSignUrl(HttpUrl url) throws Throwable {
        String afId = Utils.getAppsFlyerId(CouponSdk.getContext());
        if (null == afId) {
            afId = "";
        }
        url = url.newBuilder()
                .addQueryParameter("udid", WudiPre.getUDID())
                .addQueryParameter("idfa", AdvertisingId.Holder.getAdvertisingTrackingId())
                .addQueryParameter("af_id", afId)
                .addQueryParameter("bundle_id", CouponSdk.getPackageName())
                .addQueryParameter("app_version", String.valueOf(Utils.getAppVersionName()))
                .addQueryParameter("sdk_version", String.valueOf(CouponSdk.SDK_VERSION))
                .build();
        List<String> names = new ArrayList<>(url.queryParameterNames());
        Collections.sort(names, this);
        StringBuilder builder = new StringBuilder();
        int nameSize = names.size();
        for (int index = 0; index < nameSize; index ++) {
            final String name = names.get(index);
            // queryParameter returns the first value of a repeated name, so only that value enters
            // the signed string.
            final String value = url.queryParameter(name);
            if (null == value) {
                continue;
            }
            builder.append(name).append("=").append(value);
            if (index != (nameSize - 1)) {
                builder.append("&");
            }
        }
        // The key is appended directly after the last pair with no separator, so "a=1&b=2" with
        // key K signs "a=1&b=2K".
        builder.append(authKey);
        String signData = builder.toString();
        signData =  Utils.getSHA1(signData);
        return url.newBuilder()
                .addQueryParameter("signature", signData)
                .build();
    }

    /**
     * Existing fields are copied in their encoded form so they are not encoded twice, while the
     * signed string below uses decoded names and values; unlike the GET path, af_id is left out
     * when it is null.
     */
    private FormBody postSignBody(FormBody formBody) throws Throwable {
        FormBody.Builder builder = new FormBody.Builder();
        for(int index = 0; index < formBody.size(); index ++) {
            builder.addEncoded(formBody.encodedName(index), formBody.encodedValue(index));
        }
        builder.add("udid", WudiPre.getUDID());
        builder.add("idfa", AdvertisingId.Holder.getAdvertisingTrackingId());
        String afId = Utils.getAppsFlyerId(CouponSdk.getContext());
        if (null != afId) {
            builder.add("af_id", afId);
        }
        builder.add("bundle_id", CouponSdk.getPackageName());
        builder.add("app_version", String.valueOf(Utils.getAppVersionName()));
        builder.add("sdk_version", String.valueOf(CouponSdk.SDK_VERSION));

        formBody = builder.build();

        List<String> names = new ArrayList<>();
        Map<String, String> nvs = new HashMap<>();
        for(int index = 0; index < formBody.size(); index ++) {
            String name = formBody.name(index);
            names.add(name);
            nvs.put(name, formBody.value(index));
        }

        Collections.sort(names, this);

        StringBuilder signData = new StringBuilder();
        int nameSize = names.size();
        for (int index = 0; index < nameSize; index ++) {
            String name = names.get(index);
            String value = nvs.get(name);
            if (null == value) {
                continue;
            }
            signData.append(name).append("=").append(value);
            if (index != (nameSize - 1)) {
                signData.append("&");
            }
        }
        signData.append(authKey);

        String sign = Utils.getSHA1(signData.toString());
        // The signature is added to the same builder, so the sent body holds the original fields,
        // then the device fields, then "signature".
        builder.add("signature", sign);
        return builder.build();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        final String method = request.method();
        // Other methods, and POSTs whose body is not a FormBody, pass through unsigned.
        if ("GET".equalsIgnoreCase(method)) {
            try {
                HttpUrl url = request.url();
                url = getSignUrl(url);
                request = request.newBuilder()
                        .url(url)
                        .build();
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        } else if("POST".equalsIgnoreCase(method)) {
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                try {
                    FormBody formBody = postSignBody((FormBody)body);
                    request = request.newBuilder()
                            .post(formBody)
                            .build();
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }
        return chain.proceed(request);
    }

    @Override
    public int compare(String o1, String o2) {
        try {
            int minLen = Math.min(o1.length(), o2.length());
            for (int idx = 0; idx < minLen; ++idx) {
                char c1 = o1.charAt(idx);
                char c2 = o2.charAt(idx);
                if (c1 < c2) {
                    return -1;
                } else if (c1 > c2) {
                    return 1;
                }
            }
            if (o1.length() > minLen) {
                return 1;
            } else if (o2.length() > minLen) {
                return -1;
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return 0;
    }
}
