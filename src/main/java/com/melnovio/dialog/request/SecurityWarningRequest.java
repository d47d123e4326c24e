/*
 * Asks what to do about a page's SSL error, with three buttons: proceed, view the certificate, or
 * cancel. The title and button labels come from string resources, and the message puts the failing
 * URL from the SslError into its format string. Clicks go to the listener's onConfirm,
 * onShowCertificate or the inherited onCancel.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.videomax.R;

/**
 * Warns about a page's SSL error: proceed, view the certificate, or cancel.
 */
public class SecurityWarningRequest extends BaseDialogRequest {
    public interface Listener extends DialogRequest.Listener {
        void onShowCertificate();

        void onConfirm();
    }

    /**
     * Only its URL is read, to fill the message.
     */
    private SslError mError;

    public SecurityWarningRequest(SslError error, Listener listener) {
        super(listener);
        mError = error;
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.web_dialog_security_warning_title);
    }

    @Override
    protected String getMessage(Context context) {
        return context.getString(R.string.web_dialog_security_warning_message, mError.getUrl());
    }

    @Override
    protected View getCustomView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    protected String getButtonText(Context context, DialogButton button) {
        switch (button) {
            case Positive:
                return context.getString(R.string.web_dialog_proceed_button);

            case Neutral:
                return context.getString(R.string.web_dialog_view_certificate_button);

            case Negative:
                return context.getString(R.string.web_dialog_cancel_button);
        }
        // Any button value not matched above gets a null label.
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
                listener.onConfirm();
                break;

            case Neutral:
                listener.onShowCertificate();
                break;

            // Negative and any other button fall back to a cancel, so only Positive leads to
            // onConfirm.
            default:
                listener.onCancel(this);
                break;
        }
    }
}
