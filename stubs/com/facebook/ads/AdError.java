// Stand-in for the Facebook Audience Network SDK (not rebuilt): why an ad failed to load.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();
}
