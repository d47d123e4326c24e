/*
 * Copies plain text, labelled "text", to the system clipboard through a manager cached by init
 * from the application context; until init runs, copyText does nothing.
 */
package com.melnovio.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    private static ClipboardManager sClipboard;

    public static void init(Context context) {
        sClipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyText(String text) {
        if (sClipboard != null) {
            sClipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
