/*
 * Displays an SSL certificate's subject, issuer and validity period in a custom view with a single
 * OK button. The base class's cancel listener is a CertificateCancelListener wrapping the caller's
 * listener. The OK click calls onShowCertificateDone on that same listener directly.
 */
package com.melnovio.dialog.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.http.SslCertificate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.videomax.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CertificateCancelListener;

public class CertificateRequest extends BaseDialogRequest {

    /**
     * This interface is not a DialogRequest.Listener, which is why the constructor wraps it before
     * handing it to the base class.
     */
    public interface Listener {
        public void onShowCertificateDone();
    }

    private final SslCertificate mCertificate;
    private CertificateRequest.Listener certificateListener;

    public CertificateRequest(SslCertificate certificate, CertificateRequest.Listener listener) {
        super(new CertificateCancelListener(listener));
        mCertificate = certificate;
        certificateListener = listener;
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.web_dialog_show_certificate_dialog_title);
    }

    @Override
    protected String getMessage(Context context) {
        return null;
    }

    @SuppressLint({"SimpleDateFormat", "InflateParams"})
    @Override
    protected View getCustomView(LayoutInflater inflater, ViewGroup parent) {
        ViewGroup content = (ViewGroup)inflater.inflate(
                R.layout.show_certificate_dialog, parent, false /* attachToRoot */);
        Resources res = inflater.getContext().getResources();

        SslCertificate.DName issuedTo = mCertificate.getIssuedTo();
        // A null subject leaves the issued-to view with its layout text; the issuer branch below
        // behaves the same way.
        if (issuedTo != null) {
            // The common name, organization and organizational unit fill the shared organization
            // template in that order.
            String to = res.getString(R.string.web_dialog_certificate_dialog_organization_template,
                    issuedTo.getCName(), issuedTo.getOName(), issuedTo.getUName());

            TextView issuedToView = (TextView) content.findViewById(R.id.show_certificate_dialog_issued_to);
            issuedToView.setText(to);
        }

        SslCertificate.DName issuedBy = mCertificate.getIssuedBy();
        if (issuedBy != null) {
            String by = res.getString(R.string.web_dialog_certificate_dialog_organization_template,
                    issuedBy.getCName(), issuedBy.getOName(), issuedBy.getUName());

            TextView issuedByView = (TextView) content.findViewById(R.id.show_certificate_dialog_issued_by);
            issuedByView.setText(by);
        }

        Date expiresOn = mCertificate.getValidNotAfterDate();
        Date issuedOn = mCertificate.getValidNotBeforeDate();
        TextView validityView = (TextView) content.findViewById(R.id.show_certificate_dialog_validity);
        // Both dates are formatted as year-month-day digits in the device's default time zone and
        // placed into the validity template, issue date first, then expiry.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String validity = res.getString(R.string.web_dialog_certificate_dialog_validity_template,
                dateFormat.format(issuedOn), dateFormat.format(expiresOn));
        validityView.setText(validity);

        return content;
    }

    @Override
    protected String getButtonText(Context context, DialogRequest.DialogButton button) {
        switch (button) {
            case Positive:
                return context.getString(R.string.web_dialog_ok_button);

            default:
                return null;
        }
    }

    @Override
    public void onDialogButtonClick(DialogRequest.DialogButton button) {
        // Only the Positive button is ever added, since getButtonText returns null for the others,
        // so this reports the OK click.
        if (certificateListener != null) {
            certificateListener.onShowCertificateDone();
        }
    }
}
