/*
 * Hands a click on the neutral button to the dialog request as DialogButton.Neutral, whatever the
 * dialog or the which value.
 */
package unnamed;

import android.content.DialogInterface;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.dialog.request.BaseDialogRequest;

/**
 * Hands a click on the dialog's neutral button to its request.
 */
public final class NeutralButtonClickHandler implements DialogInterface.OnClickListener {
    private final BaseDialogRequest request;

    public NeutralButtonClickHandler(BaseDialogRequest request) {
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button is fixed by this class, so the which argument is not read.
        request.onDialogButtonClick(DialogRequest.DialogButton.Neutral);
    }
}
