package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.melnovio.browser.Browser;

/** Back goes back in the page's history; at its start the key is left to the host. */
public class BrowserKeyListener implements View.OnKeyListener {

    private final Browser browser;

    public BrowserKeyListener(Browser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return browser.onKeyBack();
        }
        return false;
    }
}
