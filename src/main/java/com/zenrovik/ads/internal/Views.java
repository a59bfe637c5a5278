/*
 * Small view helpers: dp-to-pixel conversion, detaching a view and reading the user agent.
 */
package com.zenrovik.ads.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class Views {

    private Views() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 16 dp at density 2.75 gives
        // 44.5, which becomes 44; 10 dp at 1.5 gives 15.5, which becomes 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void removeFromParent(View view) {
        // A view without a parent, or with a parent that is not a ViewGroup, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The web view's user agent, or the system's when there is no web view.
     */
    public static String getUserAgent(WebView webView) {
        if (webView != null) {
            return webView.getSettings().getUserAgentString();
        }
        // The default applies when the http.agent property is not set.
        return System.getProperty("http.agent", "");
    }
}
