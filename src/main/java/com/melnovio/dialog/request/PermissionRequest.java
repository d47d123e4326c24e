/*
 * Base for dialogs that ask the user to allow or deny a page's request. It has no custom view,
 * labels the two buttons Allow and Deny from string resources, and maps a positive click to
 * onAllow and any other click to onDeny; subclasses add only the title and message.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.videomax.R;

/**
 * Allow/Deny dialog; subclasses give the title and message.
 */
public abstract class PermissionRequest extends BaseDialogRequest {
    public interface Listener extends DialogRequest.Listener {
        void onAllow();

        void onDeny();
    }

    public PermissionRequest(Listener listener) {
        super(listener);
    }

    @Override
    protected View getCustomView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    protected String getButtonText(Context context, DialogButton button) {
        switch (button) {
            case Positive:
                return context.getString(R.string.web_dialog_allow_button);

            case Negative:
                return context.getString(R.string.web_dialog_deny_button);
        }
        // Buttons other than Positive and Negative get a null label.
        return null;
    }

    @Override
    public void onDialogButtonClick(DialogButton button) {
        if (mListener == null) {
            return;
        }
        Listener listener = (Listener) mListener;
        if (button == DialogButton.Positive) {
            listener.onAllow();
        } else {
            listener.onDeny();
        }
    }
}
