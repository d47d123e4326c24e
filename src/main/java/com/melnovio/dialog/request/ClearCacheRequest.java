/*
 * Shows a dialog with no title, message or buttons whose only content is a new ProgressBar,
 * created afresh on each getCustomView call. Because no button text is returned, the base builder
 * adds no buttons. The dialog therefore closes only through the base class's cancel or dismiss
 * paths.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovio.dialog.DialogRequest;

public class ClearCacheRequest extends BaseDialogRequest {
    public interface Listener extends DialogRequest.Listener {
        void onInit(ClearCacheRequest request);
    }

    private TextView progressView;

    public ClearCacheRequest(Listener listener) {
        super(listener);
    }

    @Override
    protected String getTitle(Context context) {
        return null;
    }

    @Override
    protected String getMessage(Context context) {
        return null;
    }

    @Override
    protected View getCustomView(LayoutInflater inflater, ViewGroup parent) {
        return new ProgressBar(inflater.getContext());
    }

    @Override
    protected String getButtonText(Context context, DialogRequest.DialogButton button) {
        return null;
    }

    @Override
    public void onDialogButtonClick(DialogRequest.DialogButton button) {
    }

    public void updateProgress(int percent) {
        if (progressView != null) {

        }
    }
}
