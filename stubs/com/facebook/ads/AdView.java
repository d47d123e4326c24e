/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: only the
 * members the SDK calls. A load answers after a short delay on the main thread with a plain
 * placeholder ad that says it is a stand-in ad of its placement; an empty placement id gets no
 * fill (AdError 1001).
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF3B5998);
        setTextColor(Color.WHITE);
        if (adSize.height > 0) {
            setMinHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(AdView.this);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        destroyed = false;
        StandIn.load(placementId, new StandIn.Answer() {
            @Override
            public void filled() {
                if (destroyed) return;
                setText(StandIn.text(placementId));
                if (listener != null) listener.onAdLoaded(AdView.this);
            }

            @Override
            public void noFill() {
                if (!destroyed && listener != null) listener.onError(AdView.this, AdError.NO_FILL);
            }
        });
    }

    public void disableAutoRefresh() {
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
