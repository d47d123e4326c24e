/*
 * List dialog whose items are the titles of the given ActionMenu entries, in list order. An item's
 * index in the dialog therefore equals its position in actionMenus, where the matching mAction can
 * be read. The optional title comes from setTitle, which must be called before showDialog for it
 * to appear.
 */
package com.melnovio.dialog.request;

import android.content.Context;

import com.melnovio.dialog.DialogRequest;

import java.util.ArrayList;

public class ContextMenuRequest extends BaseContextMenuRequest {
    public static class ActionMenu {
        public String mTitle;
        public int mAction;

        public ActionMenu(String title, int action) {
            mTitle = title;
            mAction = action;
        }
    }

    private ArrayList<ActionMenu> actionMenus;
    private String mTitle;

    public ContextMenuRequest(ArrayList<ActionMenu> actionMenus, DialogRequest.Listener listener,
            BaseContextMenuRequest.OnMenuItemClickListener menuListener) {
        super(listener, menuListener);
        this.actionMenus = actionMenus;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    protected String getTitle(Context context) {
        return mTitle;
    }

    @Override
    public CharSequence[] getItems() {
        CharSequence[] cs = null;
        // A null or empty list returns null rather than an empty array.
        if (actionMenus == null || actionMenus.size() == 0) {

        } else {
            int size = actionMenus.size();
            cs = new CharSequence[actionMenus.size()];
            for(int i=0; i<size; i++) {
                cs[i] = actionMenus.get(i).mTitle;
            }
        }
        return cs;
    }

}
