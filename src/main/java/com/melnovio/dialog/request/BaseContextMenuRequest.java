/*
 * Base for dialogs that show a plain list of items instead of a message or custom view. Every
 * content and button hook here returns null, so by default the base builder adds no title, message
 * or buttons. createDialogBuilder then installs the subclass's getItems list with a click handler
 * built from this request. mOnMenuItemClickListener holds the callback meant to receive the
 * clicked item's index.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnovio.dialog.DialogRequest;

import unnamed.MenuItemClickHandler;

public abstract class BaseContextMenuRequest extends BaseDialogRequest {

    public interface OnMenuItemClickListener {
        public void onMenuItemClick(int index);
    }

    public OnMenuItemClickListener mOnMenuItemClickListener;

    public BaseContextMenuRequest(DialogRequest.Listener listener, OnMenuItemClickListener menuListener) {
        super(listener);
        mOnMenuItemClickListener = menuListener;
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
        return null;
    }

    @Override
    protected String getButtonText(Context context, DialogRequest.DialogButton button) {
        return null;
    }

    @Override
    public void onDialogButtonClick(DialogRequest.DialogButton button) {

    }

    @Override
    protected void createDialogBuilder(Context context) {
        super.createDialogBuilder(context);
        // This runs after the base builder, so the list is added on top of the cancel and dismiss
        // handlers already set there.
        mDialogBuilder.setItems(getItems(), new MenuItemClickHandler(this));
    }

    @Override
    protected void createDialog() {
        super.createDialog();
    }

    public abstract CharSequence[] getItems();

}
