/*
 * Checks the download list screen against real downloads made through LocalDownloads, which
 * supplies the served DATA, a polling waitFor and the download folder. The tests wait for a /hold
 * download to reach half its size and call release for that path before they expect it to finish.
 * Each test starts its downloads first, then opens the activity with open. It reads rows as drawn
 * text through row and acts through list clicks and each row's delete button.
 */
package com.melnovio.download.ui;

import static com.melnovio.download.ui.LocalDownloads.DATA;
import static com.melnovio.download.ui.LocalDownloads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.download.DownloadManager;
import com.melnovio.download.DownloadTask;
import com.melnovio.download.util.ExtUtil;
import com.melnovio.videomax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

    private LocalDownloads downloads;
    private File folder;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        downloads = new LocalDownloads(folder);
    }

    @After
    public void tearDown() {
        // Runs after every test, a failed one included, so each test's LocalDownloads is stopped.
        downloads.stop();
    }

    @Test
    public void showsRunningPausedAndFinishedTasksAndFollowsProgress() throws Exception {
        DownloadTask paused = downloads.add("/hold/paused.bin");
        waitFor(() -> paused.getDownloadFinishedSize() == DATA.length / 2);
        // Paused while still held at half, then released, so the paused file stays at half while
        // another held download is started.
        DownloadManager.getInstance().pauseDownload(paused, null);
        downloads.release("/hold/paused.bin");
        DownloadTask running = downloads.add("/hold/running.bin");
        DownloadTask done = downloads.add("/done.bin");
        waitFor(() -> paused.getStatus() == DownloadTask.STATUS_PAUSED && done.getStatus() == DownloadTask.STATUS_FINISHED
                && running.getDownloadFinishedSize() == DATA.length / 2);
        open();

        // Sizes are shown in KB to two decimals, as 100000 / 1024 = 97.66; paused and running rows
        // show done/total, and a finished row shows only its total.
        assertEquals("paused.bin Paused 97.66KB/195.31KB", row(0));
        assertEquals("running.bin Downloading 97.66KB/195.31KB", row(1));
        assertEquals("done.bin Finished 195.31KB", row(2));

        downloads.release("/hold/running.bin");
        // Once released, the running task finishes, and the row at position 2 must show it as
        // finished.
        waitFor(() -> row(2).equals("running.bin Finished 195.31KB"));
    }

    @Test
    public void tapPausesThenResumesTheTask() throws Exception {
        DownloadTask task = downloads.add("/hold/clip.bin");
        waitFor(() -> task.getDownloadFinishedSize() == DATA.length / 2);
        open();
        // A tap on the running row pauses the task, and the held response is released afterwards
        // so the task settles at half.
        click(0);
        downloads.release("/hold/clip.bin");
        waitFor(() -> task.getStatus() == DownloadTask.STATUS_PAUSED && row(0).endsWith("Paused 97.66KB/195.31KB"));

        // Tapping the paused row resumes the task until the file is complete.
        click(0);
        waitFor(() -> row(0).equals("clip.bin Finished 195.31KB"));
        assertEquals(DATA.length, new File(folder, "clip.bin").length());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheFileOnlyWhenTicked() throws Exception {
        DownloadTask kept = downloads.add("/kept.bin");
        waitFor(() -> kept.getStatus() == DownloadTask.STATUS_FINISHED);
        DownloadTask gone = downloads.add("/gone.bin");
        waitFor(() -> gone.getStatus() == DownloadTask.STATUS_FINISHED);
        open();

        // Cancelling the confirmation keeps both tasks.
        delete(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> list.getCount() == 2);
        // Confirming without the box ticked removes the first row's task but leaves its file; the
        // file checks below expect that task to be kept.bin.
        delete(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog dialog = delete(0);
        ((CheckBox) dialog.findViewById(R.id.cb_confirm_remove_file)).setChecked(true);
        // With the box ticked, the second deletion also removes gone.bin from disk.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> list.getCount() == 0);
        assertEquals(0, DownloadManager.getInstance().getAllDownloadTaskCount());
        assertTrue(new File(folder, "kept.bin").isFile());
        assertFalse(new File(folder, "gone.bin").exists());
    }

    @Test
    public void finishedVideoShowsItsCachedThumbnailAndOpensInAViewer() throws Exception {
        String path = new File(folder, "movie.mp4").getPath();
        // Metadata and a frame are registered for the download's path before the file exists, so
        // the shadow retriever can answer when the list reads the finished video.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        DownloadTask task = downloads.add("/movie.mp4");
        waitFor(() -> task.getStatus() == DownloadTask.STATUS_FINISHED);
        open();

        ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.download_thumbnail);
        waitFor(() -> thumbnail.getDrawable() != null);
        // The thumbnail is cached as a file at the path ExtUtil derives from the video's path.
        assertTrue(new File(ExtUtil.getThumbnailPath(path)).isFile());

        click(0);
        // Tapping a finished video starts a view intent for its file URI with the video/mp4 type.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(path)), intent.getData());
        assertEquals("video/mp4", intent.getType());
    }

    /**
     * Builds and fully starts a fresh activity on each call and keeps its list for row, click and
     * delete.
     */
    private void open() throws Exception {
        list = (ListView) Robolectric.buildActivity(DownloadListActivity.class).setup().get()
                .findViewById(R.id.download_list);
        waitFor(() -> true);
    }

    /** Name, status and size of a row as it is drawn. */
    private String row(int position) {
        View row = list.getChildAt(position);
        // Joins name, status and size with spaces; trim removes any space left at either end by an
        // empty first or last field.
        return (text(row, R.id.download_name) + " " + text(row, R.id.download_status) + " "
                + text(row, R.id.download_size)).trim();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(int position) {
        // The row's position is also passed as its id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private AlertDialog delete(int position) throws Exception {
        waitFor(() -> true);
        // Clicks the row's own delete button and takes the newest dialog as its confirmation,
        // failing when no dialog appeared.
        list.getChildAt(position).findViewById(R.id.download_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }
}
