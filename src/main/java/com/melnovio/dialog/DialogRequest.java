/*
 * Contract a dialog wrapper must meet so DialogManager can show, query and cancel it. Its cancel
 * and dismiss listeners report back, and dismissal advances the manager's queue.
 */
package com.melnovio.dialog;

import android.content.Context;

public interface DialogRequest{
	
	public static enum DialogButton {
		Positive,Negative,Neutral
	}
	
	public static interface Listener{
		void onCancel(DialogRequest dialog);
	}
	
	public static interface DismissListener{
		void onDismiss(DialogRequest dialog);
	}
	
	public void showDialog(Context context);
	public void cancelDialog();
	public boolean isDialogShowing();
	public void setListener(Listener listener);
	public void setDismissListener(DismissListener listener);
	
}
