/*
 * Host callback that receives event strings posted by the coupon page.
 */
package com.zenrovik.coupon;

public interface EventSender {
    void postEvent(String event);
}
