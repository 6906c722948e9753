// Stand-in for Google Mobile Ads (AdMob, not rebuilt): banner sizes.
package com.google.android.gms.ads;

public enum AdSize {
    SMART_BANNER
}
