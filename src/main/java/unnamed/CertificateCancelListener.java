package unnamed;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.dialog.request.CertificateRequest;

/**
 * Cancelling the certificate viewer counts as closing it: the caller is told it is done.
 */
public final class CertificateCancelListener implements DialogRequest.Listener {
    private final CertificateRequest.Listener listener;

    public CertificateCancelListener(CertificateRequest.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogRequest dialog) {
        if (listener != null) {
            listener.onShowCertificateDone();
        }
    }
}
