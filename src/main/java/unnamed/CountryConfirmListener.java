package unnamed;

import android.content.DialogInterface;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.videomax.R;
import com.melnovio.videomax.SettingActivity;

/**
 * Stores the chosen country's code, which tells the country listeners, and shows its name in the
 * row the dialog was opened from.
 */
public class CountryConfirmListener implements DialogInterface.OnClickListener {

    private final SettingActivity activity;
    private final String[] countryCodes;
    private final int[] selected;
    private final SettingActivity.ViewHolder holder;

    public CountryConfirmListener(SettingActivity activity, String[] countryCodes, int[] selected,
            SettingActivity.ViewHolder holder) {
        this.activity = activity;
        this.countryCodes = countryCodes;
        this.selected = selected;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingManager.getInstance().setString(SettingManager.SettingKey.COUNTRY_CODE, countryCodes[selected[0]]);
        holder.summaryView.setText(activity.getResources().getStringArray(R.array.country_array)[selected[0]]);
    }
}
