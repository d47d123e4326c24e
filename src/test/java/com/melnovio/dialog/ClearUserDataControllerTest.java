package com.melnovio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.favorite.HistoryManager;
import com.melnovio.videomax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClearUserDataControllerTest {

    @Test
    public void clearsTheTickedDataAndDisablesClearWhenNothingIsTicked() {
        DialogHostActivity activity = Robolectric.buildActivity(DialogHostActivity.class).setup().get();
        SettingManager.getInstance().init(activity);
        HistoryManager.getInstance().init(activity);
        HistoryManager.getInstance().addVisitedPage("http://a.test/", "A");
        CookieManager.getInstance().setCookie("http://a.test/", "session=1");

        new ClearUserDataController(activity).show();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button clear = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        int[] boxes = {R.id.history, R.id.cache, R.id.cookies, R.id.passwd_and_form};
        for (int id : boxes) {
            ((CheckBox) dialog.findViewById(id)).setChecked(false);
        }
        assertFalse(clear.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.history)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cookies)).setChecked(true);
        assertTrue(clear.isEnabled());

        clear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences(HistoryManager.PREFERENCE_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(CookieManager.getInstance().getCookie("http://a.test/"));
        assertEquals(activity.getString(R.string.setting_user_data_cleared), ShadowToast.getTextOfLatestToast());
    }
}
