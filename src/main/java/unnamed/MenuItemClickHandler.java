package unnamed;

import android.content.DialogInterface;

import com.melnovio.dialog.request.BaseContextMenuRequest;

/**
 * Hands the index of the clicked menu item to the request's menu listener, if it has one.
 */
public final class MenuItemClickHandler implements DialogInterface.OnClickListener {
    private final BaseContextMenuRequest request;

    public MenuItemClickHandler(BaseContextMenuRequest request) {
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (request.mOnMenuItemClickListener != null) {
            request.mOnMenuItemClickListener.onMenuItemClick(which);
        }
    }
}
