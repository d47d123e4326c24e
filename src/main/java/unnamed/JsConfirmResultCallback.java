/*
 * Turns the outcome of a confirm dialog into the answer of the page's JavaScript confirm(), using
 * the JsResult handed over when the dialog was built.
 */
package unnamed;

import android.webkit.JsResult;

import com.melnovio.browser.browserview.webview.AndroidWebChromeClient;
import com.melnovio.dialog.DialogRequest;
import com.melnovio.dialog.request.ConfirmRequest;

/** Answers the page's confirm with OK or cancel. */
public class JsConfirmResultCallback implements ConfirmRequest.Listener {

    private final JsResult result;

    public JsConfirmResultCallback(AndroidWebChromeClient client, JsResult result) {
        this.result = result;
    }

    @Override
    public void onConfirm() {
        // Makes the page's confirm() return true.
        result.confirm();
    }

    @Override
    public void onCancel(DialogRequest dialogRequest) {
        // Makes the page's confirm() return false, whatever way the dialog was closed.
        result.cancel();
    }
}
