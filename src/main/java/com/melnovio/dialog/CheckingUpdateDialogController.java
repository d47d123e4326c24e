/*
 * Drives an update dialog through four states: checking, no update, new version and error. The
 * first constructor opens in the checking state. It then learns the result through noUpdate,
 * newVersion or failed, and each of these sets the state and calls updateView to restyle the
 * title, message, progress bar and buttons. The second constructor opens directly on a known new
 * version. Confirming in the new-version state queues an APK download with DownloadManager. This
 * controller is registered as that download's listener, and when the download completes it opens
 * the saved file with a view intent.
 */
package com.melnovio.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.melnovio.assist.TipsManager;
import com.melnovio.download.DownloadListener;
import com.melnovio.download.DownloadManager;
import com.melnovio.download.DownloadTask;
import com.melnovio.utils.HttpUtils;
import com.melnovio.videomax.R;

import java.io.File;

import unnamed.DownloadClickListener;

public class CheckingUpdateDialogController implements
        DialogInterface.OnClickListener, DownloadListener {

    enum UpdateState {
        checking, no_update, new_version, error
    }

    private Context context;
    private AlertDialog dialog;

    /**
     * Using invisible button and label/progressbar for message/progress.
     */
    private TextView messageView;
    /** Use for checking view **/
    private View progressBar;

    /**
     * Both buttons are null until the dialog is shown, because only the first constructor's
     * OnShowListener fetches them.
     */
    private Button mButtonPositive;
    private Button mButtonNegative;

    /**
     * Read by updateView and onClick; changed only by the constructors and the three result
     * methods.
     */
    private UpdateState state;

    private String message;
    private String title;
    private String mUrl;

    public CheckingUpdateDialogController(Context context) {
        this.state = UpdateState.checking;

        this.context = context;
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                this.context);

        View contentView = LayoutInflater.from(this.context).inflate(
                R.layout.dlg_custom_progress, null);
        progressBar = contentView.findViewById(R.id.progressBar);
        messageView = (TextView) contentView.findViewById(R.id.message);

        // The dialog starts non-cancelable, and updateView loosens this for the no-update and
        // error states. The negative button has no listener and only closes the dialog, while the
        // positive one calls back into onClick.
        builder

                .setTitle(R.string.dlg_checking_upgrade_title)
                .setView(contentView)
                .setCancelable(false)

                .setNegativeButton(R.string.dlg_btn_cancel, null)
                .setPositiveButton(R.string.dlg_btn_ok,
                        this);

        dialog = builder.create();

        // The buttons exist only after show, so they are captured here and updateView runs again.
        // That hides the positive button in the checking state and applies any result that arrived
        // before show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                mButtonPositive = dialog
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                mButtonNegative = dialog
                        .getButton(DialogInterface.BUTTON_NEGATIVE);
                updateView();
            }
        });
    }
    
    /**
     * Opens straight in the new-version state with title, message and URL already in place. It
     * registers no show listener, so the button fields stay null.
     */
    public CheckingUpdateDialogController(Context context, String title,
            String message, String url) {
        this.state = UpdateState.new_version;
        this.title = title;
        this.message = message;
        this.mUrl = url;
        this.context = context; 
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                this.context); 

        View contentView = LayoutInflater.from(this.context).inflate(
                R.layout.dlg_custom_progress, null);
        progressBar = contentView.findViewById(R.id.progressBar);
        // No check runs in this mode, so the spinner is hidden from the start.
        progressBar.setVisibility(View.GONE);
        messageView = (TextView) contentView.findViewById(R.id.message);
        messageView.setText(this.message);

        builder


                .setTitle(this.title)
                .setView(contentView)
                .setCancelable(false)

                .setNegativeButton(R.string.dlg_btn_cancel, null)
                .setPositiveButton(R.string.dlg_btn_update_now,
                        this);

        dialog = builder.create();

    }

    public void show() {
        dialog.show();
    }

    public void noUpdate() {
        this.state = UpdateState.no_update;
        updateView();
    }

    public void newVersion(String title, String content, String url) {
        this.state = UpdateState.new_version;
        this.title = title;
        this.message = content;
        this.mUrl = url;
        updateView();
    }

    public void failed() {
        this.state = UpdateState.error;
        updateView();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Every view access is null-guarded because callers may run before the dialog is shown or
     * before the buttons are captured. In the first constructor, the show listener reapplies
     * whatever was skipped.
     */
    private void updateView() {

        // Checking leaves the progress bar visible as inflated and hides only the positive button;
        // the negative button stays as Cancel.
        if (state == UpdateState.checking) {

            if (mButtonPositive != null)
                mButtonPositive.setVisibility(View.GONE);

            if (messageView != null)
                messageView.setText(R.string.dlg_checking_upgrade_content);

            if (dialog != null)
                dialog.setCancelable(false);

        } else if (state == UpdateState.no_update) {
            if (mButtonPositive != null)
                mButtonPositive.setVisibility(View.VISIBLE);

            if (mButtonNegative != null)
                mButtonNegative.setVisibility(View.GONE);

            if (messageView != null)
                messageView.setText(R.string.dlg_no_update_content);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            if (dialog != null)
                dialog.setCancelable(true);
        } else if (state == UpdateState.new_version) {
            // Sets the positive button's text to the update label and shows Cancel, so the user
            // can choose between updating and dismissing.
            if (mButtonPositive != null) {
                mButtonPositive.setText(R.string.dlg_btn_update_now);
                mButtonPositive.setVisibility(View.VISIBLE);
            }

            if (mButtonNegative != null)
                mButtonNegative.setVisibility(View.VISIBLE);

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            if (messageView != null)
                messageView.setText(message);

            if (dialog != null) {
                dialog.setTitle(title);
                dialog.setCancelable(false);
            }
        } else if (state == UpdateState.error) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            if (messageView != null)
                messageView.setText(R.string.dlg_update_content_failed);

            if (mButtonPositive != null)
                mButtonPositive.setVisibility(View.VISIBLE);

            if (mButtonNegative != null)
                mButtonNegative.setVisibility(View.GONE);

            if (dialog != null) {
                dialog.setTitle(R.string.dlg_update_title_failed);
                dialog.setCancelable(true);
            }
        }

    }

    /**
     * Acts only in the new-version state; in the no-update and error states the click simply
     * closes the dialog without starting a download.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(state == UpdateState.new_version){
            DownloadTask task = new DownloadTask();
            // The file name is first derived from the URL string by
            // getFileNameFromContentDisposition, and an empty result falls back to
            // getFilenameFromURL.
            String name = HttpUtils.getFileNameFromContentDisposition(mUrl);
            task.setOriginFileName(TextUtils.isEmpty(name) ? HttpUtils
                    .getFilenameFromURL(mUrl) : name);
            task.setUrl(mUrl);
            task.setMimeType("application/vnd.android.package-archive");
            // The unique name is built before the duplicate check. An existing matching task is
            // reported by toast rather than added a second time.
            DownloadManager.getInstance().buildUniqueTaskName(task);
            int textId = 0;
            if (DownloadManager.getInstance().hasSameTask(task)) {
                textId = R.string.download_taskexist_toast;
            } else {
                DownloadManager.getInstance().addDownloadTask(task, this);
                textId = R.string.download_begin_toast;
            }
            // The cast requires the context to be an AppCompatActivity. The toast carries a button
            // wired to DownloadClickListener.
            TipsManager.getInstance().showSuperCardToastButton((AppCompatActivity)context, textId,R.string.download_click_toast, new OnClickWrapper("download", new DownloadClickListener(this)));
        }
    }

    @Override
    public void onDownloadStarted(DownloadTask task) {
        
    }

    @Override
    public void onDownloadProgress(DownloadTask task, int status, long currentSize,
            long totalSize) {
        
    }

    @Override
    public void onDownloadPaused(DownloadTask task) {
        
    }

    @Override
    public void onDownloadResumed(DownloadTask task) {
        
    }

    @Override
    public void onDownloadCompleted(DownloadTask task) {
        // Opens the finished file with the Android package archive MIME type, which hands it to
        // the system's package handler.
        Intent i = new Intent(Intent.ACTION_VIEW);        
        i.setDataAndType(Uri.fromFile(new File(task.getDownloadSavePath())),
     "application/vnd.android.package-archive");  
        context.startActivity(i);
    }

    @Override
    public void onDownloadDeleted(DownloadTask task) {
        
    }

    @Override
    public void onDownloadFailed(DownloadTask task) {
        
    }

    @Override
    public void onDownloadUpdated(DownloadTask task) {
        
    }
     
}
