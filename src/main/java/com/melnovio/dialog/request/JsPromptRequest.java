/*
 * Shows a page script's prompt. BaseDialogRequest asks this class for the title, message, custom
 * view and button labels, then reports the pressed button to onDialogButtonClick. The custom view
 * holds the message and an edit field filled with the default value. The field is kept so that a
 * positive click can read what was typed and pass it to onConfirm, while any other button reports
 * a cancel.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.videomax.R;

/**
 * OK/Cancel dialog with the page's message above a text field that starts with the default value.
 * OK hands the typed text to the listener.
 */
public class JsPromptRequest extends BaseDialogRequest {
    /**
     * Adds onConfirm for the typed text; a cancel arrives through the inherited onCancel.
     */
    public interface Listener extends DialogRequest.Listener {
        void onConfirm(String value);
    }

    private String mTitle;
    private String message;
    private String defaultValue;
    private EditText inputView;

    public JsPromptRequest(String title, String message, String defaultValue, Listener listener) {
        super(listener);
        mTitle = title;
        this.message = message;
        this.defaultValue = defaultValue;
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
        Context context = inflater.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(createMessageView(context, message));
        // Built on each call; the field keeps the last one, which is the one shown.
        inputView = new EditText(context);
        inputView.setText(defaultValue);
        content.addView(inputView);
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
        // Any button other than Positive and Negative, such as Neutral, gets a null label.
        return null;
    }

    @Override
    public void onDialogButtonClick(DialogButton button) {
        if (mListener == null) {
            return;
        }
        Listener listener = (Listener) mListener;
        // Only the positive button reads the field; every other button, Neutral included, counts
        // as a cancel.
        if (button == DialogButton.Positive) {
            listener.onConfirm(inputView.getText().toString());
        } else {
            listener.onCancel(this);
        }
    }
}
