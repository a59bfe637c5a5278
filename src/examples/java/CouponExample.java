/*
 * Runs a coupon order through the SDK under Robolectric, from init to the server's report. A
 * CouponServer is started and the SDK is initialised against its URL. The order handler is set,
 * and the coupon activity is built from the intent that startCoupon recorded. One signed pay order
 * is then passed to the page's JavaScript interface by reflection, as a JSON array. The reports
 * the server received are printed before it is stopped.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zenrovik.coupon.CouponActivity;
import com.zenrovik.coupon.CouponSdk;
import com.zenrovik.coupon.OrderHandler;
import com.zenrovik.coupon.WudiPre;
import com.zenrovik.coupon.server.CouponServer;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: start the stand-in coupon server, init the coupon SDK, open the coupon page, hand it
 * one signed order as the page would, and print what the app's handler and the server got.
 * Run: mvn -B test -Dtest=CouponExample
 */
@RunWith(RobolectricTestRunner.class)
public class CouponExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This device has no Google Play services: the advertising id service can't be bound.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The server checks signatures with this key, so it must match the key given to init and
        // to sign below.
        CouponServer server = new CouponServer("example-sdk-key");
        // The array is a one-element holder, so the lambda can flip the flag even though captured
        // locals must be effectively final.
        final boolean[] done = new boolean[1];
        CouponSdk.init(app, server.getUrl(), "example-sdk-key", "player-42", success -> {
            System.out.println("coupon: initialized = " + success);
            done[0] = true;
        });
        // The init callback is posted to the main thread, so the looper is idled while real time
        // passes, for at most 500 × 10 ms = 5 s.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CouponSdk.setOrderHandler(new OrderHandler() {
            public boolean handlerPay(String order) { System.out.println("coupon: handler pay " + order); return true; }
            public boolean handlerReturn(String order) { System.out.println("coupon: handler return " + order); return true; }
        });
        System.out.println("coupon: page opened = " + CouponSdk.startCoupon("USD"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        CouponActivity page = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        // The WebView is taken as the second child of the content view's first child, so this cast
        // depends on CouponActivity's view layout.
        WebView webView = (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        System.out.println("coupon: page " + shadowOf(webView).getLastLoadedUrl());

        Map<String, String> order = new LinkedHashMap<>();
        order.put("type", "pay");
        order.put("trans_id", "example-1");
        order.put("currency", "USD");
        order.put("price", "4.99");
        order.put("app_user_id", "player-42");
        // udid is taken from the device's own id, as the SDK sends it.
        order.put("udid", WudiPre.getUDID());
        // sign sees only the fields put so far, because the signature entry is added after it
        // returns.
        order.put("signature", CouponServer.sign(order, "example-sdk-key"));
        Object js = shadowOf(webView).getJavascriptInterface("AndroidCoupon");
        Method dealOrders = js.getClass().getMethod("dealOrders", String.class);
        // The interface object's class is known only at run time; setAccessible lets the invoke go
        // through even when that class is not public.
        dealOrders.setAccessible(true);
        dealOrders.invoke(js, new JSONArray().put(new JSONObject(order)).toString());
        System.out.println("coupon: server got " + server.reports);
        server.stop();
    }
}
