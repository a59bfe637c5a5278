/*
 * Runs CouponSdk against a local CouponServer that records each request's fields and the order
 * reports it receives. init signs in as a guest and reports success through a callback;
 * startCoupon then opens CouponActivity on the SDK page, whose AndroidCoupon JavaScript interface
 * hands the page credentials and takes events and orders. setUp clears the SDK's static init flags
 * by reflection and makes the advertising id service unbindable, and init polls the main looper
 * until the callback arrives. Tests cover signed login and its failures, refused arguments, link
 * routing and closing, order checks by user, device and signature with results reported back, and
 * signed GET queries.
 */
package com.zenrovik.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenrovik.coupon.server.CouponServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponSdkTest {

    /**
     * The same key is given to the server and the SDK, and signatures are computed with it on both
     * sides.
     */
    private static final String KEY = "sdk-key";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> results = new ArrayList<>();
    private final List<String> handled = new ArrayList<>();
    private CouponServer server;

    @Before
    public void setUp() throws Exception {
        // The two private static AtomicBoolean flags are reset so each test can initialize the SDK
        // again.
        for (String name : new String[]{"sdkInitialized", "sdkInitializing"}) {
            Field field = CouponSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) field.get(null)).set(false);
        }
        // No Google Play services here: the advertising id service can't be bound.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A fresh server per test keeps requests and reports from earlier tests out of the lists
        // checked.
        server = new CouponServer(KEY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each round so queued
     * callbacks run; get(0) throws if no result arrived in time.
     */
    private boolean init(String url, String key) throws InterruptedException {
        CouponSdk.init(app, url, key, "user-1", success -> results.add(success));
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void initLogsInAsGuestWithASignedRequest() throws Exception {
        assertTrue(init(server.getUrl(), KEY));
        assertTrue(CouponSdk.isSdkInitialized());
        // A guest login leaves a user id prefixed coupon_user_.
        assertTrue(CouponSdk.mCouponUserId.startsWith("coupon_user_"));
        Map<String, String> login = server.requests.get(0);
        assertEquals("user-1", login.get("user_id"));
        // The login carries the device id from WudiPre, and with the advertising id service
        // unbindable the idfa sent is a value prefixed wudi_.
        assertEquals(WudiPre.getUDID(), login.get("udid"));
        assertTrue(login.get("idfa").startsWith("wudi_"));
    }

    @Test
    public void loginFailureGivesFalse() throws Exception {
        // A wrong key makes the login fail, and the callback reports false.
        assertFalse(init(server.getUrl(), "wrong-key"));
        assertFalse(CouponSdk.isSdkInitialized());
        // results is cleared because init returns the first recorded result.
        results.clear();
        // Nothing listens on port 1 of the loopback address, so the failed connection is reported
        // as false rather than thrown.
        assertFalse(init("http://127.0.0.1:1/", KEY));
    }

    @Test
    public void badArgumentsAreRefused() throws Exception {
        // A null context, an empty key, a null user id and an empty URL are each refused before
        // any request is sent.
        CouponSdk.init(null, server.getUrl(), KEY, "user-1", success -> results.add(success));
        CouponSdk.init(app, server.getUrl(), "", "user-1", success -> results.add(success));
        CouponSdk.init(app, server.getUrl(), KEY, null, success -> results.add(success));
        CouponSdk.init(app, "", KEY, "user-1", success -> results.add(success));
        // The pause and idle give any stray work time to run, so the empty lists mean no callback
        // and no request happened.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertTrue(server.requests.isEmpty());
        // startCoupon is false because the SDK never became initialized.
        assertFalse(CouponSdk.startCoupon("USD"));
    }

    private Object openPage() throws Exception {
        assertTrue(init(server.getUrl(), KEY));
        // startCoupon launches an intent whose data is the page URL carrying the currency and the
        // coupon user id in its query.
        assertTrue(CouponSdk.startCoupon("USD"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        Uri page = intent.getData();
        assertEquals("USD", page.getQueryParameter("currency"));
        assertEquals(CouponSdk.mCouponUserId, page.getQueryParameter("user_id"));
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        WebView webView = activity.mWebView;
        assertEquals(page.toString(), shadowOf(webView).getLastLoadedUrl());
        // Returns the object registered with the WebView under the name AndroidCoupon.
        return shadowOf(webView).getJavascriptInterface("AndroidCoupon");
    }

    private static Object call(Object js, String method, String arg) throws Exception {
        // Methods are found by name at run time; a null argument selects the no-argument overload.
        Method m = arg == null ? js.getClass().getMethod(method) : js.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        return arg == null ? m.invoke(js) : m.invoke(js, arg);
    }

    @Test
    public void couponPageShowsTheSdkPageAndRoutesLinks() throws Exception {
        List<String> events = new ArrayList<>();
        // The event sender receives whatever the page posts through postEvent.
        CouponSdk.setEventSender(events::add);
        Object js = openPage();
        assertEquals(CouponSdk.mAuthorization, call(js, "getAuthorization", null));
        assertEquals(KEY, call(js, "getSdkKey", null));
        call(js, "postEvent", "page_open");
        assertEquals(List.of("page_open"), events);

        // A second activity opened directly on a server page checks link handling apart from the
        // SDK page.
        CouponActivity page = Robolectric.buildActivity(CouponActivity.class,
                new Intent(app, CouponActivity.class).setData(Uri.parse(server.getUrl() + "user/go"))).setup().get();
        ViewGroup topBar = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        topBar = (ViewGroup) topBar.getChildAt(0);
        // The top bar is the first child of the content root's first child, and its second child
        // is the close icon.
        ImageView close = (ImageView) topBar.getChildAt(1);
        assertEquals(R.drawable.coupon_close_white, shadowOf(close.getDrawable()).getCreatedFromResId());
        android.webkit.WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // A link on the server's own address is loaded inside the WebView.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, server.getUrl() + "user/next"));
        assertEquals(server.getUrl() + "user/next", shadowOf(page.mWebView).getLastLoadedUrl());
        // A link to another host is handed out as an ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, "https://shop.example/item"));
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://shop.example/item", out.getDataString());
        close.performClick();
        assertTrue(page.isFinishing());
    }

    private JSONObject order(String type, String transId, String userId, String udid) throws Exception {
        JSONObject order = new JSONObject().put("type", type).put("trans_id", transId).put("currency", "USD")
                .put("price", "1.5").put("app_user_id", userId).put("udid", udid);
        Map<String, String> fields = new java.util.HashMap<>();
        for (String name : new String[]{"type", "trans_id", "currency", "price", "app_user_id", "udid"}) {
            fields.put(name, order.getString(name));
        }
        // The six order fields are signed with KEY, and the signature is added last so it is not
        // part of what it signs.
        return order.put("signature", CouponServer.sign(fields, KEY));
    }

    @Test
    public void ordersFromThePageReachTheHandlerAndAreReportedBack() throws Exception {
        CouponSdk.setOrderHandler(new OrderHandler() {
            public boolean handlerPay(String order) { handled.add("pay " + order); return true; }
            public boolean handlerReturn(String order) { handled.add("return " + order); return false; }
        });
        Object js = openPage();
        String udid = WudiPre.getUDID();
        // Of the five orders only t1 and t2 are valid; the others carry the wrong user, the wrong
        // device, or a price changed after signing, so all three are dropped.
        JSONArray orders = new JSONArray()
                .put(order("pay", "t1", "user-1", udid))
                .put(order("return", "t2", "user-1", udid))
                .put(order("pay", "other-user", "user-2", udid))
                .put(order("pay", "other-device", "user-1", "another-udid"))
                .put(order("pay", "bad-signature", "user-1", udid).put("price", "100"));
        call(js, "dealOrders", orders.toString());

        // The handler receives only currency and price as JSON, with the order's ids removed.
        assertEquals(List.of("pay {\"currency\":\"USD\",\"price\":\"1.5\"}",
                "return {\"currency\":\"USD\",\"price\":\"1.5\"}"), handled);
        // One report per handled order: pay with success 1 because handlerPay returned true and an
        // amount of 1.5, return with success 0 because handlerReturn returned false.
        assertEquals(2, server.reports.size());
        Map<String, String> pay = server.reports.get(0);
        assertEquals(List.of("pay", "t1", "1", "1.5"),
                List.of(pay.get("api"), pay.get("trans_id"), pay.get("success"), pay.get("currency_amount")));
        Map<String, String> ret = server.reports.get(1);
        assertEquals(List.of("return", "t2", "0"), List.of(ret.get("api"), ret.get("trans_id"), ret.get("success")));
    }

    @Test
    public void getRequestsAreSignedInTheirQuery() throws Exception {
        assertTrue(init(server.getUrl(), KEY));
        // AuthInterceptor adds the bundle id and a signature to the query of each GET request.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AuthInterceptor(KEY)).build();
        // The response is closed at once, since only the request the server recorded matters.
        client.newCall(new Request.Builder().url(server.getUrl() + "user/info?currency=USD").build()).execute().close();
        Map<String, String> query = server.requests.get(server.requests.size() - 1);
        assertEquals("USD", query.get("currency"));
        assertEquals(app.getPackageName(), query.get("bundle_id"));
        // Signing the recorded query again with KEY gives the signature that was sent.
        assertEquals(CouponServer.sign(query, KEY), query.get("signature"));
    }
}
