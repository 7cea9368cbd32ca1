// Stand-in for the IMA SDK's AdsRenderingSettings: the one setting the app sets.
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {

    private boolean enablePreloading;

    public void setEnablePreloading(boolean enablePreloading) {
        this.enablePreloading = enablePreloading;
    }
}
