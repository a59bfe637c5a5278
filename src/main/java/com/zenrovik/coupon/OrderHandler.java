/*
 * Callback the host app implements to apply pay and return orders, reporting success.
 */
package com.zenrovik.coupon;

public interface OrderHandler {
    boolean handlerPay(String order);
    boolean handlerReturn(String order);
}
