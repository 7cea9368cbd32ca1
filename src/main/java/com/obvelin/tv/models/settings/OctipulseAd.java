/*
 * Ad placement description whose getType maps the AdType and Provider text onto an AdsType value.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.enums.AdsType;

import java.io.Serializable;

@SuppressWarnings("unused")
public class OctipulseAd implements Serializable {
    @SerializedName(value = "AdId")
    public String adId;
    @SerializedName(value = "Provider")
    public String provider;
    @SerializedName(value = "AdType")
    public String adType;
    @SerializedName(value = "mediaUrl")
    public String mediaUrl;
    @SerializedName(value = "VideoUnits")
    public String VideoUnits;
    @SerializedName(value = "Size")
    public String adSize;
    @SerializedName(value = "Frequency")
    public int frequency;

    /**
     * The checks run in order. Interstitial and banner need provider "dfp", while VAST also
     * accepts "mvast" with any provider. Any other type has its hyphens turned into underscores
     * and its upper-cased name looked up. Any exception, such as a null adType, a null provider on
     * the dfp checks, or an unknown name, yields BANNER.
     */
    public AdsType getType() {
        try {
            if (adType.equalsIgnoreCase(AdsType.INTERSTITIAL.name()) && provider.equalsIgnoreCase("dfp")) {
                return AdsType.INTERSTITIAL;
            } else if (adType.equalsIgnoreCase(AdsType.VAST.name()) || adType.equalsIgnoreCase("mvast")) {
                return AdsType.VAST;
            } else if ((adType.equalsIgnoreCase(AdsType.BANNER.name()) || adType.equalsIgnoreCase("mobileBanner")) && provider.equalsIgnoreCase("dfp")) {
                return AdsType.BANNER;
            } else {
                return AdsType.valueOf(adType.replaceAll("-", "_").toUpperCase());
            }
        } catch (Exception ex) {
            return AdsType.BANNER;
        }
    }
}
