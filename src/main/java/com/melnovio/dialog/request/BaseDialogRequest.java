/*
 * Provides the template for the app's AlertDialog requests. showDialog builds an
 * AlertDialog.Builder from the subclass hooks for title, message, custom view and button text,
 * then creates the dialog and shows it. Button, cancel and dismiss handlers are built from this
 * request, and the static notifyCancel and notifyDismiss give code outside the class a way to
 * reach the private listener calls. mDialog doubles as state: while it is null the dialog has not
 * been shown, so cancelDialog and dismissDialog expect showDialog to have run first.
 */
package com.melnovio.dialog.request;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnovio.dialog.DialogRequest;
import com.melnovio.utils.AssertUtils;
import com.melnovio.videomax.R;

import unnamed.DialogCancelHandler;
import unnamed.DialogDismissHandler;
import unnamed.NegativeButtonClickHandler;
import unnamed.NeutralButtonClickHandler;
import unnamed.PositiveButtonClickHandler;

public abstract class BaseDialogRequest implements DialogRequest {
    /**
     * Receives onCancel; several subclasses also cast it to their own Listener type to report
     * button clicks.
     */
    protected DialogRequest.Listener mListener;
    protected AlertDialog.Builder mDialogBuilder;
    protected AlertDialog mDialog;
    /**
     * Kept separate from mListener and only told through notifyDismiss.
     */
    private DialogRequest.DismissListener dismissListener;

    // Entry points for the dialog callbacks, which live outside this class.
    public static void notifyCancel(BaseDialogRequest request) {
        request.notifyCancelListener();
    }

    public static void notifyDismiss(BaseDialogRequest request) {
        request.notifyDismissListener();
    }

    public BaseDialogRequest(DialogRequest.Listener listener) {
        mListener = listener;
    }

    protected void createDialogBuilder(Context context) {
        mDialogBuilder = new AlertDialog.Builder(context, R.style.DialogStyle);
        // This holder serves only as the parent for a trial getCustomView call and is not the one
        // the dialog shows.
        LinearLayout contentHolder = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_content_holder, null, false);
        // A non-null custom view wins and is wrapped by createHolderView, which calls
        // getCustomView a second time. Otherwise a non-empty message becomes the plain builder
        // message, and with neither the dialog has no body. For example, ConfirmRequest returns no
        // view and a message, so setMessage is used.
        if (getCustomView(LayoutInflater.from(context), contentHolder) != null) {
            mDialogBuilder.setView(createHolderView(context));
        } else if (!TextUtils.isEmpty(getMessage(context))) {
            mDialogBuilder.setMessage(getMessage(context));
        }

        String title = getTitle(context);
        if (!TextUtils.isEmpty(title)) {
            mDialogBuilder.setTitle(title);
        }

        // A button is added only when its text is non-empty, so returning null or "" from
        // getButtonText leaves that button out.
        String positiveButton = getButtonText(context, DialogRequest.DialogButton.Positive);
        if (!TextUtils.isEmpty(positiveButton)) {
            mDialogBuilder.setPositiveButton(positiveButton, new PositiveButtonClickHandler(this));
        }

        String neutralButton = getButtonText(context, DialogRequest.DialogButton.Neutral);
        if (!TextUtils.isEmpty(neutralButton)) {
            mDialogBuilder.setNeutralButton(neutralButton, new NeutralButtonClickHandler(this));
        }

        String negativeButton = getButtonText(context, DialogRequest.DialogButton.Negative);
        if (!TextUtils.isEmpty(negativeButton)) {
            mDialogBuilder.setNegativeButton(negativeButton, new NegativeButtonClickHandler(this));
        }

        // Cancel and dismiss handlers are set on every dialog, list dialogs included, because
        // those subclasses call this method first.
        mDialogBuilder.setOnCancelListener(new DialogCancelHandler(this));

        mDialogBuilder.setOnDismissListener(new DialogDismissHandler(this));
    }

    protected void createDialog() {
        mDialog = mDialogBuilder.create();
    }

    @Override
    public void showDialog(Context context) {
        // mDialog is not reset when the dialog closes, so showing a request a second time, even
        // after dismissal, also reaches this branch.
        if (mDialog != null) {
            // Opening the same request multi-times is an error.
            AssertUtils.fail();
            return;
        }

        // The order matters: createDialog reads mDialogBuilder, and show needs the mDialog that
        // createDialog assigns.
        createDialogBuilder(context);
        createDialog();
        mDialog.show();
    }

    @Override
    public boolean isDialogShowing() {
        return mDialog != null ? mDialog.isShowing() : false;
    }

    @Override
    public void cancelDialog() {
        if (mDialog == null) {
            // The dialog hasn't been shown yet, or it has been
            // dismissed.
            AssertUtils.fail();
        } else {
            // The listener receives onCancel before the dialog is dismissed.
            notifyCancelListener();
            mDialog.dismiss();
        }
    }

    protected void dismissDialog() {
        if (mDialog == null) {
            // The dialog hasn't been shown yet, or it has been
            // dismissed.
            AssertUtils.fail();
        } else {
            mDialog.dismiss();
        }
    }

    private void notifyCancelListener() {
        if (mListener != null) {
            mListener.onCancel(this);
        }
    }

    private void notifyDismissListener() {
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    /**
     * Inflates a fresh holder and puts the custom view into its content frame, falling back to a
     * TextView of the message. The child keeps its own layout params when it has them; otherwise
     * it gets full width and wrapped height.
     */
    protected View createHolderView(Context context) {
        LinearLayout contentHolder = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_content_holder, null, false);
        FrameLayout content = (FrameLayout) contentHolder.findViewById(R.id.hold_content);
        View dialogView = getCustomView(LayoutInflater.from(context), contentHolder);
        if (dialogView == null) {
            dialogView = createMessageView(context, getMessage(context));
        }
        ViewGroup.LayoutParams lp = null;
        // Any exception thrown while reading the params is swallowed and treated as having no
        // params.
        try {
            lp = dialogView.getLayoutParams();
        } catch (Exception e) {
        }
        if (lp != null) {
            content.addView(dialogView, new FrameLayout.LayoutParams(lp));
        } else {
            content.addView(dialogView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return contentHolder;
    }

    /**
     * Left-aligned, vertically centred text in DialogMessageStyle, used only when getCustomView
     * returns null inside createHolderView.
     */
    protected View createMessageView(Context context, String message) {
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextAppearance(context, R.style.DialogMessageStyle);
        messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return messageView;
    }

    protected abstract String getTitle(Context context);

    protected abstract String getMessage(Context context);

    /**
     * Subclass can override this to provide a custom content view.
     */
    protected abstract View getCustomView(LayoutInflater inflater, ViewGroup parent);

    /**
     * During creation of the dialog in base class, subclass uses this to get the button
     * text for the corresponding button. If null is returned, no such button will be added.
     */
    protected abstract String getButtonText(Context context, DialogRequest.DialogButton button);

    /**
     * Called when a button of the dialog is clicked.
     */
    public abstract void onDialogButtonClick(DialogRequest.DialogButton button);

    @Override
    public final void setListener(DialogRequest.Listener listener) {
        mListener = listener;
    }

    @Override
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

}
