// Stand-in for the Facebook Audience Network SDK (not rebuilt): banner heights.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
