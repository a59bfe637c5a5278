/*
 * Acts as the static entry point of the SDK. init checks its arguments, keeps the application
 * context, base URL, SDK key and user id in package-wide statics, then prepares the advertising id
 * and logs in on a worker thread, reporting the outcome to the listener on the main thread.
 * startCoupon opens CouponActivity only after a successful login. The setters register the host's
 * event and order callbacks used by the page bridge.
 */
package com.zenrovik.coupon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;

public class CouponSdk {
    private static final String TAG = "CouponSdk";
    private CouponSdk(){}
    private static Context sContext;
    static Context getContext() {
        return sContext;
    }
    static String mBaseUrl;
    static String mSdkKey;
    static String mUserId;
    static OrderHandler mOrderHandler;
    static String mAuthorization;

    private static final AtomicBoolean sdkInitializing = new AtomicBoolean(false);
    private static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);
    static final String LOGIN = "user/guest";
    static final String GO = "user/go";
    static final String PAY = "pay";
    static final String RETURN = "return";
    static String mCouponUserId;
    static final int SDK_VERSION = 1;

    public static void init(Context context, String url, String sdkKey, String userId, SdkInitializedListener listener) {
        // The two flags make init a no-op while a login is running or after one has succeeded; a
        // failed login clears both, so init can be called again.
        if (sdkInitializing.get() || sdkInitialized.get()) {
            return;
        }
        if (context == null) {
            Log.e(TAG, "[CouponSdk.init] context can not be null.");
            return;
        }
        if (TextUtils.isEmpty(sdkKey) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(url)) {
            Log.e(TAG, "[CouponSdk.init] sdk_key and user_id and mBaseUrl can not be null.");
            return;
        }
        sdkInitializing.set(true);
        // The application context is kept rather than the caller's, so the static reference does
        // not hold an activity.
        CouponSdk.sContext = context.getApplicationContext();
        mBaseUrl = url;
        mSdkKey = sdkKey;
        mUserId = userId;
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingId.Holder.create();
                // login blocks on the network, which is why it runs on this thread and not the
                // caller's.
                final boolean succ = ApiService.login();
                sdkInitializing.set(false);
                // isSdkInitialized turns true only after login has stored the authorization and
                // coupon user id.
                sdkInitialized.set(succ);
                if (null == listener) {
                    return;
                }
                // The listener is posted to the main looper so host code can touch views from it.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitialized(succ);
                    }
                });
            }
        });
        initThread.start();
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized.get();
    }

    public static boolean startCoupon(String currency) {
        if (!isSdkInitialized()) {
            return false;
        }
        try {
            HttpUrl url = HttpUrl.parse(CouponSdk.mBaseUrl);
            if (url != null) {
                // addPathSegments appends "user/go" to the base URL's path, and the query carries
                // the coupon user id from login, not the host's userId.
                url = url.newBuilder()
                        .addPathSegments(GO)
                        .addQueryParameter("currency", currency)
                        .addQueryParameter("user_id", mCouponUserId)
                        .addQueryParameter("bundle_id", CouponSdk.getPackageName())
                        .build();
                Intent intent = new Intent(CouponSdk.getContext(), CouponActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url.toString()));
                CouponSdk.getContext().startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private static EventSender mEventSender;

    public static void setEventSender(EventSender eventSender) {
        mEventSender = eventSender;
    }

    public static void setOrderHandler(OrderHandler orderHandler) {
        mOrderHandler = orderHandler;
    }

    static void postEvent(String event) {
        if (null != mEventSender) {
            mEventSender.postEvent(event);
        }
    }

    static String getPackageName() {
        return CouponSdk.getContext().getPackageName();
    }
}
