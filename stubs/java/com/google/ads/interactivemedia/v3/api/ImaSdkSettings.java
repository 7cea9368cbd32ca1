// Stand-in for the IMA SDK's ImaSdkSettings: the app only passes it on to createAdsLoader.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
