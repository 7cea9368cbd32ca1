// Stand-in for the IMA SDK's AdsManager: the calls made on the manager of loaded ads. The stand-in
// AdsLoader never loads ads, so no manager is ever made.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init(AdsRenderingSettings settings);

    void start();

    void destroy();
}
