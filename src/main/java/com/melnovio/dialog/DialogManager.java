/*
 * Queues dialog requests and shows them one at a time through a single shared instance. A request
 * is shown only when no other dialog is active, dialogs are allowed, and its owner is null or the
 * active owner. When that dialog is dismissed, its dismiss listener pulls the next eligible entry.
 * Removal by request or by owner drops the matching queued entries and cancels the active dialog
 * if it matches.
 */
package com.melnovio.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogManager {

    public static interface DialogOwner {
    }

    private DialogOwner activeOwner;

    /** Set to false will prevent popping dialogs. */
    private boolean showDialogs = true;

    /**
     * Turning dialogs back on resumes the queue only when nothing is active, so a dialog already
     * showing is not doubled.
     */
    public void setShowDialogs(boolean showDialogs) {
        this.showDialogs = showDialogs;
        // If set to true, should check once
        if (this.showDialogs && activeDialog == null)
            showNextDialog();
    }

    /**
     * Should be called before a DialogOwner handle/start. It will prevent other
     * DialogOwner's dialog popup. @see removeDialogRequests
     */
    public void setActiveDialogOwner(DialogOwner owner) {
        // Changing the owner shows nothing by itself; queued entries of the new owner wait for the
        // next add, dismiss or setShowDialogs(true).
        this.activeOwner = owner;
    }

    public static class DialogEntry {
        private Context mContext;
        private DialogOwner owner;
        private DialogRequest request;

        DialogEntry(Context context, DialogOwner owner, DialogRequest req) {
            this.mContext = context;
            this.owner = owner;
            this.request = req;
        }
    }

    private static DialogManager INSTANCE = new DialogManager();

    private List<DialogEntry> requests = new ArrayList<DialogEntry>();

    private DialogEntry activeDialog;

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void addDialogRequest(Context context, DialogOwner owner,
            DialogRequest request) {
        requests.add(new DialogEntry(context, owner, request));
        if (activeDialog == null)
            showNextDialog();
    }

    private void showNextDialog() {
        
        // Cleared first so that, when dialogs are off or no entry qualifies, later adds try again
        // instead of waiting on a finished dialog.
        activeDialog = null;

        if (!showDialogs)
            return;
        
        for (DialogEntry entry : requests) {
            if (entry.owner == this.activeOwner || entry.owner == null) {
                // The break right after removal stops the loop from continuing over the changed
                // list, so only the first eligible entry in add order is shown.
                requests.remove(entry);
                showDialog(entry);
                break;
            }
        }
    }

    private void showDialog(final DialogEntry dialog) {

        activeDialog = dialog;

        dialog.request.showDialog(dialog.mContext);

        // register listener
        dialog.request.setDismissListener(new DialogRequest.DismissListener() {

            @Override
            public void onDismiss(DialogRequest request) {
                showNextDialog();
            }

        });
    }

    public void removeDialogRequest(DialogRequest request) {
        Iterator<DialogEntry> iterator = requests.iterator();
        while (iterator.hasNext()) {
            DialogEntry entry = iterator.next();
            if (entry.request.equals(request)) {
                iterator.remove();
            }
        }
        // cancel the active dialog
        if (activeDialog != null) {
            if (activeDialog.request.equals(request)) {
                // if dialog is showing, then cancel it
                if (activeDialog.request.isDialogShowing())
                    activeDialog.request.cancelDialog();
            }
        }
    }

    public void removeDialogRequests(DialogOwner src) {
        List<DialogEntry> newList = new ArrayList<DialogEntry>();
        for (DialogEntry entry : requests) {
            // Builds a new list rather than removing in place. Entries with a null owner are kept
            // unless src is itself null.
            if (entry.owner != src) {
                newList.add(entry);
            }
        }
        requests = newList;

        // cancel the active dialog
        if (activeDialog != null) {
            if (activeDialog.owner == src) {
                activeDialog.request.cancelDialog();
            }
        }
    }

}
