/*
 * ConfirmRequest under another type name, with the same title, message, buttons and listener.
 */
package com.melnovio.dialog.request;

public class JsConfirmRequest extends ConfirmRequest {

    public JsConfirmRequest(String title, String message, ConfirmRequest.Listener listener) {
        super(title, message, listener);
    }
}
