/*
 * Generic one-method callback that receives a single value of type V.
 */
package org.cocos2dx.lua;

public interface CallBack<V> {
    void callback(V v);
}
