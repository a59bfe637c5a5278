/*
 * Processes a JSON array of orders. Each entry must match the current user and device and carry a
 * valid SHA-1 signature over its other fields plus the SDK key. Accepted pay or return entries are
 * reduced to currency and price and passed to CouponSdk.mOrderHandler. The handler's result is
 * reported through ApiService as 1 or 0, together with the transaction id and price.
 */
package com.zenrovik.coupon;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Orders {

    static void dealOrders(JSONArray jsonArray){
        if (jsonArray == null || jsonArray.length() == 0){
            return;
        }
        // Each entry has its own try, so a bad entry is skipped without stopping the rest.
        for (int i=0;i<jsonArray.length();i++){
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (isAppOrder(jsonObject) && signature(jsonObject)){
                try {
                    // The copy keeps only the named keys present in the entry, so the handler
                    // never sees trans_id, type or signature.
                    final JSONObject order = new JSONObject(jsonObject, new String[]{"currency", "price"});
                    final String orderStr = order.toString();
                    final String type = jsonObject.optString("type");
                    final String transId = jsonObject.optString("trans_id");
                    // optDouble gives NaN when price is missing or not numeric.
                    final float price = (float) jsonObject.optDouble("price");
                    if (TextUtils.equals(type, "pay")){
                        ApiService.pay(transId, CouponSdk.mOrderHandler.handlerPay(orderStr) ? 1 : 0, price);
                    }else if (TextUtils.equals(type, "return")){
                        ApiService.returnOrder(transId, CouponSdk.mOrderHandler.handlerReturn(orderStr) ? 1 : 0, price);
                    }
                }catch (Throwable e){
                    Log.printStackTrace(e);
                }
            }
        }
    }

    static boolean isAppOrder(JSONObject jsonObject){
        if (jsonObject == null){
            return false;
        }
        // A missing field reads as an empty string, and TextUtils.equals never matches a null
        // mUserId against it.
        return TextUtils.equals(jsonObject.optString("app_user_id"), CouponSdk.mUserId)
                && TextUtils.equals(jsonObject.optString("udid"), WudiPre.getUDID());
    }

    static boolean signature(JSONObject jsonObject){
        if (jsonObject == null || jsonObject.length() == 0) {
            return false;
        }
        final String sign = jsonObject.optString("signature");
        if (TextUtils.isEmpty(sign))return false;
        final Iterator<String> keys = jsonObject.keys();
        final List<String> keyList = new ArrayList<>();
        while (keys.hasNext()){
            final String key = keys.next();
            if (key != null && !key.equals("signature")){
                keyList.add(key);
            }
        }
        // Sorting with the AuthInterceptor comparator fixes the field order, so the hashed text
        // does not depend on the JSON key iteration order.
        Collections.sort(keyList, new AuthInterceptor(null));
        final StringBuilder builder = new StringBuilder();
        for (String key:keyList){
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(jsonObject.optString(key));
        }
        // Example: fields price=9.99 and type=pay become "price=9.99&type=pay" (in the
        // comparator's order), with the SDK key appended directly and no separator; the hex digest
        // is then compared ignoring case.
        return sign.equalsIgnoreCase(Utils.getSHA1(builder.append(CouponSdk.mSdkKey).toString()));
    }
}
