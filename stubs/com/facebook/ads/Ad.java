// Stand-in for the Facebook Audience Network SDK (not rebuilt): an ad that its listeners are told
// about.
package com.facebook.ads;

public interface Ad {
}
