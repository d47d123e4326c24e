/*
 * Answers a page's JavaScript alert once its dialog ends. OK confirms the pending JsResult and a
 * cancel cancels it, so the result is answered on both paths.
 */
package unnamed;

import android.webkit.JsResult;

import com.melnovio.browser.browserview.webview.AndroidWebChromeClient;
import com.melnovio.dialog.DialogRequest;
import com.melnovio.dialog.request.JsAlertRequest;

/** Answers the page's alert however its dialog ends. */
public class JsAlertResultCallback implements JsAlertRequest.Listener {

    private final JsResult result;

    public JsAlertResultCallback(AndroidWebChromeClient client, JsResult result) {
        this.result = result;
    }

    @Override
    public void onOK() {
        // Confirming releases the page's alert() call so its script can go on.
        result.confirm();
    }

    @Override
    public void onCancel(DialogRequest dialogRequest) {
        // A dialog closed without OK still answers the alert, through cancel.
        result.cancel();
    }
}
