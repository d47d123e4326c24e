/*
 * Handles the button on the update-download toast by opening the downloads screen from the clicked
 * view's context; the controller passed in is not kept.
 */
package unnamed;

import android.os.Parcelable;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;
import com.melnovio.browser.Browser;
import com.melnovio.dialog.CheckingUpdateDialogController;

/** The update download toast's button opens the downloads screen. */
public class DownloadClickListener implements SuperToast.OnClickListener {

    public DownloadClickListener(CheckingUpdateDialogController controller) {
    }

    @Override
    public void onClick(View view, Parcelable token) {
        Browser.showDownloadActivity(view.getContext());
    }
}
