package unnamed;

import android.content.DialogInterface;

import com.melnovio.dialog.request.BaseDialogRequest;

/**
 * Tells the request's listener that the user cancelled the dialog (back key or outside touch).
 */
public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    private final BaseDialogRequest request;

    public DialogCancelHandler(BaseDialogRequest request) {
        this.request = request;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        BaseDialogRequest.notifyCancel(request);
    }
}
