/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which is not rebuilt here: only the
 * members the SDK calls. A load answers after a short delay on the main thread with a plain
 * placeholder ad that says it is a stand-in ad of its placement; an empty placement id gets no
 * fill (AdError 1001).
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private static int count;

    private final String placementId;
    private final String id;
    private AdListener listener;
    private List<View> clickViews = Collections.emptyList();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
        synchronized (NativeAd.class) {
            this.id = placementId + "#" + (++count);
        }
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        StandIn.load(placementId, new StandIn.Answer() {
            @Override
            public void filled() {
                if (listener != null) listener.onAdLoaded(NativeAd.this);
            }

            @Override
            public void noFill() {
                if (listener != null) listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return "Stand-in ad";
    }

    public String getAdBody() {
        return StandIn.text(placementId);
    }

    /** The stand-in has no pages and no pictures. */
    public String getAdChoicesLinkUrl() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /** A tap on any of the views is the ad's click. */
    public void registerViewForInteraction(View view, List<View> views) {
        unregisterView();
        clickViews = views;
        for (View v : views) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public void unregisterView() {
        for (View v : clickViews) v.setOnClickListener(null);
        clickViews = Collections.emptyList();
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Rating {
        private final double value;

        public Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }
}
