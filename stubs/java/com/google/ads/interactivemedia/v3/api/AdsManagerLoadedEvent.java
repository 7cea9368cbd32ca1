// Stand-in for the IMA SDK's AdsManagerLoadedEvent: hands over the manager of loaded ads.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {

    AdsManager getAdsManager();
}
