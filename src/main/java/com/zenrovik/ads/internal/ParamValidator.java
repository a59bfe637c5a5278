/*
 * Checks for a required string parameter that logs why it was rejected.
 */
package com.zenrovik.ads.internal;

import android.text.TextUtils;

public final class ParamValidator {

    private static final String TAG = "ParamValidator";

    private ParamValidator() {
    }

    /**
     * False, with the message logged, for a null or empty value.
     */
    public static boolean isValid(String value, String message) {
        // TextUtils.isEmpty is true for both null and zero-length text.
        if (TextUtils.isEmpty(value)) {
            Log.e(TAG, message);
            return false;
        }
        return true;
    }
}
