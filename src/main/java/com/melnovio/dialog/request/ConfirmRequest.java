/*
 * Plain OK/Cancel confirmation with a caller-given title and message. With no custom view, the
 * base builder shows the message directly when it is non-empty. OK calls onConfirm and every other
 * button calls onCancel, so the listener must implement this class's Listener.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.videomax.R;

public class ConfirmRequest extends BaseDialogRequest {
    public interface Listener extends DialogRequest.Listener {
        void onConfirm();
    }

    private String mTitle;
    private String message;

    public ConfirmRequest(String title, String message, Listener listener) {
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
        return null;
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
        // With no listener, clicks are ignored.
        if (mListener == null) {
            return;
        }
        Listener listener = (Listener) mListener;
        if (button == DialogButton.Positive) {
            listener.onConfirm();
        } else {
            listener.onCancel(this);
        }
    }
}
