/*
 * Single-button alert with a caller-given title and message, shown as the plain dialog message
 * because there is no custom view. Only the Positive button gets text, so it is the only button
 * added. Its click calls onOK on the listener, which must implement this class's Listener.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.videomax.R;

public class JsAlertRequest extends BaseDialogRequest {
    public interface Listener extends DialogRequest.Listener {
        void onOK();
    }

    private String mTitle;
    private String message;

    public JsAlertRequest(String title, String message, Listener listener) {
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
        }
        return null;
    }

    @Override
    public void onDialogButtonClick(DialogButton button) {
        // Any button reaching here is reported as OK, since no other button exists.
        if (mListener != null) {
            ((Listener) mListener).onOK();
        }
    }
}
