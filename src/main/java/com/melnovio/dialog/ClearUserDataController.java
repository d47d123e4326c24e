/*
 * Shows a dialog of four check boxes for history, cache, cookies and saved passwords with form
 * data, each preselected from the choices remembered in SettingManager. Each toggle re-runs
 * updateConfirmButton, so Clear stays disabled while nothing is ticked. Confirming first saves all
 * four choices back as the new defaults. It then clears each ticked item through SettingManager,
 * HistoryManager or the WebView CookieManager, and ends with a toast.
 */
package com.melnovio.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.favorite.HistoryManager;
import com.melnovio.videomax.R;

/**
 * Dialog for clearing user data. Just wrapper for AlertDialog.
 */
public class ClearUserDataController implements DialogInterface.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private Context context;
    private AlertDialog dialog;

    private CheckBox historyCheckBox;
    private CheckBox cacheCheckBox;
    private CheckBox cookiesCheckBox;
    private CheckBox passwdCheckBox;

    /**
     * Null until the dialog is shown, because AlertDialog creates its buttons only then; it is
     * fetched in the OnShowListener.
     */
    private Button mButtonPositive;

    public ClearUserDataController(Context context) {

        this.context = context;
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                this.context);

        View contentView = LayoutInflater.from(this.context).inflate(
                R.layout.dlg_custom_clear_data, null);
        historyCheckBox = (CheckBox) contentView.findViewById(R.id.history);
        cacheCheckBox = (CheckBox) contentView.findViewById(R.id.cache);
        cookiesCheckBox = (CheckBox) contentView.findViewById(R.id.cookies);
        passwdCheckBox = (CheckBox) contentView
                .findViewById(R.id.passwd_and_form);

        SettingManager settingManager = SettingManager.getInstance();
        historyCheckBox.setChecked(settingManager.clearHistory());
        cacheCheckBox.setChecked(settingManager.clearCache());
        cookiesCheckBox.setChecked(settingManager.clearCookies());
        passwdCheckBox.setChecked(settingManager.clearPasswdAndFormData());

        // The listeners are attached after the initial setChecked calls, so preloading the boxes
        // does not fire them.
        historyCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        passwdCheckBox.setOnCheckedChangeListener(this);

        builder

        .setTitle(R.string.dlg_clear_title).setView(contentView)

        .setNegativeButton(R.string.dlg_btn_cancel, null)
                .setPositiveButton(R.string.dlg_clear_btn_clear,
                        this);

        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                mButtonPositive = dialog
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                // Applies the preloaded state at once, so if all four boxes start unticked, Clear
                // opens disabled.
                updateConfirmButton();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void updateConfirmButton() {
        // Before show the button is null and the check is skipped; the show listener repeats it.
        if (mButtonPositive != null) {
            if (!historyCheckBox.isChecked() && !cacheCheckBox.isChecked()
                    && !cookiesCheckBox.isChecked()
                    && !passwdCheckBox.isChecked()) {
                mButtonPositive.setEnabled(false);
            } else {
                mButtonPositive.setEnabled(true);
            }

        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        SettingManager settingManager;
        settingManager = SettingManager.getInstance();

        // Every choice is saved whether ticked or not, so an unticked box is remembered as
        // unticked next time.
        settingManager.setClearHistory(historyCheckBox.isChecked());
        settingManager.setClearCache(cacheCheckBox.isChecked());
        settingManager.setClearCookies(cookiesCheckBox.isChecked());
        settingManager.setClearPasswdAndFormData(passwdCheckBox.isChecked());

        // Each clear runs independently, so with only cache and cookies ticked, history and
        // passwords stay untouched.
        if (cacheCheckBox.isChecked()) {
            settingManager.webviewClearCache();
        }

        if (historyCheckBox.isChecked()) {
            HistoryManager.getInstance().clearHistory();
        }

        if (cookiesCheckBox.isChecked()) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Removes every cookie in the WebView cookie store, not only those of one site.
            cookieManager.removeAllCookie();
        }

        if (passwdCheckBox.isChecked()) {
            settingManager.webviewClearPasswdAndFormData();
        }

        // The toast appears whichever items were cleared.
        Toast.makeText(context, R.string.setting_user_data_cleared,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateConfirmButton();
    }
}
