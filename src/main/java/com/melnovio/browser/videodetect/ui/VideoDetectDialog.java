/*
 * Presents video detection results in an AlertDialog whose custom title and body are inflated from
 * layouts, with the body given the caller's download listener before display. Callers drive it
 * through the VideoDetectUI callbacks. Starting a fetch shows the dialog, and a URL list fills the
 * body and records a detection statistic. Size updates refresh the rows, and a finish with no
 * videos switches the body to its no-video message.
 */
package com.melnovio.browser.videodetect.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.melnovio.browser.videodetect.entry.VideoEntry;
import com.melnovio.statistics.StatisticsManager;
import com.melnovio.videomax.R;

import java.util.List;

public class VideoDetectDialog implements VideoDetectUI {
	private Context mContext;
	private VideoDetectDialogTitleView titleView;
	private VideoDetectView detectView;
	private AlertDialog dialog;
	public VideoDetectDialog(Context context,VideoDownloadListener downloadListener){
		mContext=context;
		dialog = new AlertDialog.Builder(mContext).create();
		titleView=(VideoDetectDialogTitleView) LayoutInflater.from(context).inflate(R.layout.view_videodetect_title, null);
		detectView=(VideoDetectView) LayoutInflater.from(context).inflate(R.layout.view_video_detect, null);
		detectView.setDownloadListener(downloadListener);
		dialog.setCustomTitle(titleView);
		dialog.setView(detectView);
	}

	public void onStartFetchingUrl() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void onShowUrlList(List<VideoEntry> mUrlList) {
		detectView.showVideoList(mUrlList);
		StatisticsManager.getInstance().onVideoDetected();
	}

	public void onUpdateVideoSize(int index) {
		detectView.updateVideoList(index);
		
	}
	
	/**
	 * A finish that found videos changes nothing here.
	 */
	public void onFinishDetect(boolean videoEmpty) {
		if(videoEmpty){
			detectView.showNothing();
		}
	}
	
	public void onUpdateTitle(String title) {
		titleView.setTitle(title);
	}

	public void onDismiss() {
		dialog.dismiss();
	}
	
}
