package unnamed;

import android.content.DialogInterface;

import com.melnovio.dialog.request.BaseDialogRequest;

/**
 * Tells the request's dismiss listener (the dialog queue) that the dialog has closed.
 */
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    private final BaseDialogRequest request;

    public DialogDismissHandler(BaseDialogRequest request) {
        this.request = request;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        BaseDialogRequest.notifyDismiss(request);
    }
}
