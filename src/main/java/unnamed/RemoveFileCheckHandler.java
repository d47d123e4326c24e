package unnamed;

import android.widget.CompoundButton;

import com.melnovio.dialog.request.ConfirmDownloadRequest;

/**
 * Keeps the request's "remove file" choice in step with its check box.
 */
public final class RemoveFileCheckHandler implements CompoundButton.OnCheckedChangeListener {
    private final ConfirmDownloadRequest request;

    public RemoveFileCheckHandler(ConfirmDownloadRequest request) {
        this.request = request;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ConfirmDownloadRequest.setRemoveFileChecked(request, isChecked);
    }
}
