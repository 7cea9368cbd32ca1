/*
 * Callback pair for a request that delivers one string result and switches a progress indicator on
 * or off.
 */
package com.obvelin.tv.interfaces;

public interface PostListener {
    void onDataReady(String data);
    void setProgressVisibility(boolean state);
}
