package unnamed;

import android.content.DialogInterface;

import com.melnovio.videomax.SettingActivity;

/** Cancelling the country dialog puts the shared index back to the choice it opened with. */
public class CountryCancelListener implements DialogInterface.OnClickListener {

    private final int[] selected;
    private final int initial;

    public CountryCancelListener(SettingActivity activity, int[] selected, int initial) {
        this.selected = selected;
        this.initial = initial;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selected[0] = initial;
    }
}
