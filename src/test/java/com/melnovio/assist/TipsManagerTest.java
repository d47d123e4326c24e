/*
 * Checks the two kinds of tip the shared manager shows on one hosted activity. The plain text
 * toast is read back from the toast shadow. The card toast's button is found under the activity's
 * content view and clicked, to prove its wrapper's listener runs.
 */
package com.melnovio.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.melnovio.dialog.DialogHostActivity;
import com.melnovio.videomax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipsManagerTest {

    @Test
    public void showsAPlainTipAndAButtonToastWhoseButtonRunsItsListener() {
        DialogHostActivity activity = Robolectric.buildActivity(DialogHostActivity.class).setup().get();
        TipsManager.getInstance().showTip(activity, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // A one-element array lets the click lambda record the result, since a captured local must
        // be effectively final.
        boolean[] clicked = {false};
        TipsManager.getInstance().showSuperCardToastButton(activity, R.string.download_begin_toast,
                R.string.download_click_toast, new OnClickWrapper("download", (view, token) -> clicked[0] = true));
        // The card is attached through work on the main looper, so the looper is idled before the
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(android.R.id.content);
        Button button = (Button) root.findViewById(com.github.johnpersano.supertoasts.R.id.button);
        assertEquals(activity.getString(R.string.download_click_toast), button.getText().toString());
        button.performClick();
        assertTrue(clicked[0]);
    }
}
