package unnamed;

import android.content.Intent;

import com.melnovio.browser.browserview.webview.AndroidWebChromeClient;
import com.melnovio.browser.common.FileSelectHandler;

/** The file chooser's intent goes out through the delegate; its result back to the page. */
public class FileSelectCallback implements FileSelectHandler.SelectFileListener {

    private final AndroidWebChromeClient client;

    public FileSelectCallback(AndroidWebChromeClient client) {
        this.client = client;
    }

    @Override
    public void onSelectFileResult(boolean success, String filePath) {
        AndroidWebChromeClient.deliverSelectFileResult(client, success, filePath);
    }

    @Override
    public boolean onRequestShowIntent(Intent i, int requestCode) {
        return client.mDelegate.requestSelectFile(i);
    }
}
