/*
 * Holds a corner radius to be carried as a view tag.
 */
package com.zenrovik.ads.internal.image;

/**
 * Set as a view's tag: the corner radius, in px, that ResourceApi.loadImage gives the image.
 */
public class RoundedCornerTag {
    public final int radius;

    public RoundedCornerTag(int radius) {
        this.radius = radius;
    }
}
