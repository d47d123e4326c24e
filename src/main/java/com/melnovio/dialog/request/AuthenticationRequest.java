/*
 * Shows an HTTP login dialog with realm text, username and password fields and a save-password
 * box, pre-filled from PasswordStorage using the title as the key. The base class calls
 * getCustomView while building the dialog, and that call stores the three widgets in fields.
 * onDialogButtonClick later reads those fields, so a click only works after the dialog has been
 * built. A positive click passes the typed credentials to the listener and, when the box is
 * checked, writes them back under the same title.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melnovio.browser.common.PasswordStorage;
import com.melnovio.dialog.DialogRequest;
import com.melnovio.videomax.R;

public class AuthenticationRequest extends BaseDialogRequest {
    private String title;
    private String realm;
    private EditText usernameView;
    private EditText passwordView;
    private CheckBox savePasswordBox;
    /**
     * When true, the box is never visible or checked, so credentials from this dialog are not
     * stored.
     */
    private boolean hideSavePassword;

    public interface Listener extends DialogRequest.Listener {
        void onLogin(String username, String password);
    }

    public AuthenticationRequest(String title, String realm, boolean hideSavePassword, Listener listener) {
        super(listener);
        this.title = title;
        this.realm = realm;
        this.hideSavePassword = hideSavePassword;
    }

    @Override
    protected String getTitle(Context context) {
        return title;
    }

    @Override
    protected String getMessage(Context context) {
        return null;
    }

    @Override
    protected View getCustomView(LayoutInflater inflater, ViewGroup parent) {
        // The base class calls this twice during one build, and each call inflates a fresh layout
        // and re-points the widget fields. The fields therefore end up on the second copy, which
        // is the one the dialog shows.
        ViewGroup content = (ViewGroup)inflater.inflate(R.layout.authentication_dialog, parent, false /* attachToRoot */);
        ((TextView)content.findViewById(R.id.authentication_realm)).setText(realm);
        savePasswordBox = (CheckBox)content.findViewById(R.id.authentication_save_password);
        // The box is unchecked and hidden; the stored-entry branch below leaves a hidden box
        // unchecked.
        if (hideSavePassword) {
            savePasswordBox.setChecked(false);
            savePasswordBox.setVisibility(View.GONE);
        }

        usernameView = (EditText)content.findViewById(R.id.authentication_username);
        passwordView = (EditText)content.findViewById(R.id.authentication_password);
        // A stored non-empty entry pre-fills both fields and pre-checks the save box if shown.
        PasswordStorage.Entry entry = PasswordStorage.getHttpAuthUsernamePassword(title);
        if (entry != null && !entry.isEmpty()) {
            usernameView.setText(entry.username);
            passwordView.setText(entry.password);
            savePasswordBox.setChecked(!hideSavePassword);
        }
        return content;
    }

    @Override
    protected String getButtonText(Context context, DialogRequest.DialogButton button) {
        switch (button) {
            case Positive:
                return context.getString(R.string.web_dialog_login_button);

            case Negative:
                return context.getString(R.string.web_dialog_cancel_button);
        }
        return null;
    }

    @Override
    public void onDialogButtonClick(DialogRequest.DialogButton button) {
        // Positive logs in; Negative cancels the request, as the back key does.
        if (mListener != null) {
            // This cast requires that any listener, including one set later through setListener,
            // implements this class's Listener.
            Listener listener = (Listener)mListener;
            if (button == DialogRequest.DialogButton.Positive) {
                String username = usernameView.getText().toString();
                String password = passwordView.getText().toString();
                listener.onLogin(username, password);
                // Saving happens after onLogin returns and uses the title as the key, the same key
                // the lookup in getCustomView uses.
                if (savePasswordBox.isChecked()) {
                    PasswordStorage.setHttpAuthUsernamePassword(title, username, password);
                }
            } else if (button == DialogRequest.DialogButton.Negative) {
                listener.onCancel(this);
            }
        }
    }
}
