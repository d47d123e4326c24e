package com.melnovio.videomax.model;

import android.content.Context;

/** The app's channel model; init keeps the application context for its later users. */
public class ChannelModel {

    private static ChannelModel INSTANCE;

    private Context mContext;

    public static synchronized ChannelModel instance() {
        if (INSTANCE == null) {
            INSTANCE = new ChannelModel();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
