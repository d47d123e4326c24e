/*
 * Turns the outcome of a prompt dialog into the answer of the page's JavaScript prompt(), passing
 * back the text the user typed.
 */
package unnamed;

import android.webkit.JsPromptResult;

import com.melnovio.browser.browserview.webview.AndroidWebChromeClient;
import com.melnovio.dialog.DialogRequest;
import com.melnovio.dialog.request.JsPromptRequest;

/** Answers the page's prompt with the typed text, or cancels it. */
public class JsPromptResultCallback implements JsPromptRequest.Listener {

    private final JsPromptResult result;

    public JsPromptResultCallback(AndroidWebChromeClient client, JsPromptResult result) {
        this.result = result;
    }

    @Override
    public void onConfirm(String value) {
        // The given text becomes the return value of the page's prompt().
        result.confirm(value);
    }

    @Override
    public void onCancel(DialogRequest dialogRequest) {
        // A cancelled prompt makes the page's prompt() return null.
        result.cancel();
    }
}
