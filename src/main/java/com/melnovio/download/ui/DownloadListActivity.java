/*
 * Lists downloads in one adapter-backed list and keeps it current while the screen is visible. The
 * activity registers itself as a DownloadObserver in onResume and unregisters in onPause. Every
 * notice, and every delete confirmed in the dialog, calls refresh, which rebuilds the local tasks
 * list as a copy of the manager's working tasks followed by its finished ones. TaskAdapter draws
 * each row from that copy, and a row click or a delete button acts on the DownloadTask at that
 * position.
 */
package com.melnovio.download.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovio.dialog.DialogManager;
import com.melnovio.dialog.DialogRequest;
import com.melnovio.dialog.request.ConfirmDownloadRequest;
import com.melnovio.download.DownloadManager;
import com.melnovio.download.DownloadObserver;
import com.melnovio.download.DownloadTask;
import com.melnovio.utils.FileUtils;
import com.melnovio.utils.VideoThumbnailLoader;
import com.melnovio.videomax.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloads screen: working tasks, then finished ones, kept up to date as DownloadManager
 * reports. A tap pauses a working task, resumes a stopped one, or opens a finished file.
 */
public class DownloadListActivity extends AppCompatActivity implements DownloadObserver,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Snapshot that the adapter and click handlers index by position; only refresh fills it.
     */
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private TaskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        ListView list = (ListView) findViewById(R.id.download_list);
        adapter = new TaskAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadManager.getInstance().registerDownloadObserver(this);
        // Reloads on resume, since notices sent while paused are not received.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DownloadManager.getInstance().unregisterDownloadObserver(this);
    }

    private void refresh() {
        DownloadManager manager = DownloadManager.getInstance();
        tasks.clear();
        // Each manager list is copied while holding its lock, so the copy is not taken while the
        // manager changes that list. Working tasks come first, so positions below their count are
        // working rows.
        synchronized (manager.getWorkingTaskList()) {
            tasks.addAll(manager.getWorkingTaskList());
        }
        synchronized (manager.getFinishTaskList()) {
            tasks.addAll(manager.getFinishTaskList());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadTaskStatusChanged(DownloadTask task, int status) {
        refresh();
    }

    @Override
    public void onDownloadTaskDeleted(DownloadTask task) {
        refresh();
    }

    @Override
    public void onDownloadTaskError(DownloadTask task, int status) {
        refresh();
    }

    @Override
    public void onDownloadTaskExpired(DownloadTask task, int status) {
        refresh();
    }

    @Override
    public void onDownloadTaskChanged(DownloadTask task) {
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadTask task = tasks.get(position);
        switch (task.getStatus()) {
        case DownloadTask.STATUS_FINISHED:
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the saved file with an app that handles its MIME type; the save path is used
            // as the full file path.
            intent.setDataAndType(Uri.fromFile(new File(task.getDownloadSavePath())), task.getMimeType());
            startActivity(intent);
            break;
        case DownloadTask.STATUS_PENDDING:
        case DownloadTask.STATUS_RUNNING:
            DownloadManager.getInstance().pauseDownload(task, null);
            break;
        default:
            DownloadManager.getInstance().resumeDownload(task, null);
            break;
        }
    }

    /** The row's delete button: asks, then removes the task, and its file when ticked. */
    @Override
    public void onClick(View view) {
        // The task comes from the tag getView set on this row's delete button, so it is the task
        // the row currently shows.
        final DownloadTask task = (DownloadTask) view.getTag();
        ConfirmDownloadRequest request = new ConfirmDownloadRequest(getString(R.string.download_list_delete_title),
                getString(R.string.download_list_delete_message, task.getActualFileName()),
                new ConfirmDownloadRequest.Listener() {
                    @Override
                    public void onConfirm(boolean removeFile) {
                        DownloadManager.getInstance().deleteDownload(task, removeFile, null);
                        // Refreshes at once instead of waiting for a manager notice.
                        refresh();
                    }

                    @Override
                    public void onCancel(DialogRequest dialog) {
                    }
                });
        DialogManager.getInstance().addDialogRequest(this, null, request);
    }

    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift whenever refresh changes the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DownloadListActivity.this).inflate(R.layout.download_list_item,
                        parent, false);
                // The click listener is set once per inflated row; the tag set below tells it
                // which task a reused row now shows.
                convertView.findViewById(R.id.download_delete).setOnClickListener(DownloadListActivity.this);
            }
            DownloadTask task = tasks.get(position);
            boolean finished = task.getStatus() == DownloadTask.STATUS_FINISHED;
            long done = task.getDownloadFinishedSize();
            // Finished rows and rows with no known total (zero or less, as when a video's size
            // arrives as -1) show only the bytes done; others show done/total, for example 5 MB/20
            // MB.
            long total = task.getDownloadTotalSize();
            ((TextView) convertView.findViewById(R.id.download_name)).setText(task.getActualFileName());
            ((TextView) convertView.findViewById(R.id.download_size)).setText(finished || total <= 0
                    ? FileUtils.getShowSize(done) : FileUtils.getShowSize(done) + "/" + FileUtils.getShowSize(total));
            ((TextView) convertView.findViewById(R.id.download_status)).setText(finished
                    ? getString(R.string.download_list_finished) : DownloadManager.getInstance().getStatusInfo(task));
            ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
            progress.setVisibility(finished ? View.GONE : View.VISIBLE);
            // Percent done is computed in long before the cast so large sizes don't overflow:
            // 5,000,000 of 20,000,000 bytes gives 25, and an unknown total gives 0.
            progress.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
            convertView.findViewById(R.id.download_delete).setTag(task);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.download_thumbnail);
            boolean video = finished && task.getMimeType() != null && task.getMimeType().startsWith("video/");
            // INVISIBLE rather than GONE keeps the thumbnail's space in the row.
            thumbnail.setVisibility(video ? View.VISIBLE : View.INVISIBLE);
            if (video) {
                // Only finished video files get a thumbnail, loaded from the saved file path.
                VideoThumbnailLoader.instance().load(task.getDownloadSavePath(), thumbnail);
            }
            return convertView;
        }
    }
}
