package com.google.android.gms.ads.interstitial;

/**
 * Stand-in for the ad service's interstitial ad, which is not served here. CallSettingDialog1 only
 * declares a field of this type and never loads or shows an ad, so it has no members.
 */
public abstract class InterstitialAd {
}
