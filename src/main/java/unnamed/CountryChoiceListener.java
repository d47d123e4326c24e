package unnamed;

import android.content.DialogInterface;

import com.melnovio.videomax.SettingActivity;

/** Keeps the country dialog's current choice in the index array it shares with the buttons. */
public class CountryChoiceListener implements DialogInterface.OnClickListener {

    private final int[] selected;

    public CountryChoiceListener(SettingActivity activity, int[] selected) {
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selected[0] = which;
    }
}
