package com.duapps.ad.entity.strategy;

import android.view.View;

/**
 * Stand-in for the DU ad SDK (an ad service that can't be had): a loaded ad, which keeps the view
 * it is shown in.
 */
public class a {
    private View view;

    public void a(View view) {
        this.view = view;
    }
}
