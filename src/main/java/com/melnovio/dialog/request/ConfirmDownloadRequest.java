/*
 * Asks the user to confirm a download removal, showing the message inside a custom layout with a
 * remove-file check box and OK/Cancel buttons. The box's change handler is built from this
 * request, and the static setRemoveFileChecked writes removeFileChecked. On OK that flag is passed
 * to onConfirm; any other button cancels.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.videomax.R;

import unnamed.RemoveFileCheckHandler;

public class ConfirmDownloadRequest extends BaseDialogRequest {
    public interface Listener extends DialogRequest.Listener {
        void onConfirm(boolean removeFile);
    }

    /**
     * Starts false, matching an unchecked box, and changes only through setRemoveFileChecked.
     */
    private boolean removeFileChecked;
    private String message;
    private String mTitle;

    // Entry point for the check box callback, which lives outside this class.
    public static boolean setRemoveFileChecked(ConfirmDownloadRequest request, boolean checked) {
        request.removeFileChecked = checked;
        // Returns the stored value so the caller can use it inline.
        return checked;
    }

    public ConfirmDownloadRequest(String title, String message, Listener listener) {
        super(listener);
        mTitle = title;
        this.message = message;
    }

    @Override
    protected String getTitle(Context context) {
        return mTitle;
    }

    @Override
    protected String getMessage(Context context) {
        return message;
    }

    @Override
    protected View getCustomView(LayoutInflater inflater, ViewGroup parent) {
        // Because a view is returned here, the base builder does not use getMessage as the dialog
        // message, so the text is set into the layout instead.
        View content = inflater.inflate(R.layout.dlg_confirm_remove_download_file, parent, false);
        TextView messageView = (TextView) content.findViewById(R.id.tv_confirm_remove_file);
        messageView.setText(message);
        CheckBox box = (CheckBox) content.findViewById(R.id.cb_confirm_remove_file);
        box.setOnCheckedChangeListener(new RemoveFileCheckHandler(this));
        return content;
    }

    @Override
    protected String getButtonText(Context context, DialogButton button) {
        switch (button) {
            case Positive:
                return context.getString(R.string.web_dialog_ok_button);

            case Negative:
                return context.getString(R.string.web_dialog_cancel_button);
        }
        return null;
    }

    @Override
    public void onDialogButtonClick(DialogButton button) {
        if (mListener == null) {
            return;
        }
        Listener listener = (Listener) mListener;
        if (button == DialogButton.Positive) {
            listener.onConfirm(removeFileChecked);
        } else {
            listener.onCancel(this);
        }
    }
}
