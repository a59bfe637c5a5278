/*
 * Something that can load an ad.
 */
package com.zenrovik.ads.internal.core;

public interface Advertising {
    void load();
}
