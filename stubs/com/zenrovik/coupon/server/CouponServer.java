/*
 * Stand-in for the coupon server, which can't be had here: a small HTTP server on a loopback
 * port. user/guest checks the request's signature with the sdk key it was started with and
 * answers a new authorization and coupon user id (a bad signature gets a non-zero code);
 * user/go serves a plain coupon page; pay and return check the signature and keep the report.
 */
package com.zenrovik.coupon.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CouponServer implements HttpHandler {

    private final HttpServer server;
    private final String sdkKey;
    private final AtomicInteger nextUserId = new AtomicInteger(1);
    /** The pay and return reports received, each with "api" set to pay or return. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** The parameters of every request but the user/go page, in order, whether or not it was signed right. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    public CouponServer(String sdkKey) throws IOException {
        this.sdkKey = sdkKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The base URL to hand CouponSdk.init. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (path.endsWith("/user/go")) {
            reply(exchange, "text/html", "<html><body><h1>Coupons</h1><p>" + params.get("currency") + "</p></body></html>");
            return;
        }
        requests.add(params);
        String answer;
        if (!signatureOk(params)) {
            answer = "{\"code\":1001,\"msg\":\"bad signature\"}";
        } else if (path.endsWith("/user/guest")) {
            answer = "{\"code\":0,\"data\":{\"authorization\":\"" + UUID.randomUUID()
                    + "\",\"user_id\":\"coupon_user_" + nextUserId.getAndIncrement() + "\"}}";
        } else if (path.endsWith("/pay") || path.endsWith("/return")) {
            params.put("api", path.substring(path.lastIndexOf('/') + 1));
            reports.add(params);
            answer = "{\"code\":0}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        reply(exchange, "application/json", answer);
    }

    /** The parameters other than signature, sorted by name, as name=value joined by &, then the key. */
    public static String sign(Map<String, String> params, String key) throws Exception {
        List<String> names = new ArrayList<>(params.keySet());
        names.remove("signature");
        Collections.sort(names);
        StringBuilder data = new StringBuilder();
        for (String name : names) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(name).append('=').append(params.get(name));
        }
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest(data.append(key).toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private boolean signatureOk(Map<String, String> params) {
        try {
            return params.containsKey("signature") && sign(params, sdkKey).equalsIgnoreCase(params.get("signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
