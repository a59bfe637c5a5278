/*
 * Reads and removes the first clipboard entry through the application instance's clipboard
 * service. getClipText converts item 0 to text with coerceToText, which also turns non-text items
 * into text, and returns an empty string when there is no clipboard, no clip, no items or empty
 * text. deleteClipTop rebuilds the clip without its first item. Both methods catch any exception,
 * print it and return normally.
 */
package org.cocos2dx.lua.Tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import org.cocos2dx.lua.LuckScratchApp;

public class ClipboardUtil {

    public static String getClipText() {
        LuckScratchApp app = LuckScratchApp.GetInstance();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    // coerceToText runs twice, once for the emptiness test and once for the
                    // returned value.
                    if (item != null && !TextUtils.isEmpty(item.coerceToText(app))) {
                        return item.coerceToText(app).toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    public static void deleteClipTop() {
        LuckScratchApp app = LuckScratchApp.GetInstance();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                ClipData oldData = clipboard.getPrimaryClip();
                if (oldData != null) {
                    int len = oldData.getItemCount();
                    if (len > 1) {
                        // The ClipData constructor needs an initial item, so item 1 seeds the new
                        // clip under the old description and items 2 onward are appended. For
                        // example, items [a, b, c] give len 3, seed b, then i=2 adds c, leaving
                        // [b, c].
                        ClipData newData = new ClipData(oldData.getDescription(), oldData.getItemAt(1));
                        for (int i = 2; i < len; i++) {
                            newData.addItem(oldData.getItemAt(i));
                        }
                        clipboard.setPrimaryClip(newData);
                    } else {
                        // With zero or one item the clipboard is replaced by an unlabeled
                        // plain-text clip holding an empty string rather than being cleared.
                        ClipData newData = ClipData.newPlainText(null, "");
                        clipboard.setPrimaryClip(newData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
