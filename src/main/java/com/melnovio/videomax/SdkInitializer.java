package com.melnovio.videomax;

import android.content.Context;

import com.talbenix.sdk.library.TalbenixAdSDK;

/** Initialises the bundled ad SDK, whose app key is the manifest's "appKey" meta-data. */
public class SdkInitializer {

    public static void init(Context context) {
        TalbenixAdSDK.getInstance().init(context);
    }
}
