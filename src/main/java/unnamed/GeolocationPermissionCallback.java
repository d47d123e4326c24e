/*
 * Turns the outcome of a location-permission dialog into one call on WebView's geolocation
 * callback for the requesting origin: allow grants, while deny and cancel refuse. The false third
 * argument keeps each decision from being retained, so the page has to ask again next time.
 */
package unnamed;

import android.webkit.GeolocationPermissions;

import com.melnovio.browser.browserview.webview.AndroidWebChromeClient;
import com.melnovio.dialog.DialogRequest;
import com.melnovio.dialog.request.PermissionRequest;

/** Gives the page's origin the answer to its location request; nothing is remembered. */
public class GeolocationPermissionCallback implements PermissionRequest.Listener {

    private final GeolocationPermissions.Callback callback;
    private final String origin;

    public GeolocationPermissionCallback(AndroidWebChromeClient client,
            GeolocationPermissions.Callback callback, String origin) {
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onAllow() {
        callback.invoke(origin, true, false);
    }

    @Override
    public void onDeny() {
        callback.invoke(origin, false, false);
    }

    @Override
    public void onCancel(DialogRequest dialogRequest) {
        // Dismissing the dialog counts as a refusal, so the page still gets an answer.
        callback.invoke(origin, false, false);
    }
}
