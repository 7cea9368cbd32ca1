/*
 * Enumerates the kinds of advertisement: interstitial, banner and VAST.
 */
package com.obvelin.tv.enums;

public enum AdsType {
    INTERSTITIAL, BANNER , VAST
}
