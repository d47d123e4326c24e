/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: only the
 * members the SDK calls. A load answers after a short delay on the main thread with a plain
 * placeholder ad that says it is a stand-in ad of its placement; an empty placement id gets no
 * fill (AdError 1001).
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private Dialog dialog;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        StandIn.load(placementId, new StandIn.Answer() {
            @Override
            public void filled() {
                loaded = true;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }

            @Override
            public void noFill() {
                if (listener != null) listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the placeholder in a dialog; a tap on it is the ad's click. */
    public boolean show() {
        if (!loaded) return false;
        TextView text = new TextView(context);
        text.setText(StandIn.text(placementId));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(InterstitialAd.this);
            }
        });
        dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
        if (listener != null) listener.onInterstitialDisplayed(this);
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
        if (dialog != null) dialog.dismiss();
    }
}
