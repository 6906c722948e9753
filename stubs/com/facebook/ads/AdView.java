// Stand-in for the Facebook Audience Network SDK (not rebuilt): no ad network can be reached here,
// so a banner is an empty View and every load reports no fill to its listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public void disableAutoRefresh() {
    }

    public void destroy() {
    }
}
