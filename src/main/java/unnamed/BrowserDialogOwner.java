package unnamed;

import com.melnovio.browser.Browser;
import com.melnovio.dialog.DialogManager;

/** Tags the dialog requests of one Browser. */
public class BrowserDialogOwner implements DialogManager.DialogOwner {

    private final Browser browser;

    public BrowserDialogOwner(Browser browser) {
        this.browser = browser;
    }
}
