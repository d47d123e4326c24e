/*
 * Exercises SettingActivity and SelectFolderActivity under Robolectric, clicking and reading rows
 * of the setting list by position: row 0 is the country, rows 1, 2 and 4 are switches and row 3 is
 * the download folder. Preferences go through the SettingManager singleton, bound to the test
 * application before each test, and the tests check both stored values and what the rows show.
 * Folder tests work under a "base" directory in the app's files dir, and one download through
 * LocalDownloads checks that the chosen folder receives the next file.
 */
package com.melnovio.videomax;

import static com.melnovio.download.ui.LocalDownloads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.download.DownloadTask;
import com.melnovio.download.ui.LocalDownloads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A 480×800 dp screen gives the list room for all five rows, which the tests reach through
 * getChildAt, which only covers rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SettingActivityTest {

    private final SettingManager settings = SettingManager.getInstance();
    private File base;

    @Before
    public void setUp() {
        // The singleton outlives each test, so it is bound again to the current test's
        // application.
        settings.init(RuntimeEnvironment.getApplication());
        base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "base");
    }

    @Test
    public void rowsShowStoredValuesAndCountryDialogStoresTheChoiceOrKeepsIt() throws Exception {
        settings.setString(SettingManager.SettingKey.COUNTRY_CODE, "de");
        settings.setDownloadPath("/sdcard/films");
        ListView list = (ListView) open().get().findViewById(R.id.setting_list);
        assertEquals(5, list.getChildCount());
        assertEquals("Germany", summary(list, 0));
        assertEquals("/sdcard/films", summary(list, 3));

        List<String> heard = new ArrayList<String>();
        SettingManager.OnCountryChangeListener listener = heard::add;
        settings.registerCountryChangeListener(listener);
        AlertDialog dialog = countryDialog(list);
        // The stored code "de" shows as Germany and preselects position 7; position 10 is the
        // choice that stores an empty code, shown as Others.
        assertEquals(7, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 10, 10);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", settings.getCountryCode());
        assertEquals("Others", summary(list, 0));

        dialog = countryDialog(list);
        assertEquals(10, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 1, 1);
        // The negative button drops the pick of position 1, so the code stays empty and the
        // listener heard exactly one change, the empty code.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        settings.unregisterCountryChangeListener(listener);
        assertEquals("", settings.getCountryCode());
        assertEquals("Others", summary(list, 0));
        assertEquals(List.of(""), heard);
    }

    @Test
    public void switchesStoreTheirStateAndKeepItOnReopening() throws Exception {
        settings.setAgeGateEnable(false);
        settings.setEnableNotification(true);
        settings.setEnableAutoResumeDownload(false);
        ListView list = (ListView) open().get().findViewById(R.id.setting_list);
        // A click toggles each switch row: age gate false to true, notifications true to false,
        // auto-resume false to true.
        for (int row : new int[] { 1, 2, 4 }) {
            list.performItemClick(list.getChildAt(row), row, row);
        }
        assertTrue(settings.isAgeGateEnabled());
        assertFalse(settings.getEnableNotification());
        assertTrue(settings.getEnableAutoResumeDownload());

        // A fresh activity has to read the stored values again, which shows they persisted.
        ListView reopened = (ListView) open().get().findViewById(R.id.setting_list);
        assertTrue(switcher(reopened, 1).isChecked());
        assertFalse(switcher(reopened, 2).isChecked());
        assertTrue(switcher(reopened, 4).isChecked());
    }

    @Test
    public void chosenFolderShowsInSettingsAndTakesTheNextDownload() throws Exception {
        File movies = new File(base, "movies");
        movies.mkdirs();
        LocalDownloads downloads = new LocalDownloads(base);
        ActivityController<SettingActivity> controller = open();
        ListView list = (ListView) controller.get().findViewById(R.id.setting_list);
        // Row 3 opens the folder chooser, which is expected to start at the base folder.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SelectFolderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(base.getPath(), intent.getStringExtra("basePath"));

        SelectFolderActivity chooser = Robolectric.buildActivity(SelectFolderActivity.class, intent).setup().get();
        ListView folders = (ListView) chooser.findViewById(R.id.folder_list);
        assertEquals("movies", folders.getItemAtPosition(0));
        // Picking "movies" and pressing choose finishes the chooser; the settings row picks up the
        // new path on resume, which may land later, hence the wait.
        folders.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.folder_choose).performClick();
        assertTrue(chooser.isFinishing());
        controller.pause().resume();
        waitFor(() -> summary(list, 3).equals(movies.getPath()));

        // The next download must be written into the chosen folder with exactly
        // LocalDownloads.DATA's length.
        DownloadTask task = downloads.add("/clip.mp4");
        waitFor(() -> task.getStatus() == DownloadTask.STATUS_FINISHED);
        downloads.stop();
        assertEquals(LocalDownloads.DATA.length, new File(movies, "clip.mp4").length());
    }

    @Test
    public void folderChooserMakesANewFolderAndGoesUp() {
        // The chooser accepts a start path that does not exist yet, and shows it as the current
        // path.
        Intent intent = new Intent().putExtra("basePath", new File(base, "missing").getPath());
        SelectFolderActivity chooser = Robolectric.buildActivity(SelectFolderActivity.class, intent).setup().get();
        TextView path = (TextView) chooser.findViewById(R.id.current_path);
        assertEquals(new File(base, "missing").getPath(), path.getText().toString());

        chooser.findViewById(R.id.folder_new).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("clips");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Creating "clips" makes missing/clips on disk, parent included, and moves the chooser
        // into it.
        assertEquals(new File(base, "missing/clips").getPath(), path.getText().toString());
        assertTrue(new File(base, "missing/clips").isDirectory());

        // Going up returns to the parent, whose list now shows the new folder first.
        chooser.findViewById(R.id.folder_up).performClick();
        assertEquals(new File(base, "missing").getPath(), path.getText().toString());
        assertEquals("clips", ((ListView) chooser.findViewById(R.id.folder_list)).getItemAtPosition(0));
    }

    private ActivityController<SettingActivity> open() throws Exception {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        waitFor(() -> true);
        return controller;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted to the main thread before the test reads the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog countryDialog(ListView list) {
        // Row 0 opens the country dialog, which is then the latest dialog shown.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String summary(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.summary)).getText().toString();
    }

    private static SwitchCompat switcher(ListView list, int row) {
        return (SwitchCompat) list.getChildAt(row).findViewById(R.id.switcher);
    }
}
