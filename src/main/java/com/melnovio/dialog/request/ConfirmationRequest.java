/*
 * OK/Cancel dialog whose title and message come from string resource IDs, looked up each time the
 * dialog is built. An ID of zero or below means no title or no message. OK calls
 * onPositiveButtonClick and every other button calls onNegativeButtonClick, leaving onCancel to
 * the base class's cancel path. DefaultListener provides empty callbacks, so a subclass of it
 * overrides only what it needs.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.videomax.R;

public class ConfirmationRequest extends BaseDialogRequest {
    public static class DefaultListener implements ConfirmationRequest.Listener {
        @Override
        public void onPositiveButtonClick() {
        }

        @Override
        public void onNegativeButtonClick() {
        }

        @Override
        public void onCancel(DialogRequest dialogRequest) {
        }
    }

    public interface Listener extends DialogRequest.Listener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    /**
     * The constructor always overwrites these -1 values. Any value of zero or below counts as
     * absent in getTitle and getMessage.
     */
    private int titleResId = -1;
    private int messageResId = -1;

    public ConfirmationRequest(int titleResId, int messageResId, Listener listener) {
        super(listener);
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }

    @Override
    protected String getTitle(Context context) {
        // For example, a titleResId of 0 yields null, so the base builder sets no title.
        return titleResId <= 0 ? null : context.getString(titleResId);
    }

    @Override
    protected String getMessage(Context context) {
        return messageResId <= 0 ? null : context.getString(messageResId);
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
        if (mListener == null) {
            return;
        }
        Listener listener = (Listener) mListener;
        switch (button) {
            case Positive:
                listener.onPositiveButtonClick();
                break;

            // Negative, like any button other than Positive, maps to onNegativeButtonClick rather
            // than onCancel.
            default:
                listener.onNegativeButtonClick();
                break;
        }
    }
}
