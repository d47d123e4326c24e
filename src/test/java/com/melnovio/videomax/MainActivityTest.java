/*
 * Drives MainActivity under Robolectric against a local StandInAppServer started before each test,
 * whose base URL is stored in the settings for the top-sites list and the latest-version file
 * before the activity is built. Tests click cards and menu items, then read started intents,
 * dialogs, notifications and logs through Robolectric shadows. Server results arrive off the main
 * thread, so waitFor polls a condition while idling the main looper, and dialogTitle and
 * dialogMessage read whichever dialog was shown last. tearDown stops the server that the test last
 * started.
 */
package com.melnovio.videomax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.melnovio.appserver.StandInAppServer;
import com.melnovio.browser.common.SettingManager;
import com.melnovio.download.DownloadManager;
import com.melnovio.download.DownloadTask;
import com.melnovio.download.ui.DownloadListActivity;
import com.melnovio.videomax.push.AppUpgrader;
import com.melnovio.videomax.push.StatPushHandler;
import com.melnovio.videomax.push.TopSitesUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app as Android starts it (VideoMaxApplication, then the launcher) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by startServer; its base URL prefixes both settings URLs and the expected APK address.
     */
    private StandInAppServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Toasts of earlier tests' activities would hold back this test's ones.
        SuperActivityToast.cancelAllSuperActivityToasts();
        // The URLs are stored before the activity is created, so they are already in place when it
        // starts.
        startServer(StandInAppServer.DATA_FOLDER);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startServer(File data) throws Exception {
        // The URLs below are built from server.base, so they follow wherever this server ends up
        // listening.
        server = new StandInAppServer(data, 0);
        SettingManager.getInstance().setString(TopSitesUpdater.KEY_URL, server.base + "/top_sites.json");
        SettingManager.getInstance().setString(AppUpgrader.KEY_URL, server.base + "/latest_version.json");
    }

    @Test
    public void homeShowsTheSiteCardsTwoARowAndACardOpensTheBrowserOnItsSite() {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.card_container);
        // Six cards at two per row give 6 / 2 = 3 rows, each a ViewGroup of cards.
        assertEquals(3, container.getChildCount());
        assertEquals(2, ((ViewGroup) container.getChildAt(0)).getChildCount());
        assertEquals(List.of("YouTube", "Dailymotion", "Vimeo", "Facebook", "Instagram", "Twitter"), cardTitles());

        card("Vimeo").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The card's site reaches BrowserActivity as the "siteUrl" extra.
        assertEquals("https://vimeo.com/", intent.getStringExtra("siteUrl"));
    }

    @Test
    public void aCardClickFetchesTheServersChangedListAndTheHomeShowsItOnResume() throws Exception {
        // The click starts a fetch of top_sites.json, but the home keeps showing its current cards
        // until it resumes, so the first card is still YouTube after the fetch.
        card("YouTube").performClick();
        waitFor(() -> TopSitesUpdater.instance().isUpdatedDataAvailable());
        assertEquals("YouTube", cardTitles().get(0));

        // Resuming applies the fetched list, which replaces Instagram and Twitter with Twitch and
        // TED, and clears the pending-data flag.
        controller.pause().resume();
        assertEquals(List.of("YouTube", "Dailymotion", "Vimeo", "Twitch", "TED", "Facebook"), cardTitles());
        assertFalse(TopSitesUpdater.instance().isUpdatedDataAvailable());
    }

    @Test
    public void theMenuOpensSettingsDownloadsAndTheUpdateCheck() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_downloads);
        assertEquals(DownloadListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_check_update);
        // The check dialog shows a progress bar while the request is still running.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.progressBar) != null);
    }

    @Test
    public void aNewerVersionOffersUpdateNowWhichDownloadsTheApkAndInstallsIt() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_check_update);
        // The title and message come from the server's version data, which is read in the
        // background, hence the wait.
        waitFor(() -> "VideoMax 1.2.3".equals(dialogTitle()));
        assertEquals("A new version is out: faster downloads and fixes.", dialogMessage());
        Button updateNow = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.dlg_btn_update_now), updateNow.getText().toString());

        updateNow.performClick();
        // The finished download is matched by its full URL among DownloadManager's finished tasks.
        String apk = server.base + "/videomax-1.2.3.apk";
        waitFor(() -> {
            for (DownloadTask task : DownloadManager.getInstance().getFinishTaskList()) {
                if (apk.equals(task.getUrl())) return true;
            }
            return false;
        });
        // Once the download is done, the app starts an ACTION_VIEW intent typed as an Android
        // package archive, which asks the system to install the APK.
        waitFor(() -> {
            Intent install = shadowOf(activity).getNextStartedActivity();
            return install != null && Intent.ACTION_VIEW.equals(install.getAction())
                    && "application/vnd.android.package-archive".equals(install.getType());
        });

        // The toast's button opens the downloads screen.
        activity.findViewById(android.R.id.content).findViewById(com.github.johnpersano.supertoasts.R.id.button).performClick();
        assertEquals(DownloadListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSameVersionSaysNoUpdate() throws Exception {
        // The server is restarted on a temporary folder whose only file is a version record with
        // versionCode 122; the app is expected to report no update for it.
        server.stop();
        File data = Files.createTempDirectory("appserver").toFile();
        Files.writeString(new File(data, "latest_version.json").toPath(),
                "{\"versionCode\": 122, \"title\": \"VideoMax 1.2.2\", \"content\": \"-\", \"url\": \"videomax.apk\"}");
        startServer(data);
        shadowOf(activity).clickMenuItem(R.id.action_check_update);
        waitFor(() -> activity.getString(R.string.dlg_no_update_content).equals(dialogMessage()));
    }

    @Test
    public void aServerThatIsDownMakesTheCheckFail() throws Exception {
        // With nothing listening at the stored URL the request fails, and the dialog switches to
        // its failure title and message.
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.action_check_update);
        waitFor(() -> activity.getString(R.string.dlg_update_content_failed).equals(dialogMessage()));
        assertEquals(activity.getString(R.string.dlg_update_title_failed), dialogTitle());
    }

    @Test
    public void aPushIsShownOnlyWhileNotificationsAreOnAndItsClickIsReported() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the notification setting off, onMessage posts nothing; turning it on lets the same
        // message through.
        SettingManager.getInstance().setBoolean(SettingManager.SettingKey.NOTIFICATION, false);
        StatPushHandler.instance().onMessage("VideoMax", "new videos");
        assertEquals(0, shadowOf(notifications).size());

        SettingManager.getInstance().setBoolean(SettingManager.SettingKey.NOTIFICATION, true);
        StatPushHandler.instance().onMessage("VideoMax", "new videos");
        // The pending intent's saved intent is used to start MainActivity as a tap on the
        // notification would, and the last StatService log line records the click with the message
        // text as its label.
        Intent click = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, click).setup();
        assertEquals("event onNotificationClicked label=new videos channel=114_3001_00",
                ShadowLog.getLogsForTag("StatService").get(ShadowLog.getLogsForTag("StatService").size() - 1).msg);
    }

    /**
     * Walks rows first and cells second, so titles come out in reading order; every cell is
     * expected to be a TextView.
     */
    private List<String> cardTitles() {
        List<String> titles = new ArrayList<>();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.card_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) container.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                titles.add(((TextView) row.getChildAt(j)).getText().toString());
            }
        }
        return titles;
    }

    private View card(String title) {
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view under the card container whose text contains the title; get(0)
        // throws if none matches.
        activity.findViewById(R.id.card_container).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the appcompat title view, so the latest dialog must have one or getText throws.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    /** The text of the update dialog's own message view (beside its progress bar). */
    private static String dialogMessage() {
        View progress = ShadowDialog.getLatestDialog().findViewById(R.id.progressBar);
        // R.id.message is looked up inside the progress bar's parent.
        return ((TextView) ((View) progress.getParent()).findViewById(R.id.message)).getText().toString();
    }

    /** Runs the main looper, without moving its clock, until the condition holds (5 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once;
        // 250 rounds of 20 ms make about 5 s. The sleep gives background threads time, and idle
        // then runs whatever they posted to the main thread.
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached only when none of the 250 checks held.
        fail();
    }
}
