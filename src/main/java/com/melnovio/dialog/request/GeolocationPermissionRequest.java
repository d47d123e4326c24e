/*
 * Geolocation variant of PermissionRequest that supplies only a fixed title and a message with the
 * requesting URL inserted into its format string. Everything else is inherited from
 * PermissionRequest.
 */
package com.melnovio.dialog.request;

import android.content.Context;

import com.melnovio.videomax.R;

public class GeolocationPermissionRequest extends PermissionRequest {

    private String mUrl;

    public GeolocationPermissionRequest(String url, PermissionRequest.Listener listener) {
        super(listener);
        mUrl = url;
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.web_dialog_geolocation_permission_dialog_title);
    }

    @Override
    protected String getMessage(Context context) {
        return context.getString(R.string.web_dialog_geolocation_permission_dialog_message, mUrl);
    }
}
