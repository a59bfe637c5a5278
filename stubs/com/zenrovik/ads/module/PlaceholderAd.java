/*
 * Stand-in for the ad network's ads (see AdModule): one placeholder ad that load() makes ready
 * and show() opens in PlayerActivity, serving its resources and passing the player's events on.
 */
package com.zenrovik.ads.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenrovik.ads.internal.core.Advertising;
import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.internal.core.ResourceApi;
import com.zenrovik.ads.internal.image.RoundedCornerTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class PlaceholderAd implements Advertising, ResourceApi {

    static final String ICON = "placeholder:icon";
    static final String END_CARD = "placeholder:end_card";
    private static final int SAMPLE_RATE = 8000;

    final AdModule module;
    /** What the served ad asks of the player. */
    public int group = 1;
    public int uiType = 1;
    public int endType = 1;
    public int playTime = 5;
    private boolean ready;
    private File video;
    private WebView webView;

    PlaceholderAd(AdModule module) {
        this.module = module;
    }

    abstract void onLoaded();

    abstract void onFailed(String error);

    abstract void onShown();

    abstract void onClicked();

    abstract void onCompleted();

    abstract void onClosed();

    public boolean isReady() {
        return ready;
    }

    @Override
    public void load() {
        try {
            video = writeSilentWav(new File(module.context.getCacheDir(), "wudi_placeholder.wav"), 2000);
            ready = true;
            onLoaded();
        } catch (IOException e) {
            onFailed(e.toString());
        }
    }

    void show() {
        if (!ready) {
            onFailed("no ad is ready");
            return;
        }
        ready = false;
        module.showing = this;
        Intent intent = new Intent(module.context, PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("group", group);
        module.context.startActivity(intent);
    }

    /** 16-bit mono PCM of silence, in a WAV file. */
    private static File writeSilentWav(File file, int millis) throws IOException {
        int dataSize = SAMPLE_RATE * millis / 1000 * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        }
        return file;
    }

    @Override
    public boolean isPlayable() {
        return video != null && video.exists();
    }

    @Override
    public String getVideoUrl() {
        return Uri.fromFile(video).toString();
    }

    @Override
    public int getUIType() {
        return uiType;
    }

    @Override
    public int getUIEndType() {
        return endType;
    }

    @Override
    public int getUIPlayTime() {
        return playTime;
    }

    /** End type 7 is a web page; any other an image. */
    @Override
    public String getUIEndCard() {
        return endType == 7 ? "data:text/html,<html><body><h1>Placeholder ad</h1></body></html>" : END_CARD;
    }

    @Override
    public String getUIIcon() {
        return ICON;
    }

    @Override
    public String getUITitle() {
        return "Placeholder ad";
    }

    @Override
    public String getUIDescription() {
        return "An ad served by the stand-in ad module";
    }

    @Override
    public String getUIButtonText() {
        return "Install";
    }

    @Override
    public boolean isAgeCollected() {
        return module.ageCollected;
    }

    @Override
    public void reportAge(boolean value) {
        module.ageCollected = true;
    }

    @Override
    public WebView getCacheWebView(Context context) {
        if (webView == null) {
            webView = new WebView(context);
        }
        return webView;
    }

    /** A solid shape: orange for the end card, purple for the icon, rounded as the tag asks. */
    @Override
    public void loadImage(ImageView view, String url) {
        GradientDrawable image = new GradientDrawable();
        image.setColor(ICON.equals(url) ? 0xFF6A1B9A : 0xFFEF6C00);
        if (view.getTag() instanceof RoundedCornerTag) {
            image.setCornerRadius(((RoundedCornerTag) view.getTag()).radius);
        }
        view.setImageDrawable(image);
    }

    @Override
    public void dispatchPlayerStarted(Activity activity, String userAgent) {
        onShown();
    }

    @Override
    public void dispatchPlayerClicked(Activity activity) {
        onClicked();
    }

    @Override
    public void dispatchPlayerCompleted(Activity activity) {
        onCompleted();
    }

    @Override
    public void dispatchPlayerError(Activity activity, String message, boolean open) {
        onFailed(message);
    }

    @Override
    public void dispatchPlayerClosed() {
        onClosed();
    }

    @Override
    public void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (module.showing == this) {
            module.showing = null;
        }
    }
}
