/*
 * Shows the coupon site passed as the launching Intent's data URI in a full-screen page whose
 * layout is built in code. A top bar holds the title and close button, a WebView sits below the
 * bar by a top margin, and a thin progress bar is drawn over the WebView's top edge. Page script
 * reaches the SDK through a bridge named "AndroidCoupon", which supplies the login authorization
 * and SDK key from CouponSdk and forwards events and order lists. Links to the base URL's origin
 * stay in the WebView; all others are handed to the system.
 */
package com.zenrovik.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;

public class CouponActivity extends Activity {
    private static final String TAG = "CouponActivity";
    WebView mWebView;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a data URI there is nothing to load, so the activity closes at once.
        Intent intent = this.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                View contentView = generateContentView(uri);
                this.setContentView(contentView);
                return;
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding lifecycle calls lets the WebView pause and resume its page work with the
        // activity; mWebView is null when onCreate finished early.
        if (null != mWebView) mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mWebView) mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            mWebView.destroy();
        }
    }

    private View generateContentView(Uri uri) {
        Intent intent = CouponActivity.this.getIntent();

        // Defaults are converted to pixels here, so any size extras the caller supplies are read
        // as pixels too.
        int dp56 = dp2px(56);
        int dp44 = dp2px(44);
        int sp24 = sp2px(24);
        int dp2 = dp2px(2);
        // top bar
        int topBarHeight = intent.getIntExtra("topBarHeight", dp56);
        int topBarColor = intent.getIntExtra("topBarColor", Color.parseColor("#ff000c2f"));
        int closeSize = intent.getIntExtra("closeSize", dp44);
        int closeColor = intent.getIntExtra("closeColor", Color.parseColor("#ff0231c6"));
        String title = "COUPONS";
        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title");
        }
        int titleColor = intent.getIntExtra("titleColor", Color.WHITE);
        int titleSize = intent.getIntExtra("titleSize", sp24);
        // progress
        int progressBgColor = intent.getIntExtra("progressBgColor", Color.TRANSPARENT);
        int progressColor = intent.getIntExtra("progressColor", Color.parseColor("#ff1656ff"));
        int progressHeight = intent.getIntExtra("progressHeight", dp2);

        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout topBar = generateTopBar(topBarHeight, topBarColor, closeSize, closeColor, title, titleColor, titleSize);
        rootLayout.addView(topBar);
        // topBarHeight doubles as the top margin of the WebView and the progress bar. Because
        // FrameLayout draws later children on top, adding the progress bar last makes it overlay
        // the WebView.
        mWebView = generateWebView(uri, topBarHeight);
        rootLayout.addView(mWebView);
        mProgressBar = generateProgressBar(progressBgColor, progressColor, progressHeight, topBarHeight);
        rootLayout.addView(mProgressBar);
        return rootLayout;
    }

    private final class JsInterface {
        @JavascriptInterface
        public String getAuthorization() {
            if (null == CouponSdk.mAuthorization) {
                return "";
            }
            return CouponSdk.mAuthorization;
        }

        @JavascriptInterface
        public String getSdkKey() {
            if (null == CouponSdk.mSdkKey) {
                return "";
            }
            return CouponSdk.mSdkKey;
        }

        @JavascriptInterface
        public void postEvent(String event) {
            CouponSdk.postEvent(event);
        }

        @JavascriptInterface
        public void dealOrders(String orders) {
            try {
                // The argument must be JSON array text; a parse error or any failure in
                // Orders.dealOrders is logged and not reported back to the page.
                Orders.dealOrders(new JSONArray(orders));
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }

        @JavascriptInterface
        public void openUrl(final String url) {
            CouponActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null url is ignored, and a failure to start a viewer, such as no app
                        // handling the scheme, is swallowed.
                        if (null != url) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            CouponActivity.this.startActivity(intent);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            });

        }
    }

    private WebView generateWebView(Uri uri, int topMargin) {
        WebView webView = new WebView(CouponActivity.this);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);

        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // The bridge is registered before loadUrl so the first page load can already call it.
        webView.addJavascriptInterface(new JsInterface(), "AndroidCoupon");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in both branches means the WebView never navigates on its own.
                // Same-origin targets are loaded explicitly, and the rest go to an ACTION_VIEW
                // intent, dropped silently if nothing can open them.
                Uri target = Uri.parse(url);
                if (isBaseOrigin(target)) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(target);
                    CouponActivity.this.startActivity(intent);
                } catch (Throwable ignored) {
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (uri != null) {
                    // The request-based overload delegates to the string version, so both share
                    // one link policy.
                    return shouldOverrideUrlLoading(view, uri.toString());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100, matching setMax(100); the bar hides at 100 and
                // shows again for any later load.
                if (null != mProgressBar) {
                    mProgressBar.setProgress(newProgress);
                    if (newProgress >= 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        Log.d(TAG, uri.toString());
        webView.loadUrl(uri.toString());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = topMargin;
        webView.setLayoutParams(layoutParams);
        return webView;
    }

    private FrameLayout generateTopBar(int height, int bgColor, int closeSize, int closeColor, String title, int titleColor, int titleSize) {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(bgColor);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

        TextView titleV = new TextView(this);
        titleV.setAlpha(0.8f);
        titleV.setText(title);
        titleV.setTextColor(titleColor);
        // titleSize is already in pixels, whether it came from sp2px or from the extra, so
        // COMPLEX_UNIT_PX keeps it from being scaled again.
        titleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(titleV, titleLayoutParams);

        ImageView closeV = new ImageView(this);
        closeV.setImageResource(R.drawable.coupon_close_white);
        closeV.setColorFilter(closeColor, PorterDuff.Mode.SRC_ATOP);
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        frameLayout.addView(closeV, closeLayoutParams);
        closeV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponActivity.this.finish();
            }
        });
        return frameLayout;
    }

    private ProgressBar generateProgressBar(int progressBgColor, int progressColor, int progressHeight, int topMargin) {
        ProgressBar progressBar = new ProgressBar(CouponActivity.this, null, 0, 0);
        progressBar.setIndeterminate(false);
        Drawable progressDrawable;
        {
            GradientDrawable g1 = new GradientDrawable();
            g1.setColor(progressBgColor);

            GradientDrawable g2 = new GradientDrawable();
            g2.setColor(progressColor);
            // The ClipDrawable shows a share of the fill from the start edge according to its
            // level, which ProgressBar sets from progress over max; progress 40 of 100 shows the
            // left 40 percent.
            ClipDrawable c = new ClipDrawable(g2, Gravity.START, ClipDrawable.HORIZONTAL);
            Drawable[] ds = new Drawable[2];
            ds[0] = g1;
            ds[1] = c;
            LayerDrawable l = new LayerDrawable(ds);
            l.setId(0, android.R.id.background);
            l.setId(1, android.R.id.progress);
            progressDrawable = l;
        }
        progressBar.setProgressDrawable(progressDrawable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressHeight);
        layoutParams.topMargin = topMargin;
        progressBar.setMax(100);
        progressBar.setLayoutParams(layoutParams);

        return progressBar;
    }

    private static boolean isBaseOrigin(Uri uri) {
        if (uri == null || CouponSdk.mBaseUrl == null) {
            return false;
        }
        Uri base = Uri.parse(CouponSdk.mBaseUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    private int dp2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 44 dp at density 2.625 is 115.5, and the
        // cast then gives 116 rather than 115.
        return (int) (dpValue * scale + 0.5f);
    }

    private int sp2px(float spValue) {
        float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity so text sizes follow the user's font size setting.
        return (int) (spValue * fontScale + 0.5f);
    }
}
