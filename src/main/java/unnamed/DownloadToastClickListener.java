/*
 * Opens the downloads screen when the download toast's button is pressed, starting it from the
 * delegate's activity rather than from the clicked view.
 */
package unnamed;

import android.os.Parcelable;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;
import com.melnovio.browser.Browser;

/** The download toast's button opens the downloads screen. */
public class DownloadToastClickListener implements SuperToast.OnClickListener {

    private final Browser.BrowserViewDelegate delegate;

    public DownloadToastClickListener(Browser.BrowserViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view, Parcelable token) {
        // The activity is fetched at click time, so it is the one the delegate holds when the
        // click happens.
        Browser.showDownloadActivity(delegate.getActivity());
    }
}
