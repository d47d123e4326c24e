/*
 * Body of the detection dialog, switching between a progress bar, a video list and a no-video
 * message. The child views and the list adapter are looked up and created only when the view is
 * attached to a window, so showVideoList, updateVideoList and showNothing need the view attached
 * first. The adapter reads the shared videoEntries list directly, so a new list or changed entry
 * sizes appear once notifyDataSetChanged runs.
 */
package com.melnovio.browser.videodetect.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovio.browser.videodetect.entry.VideoEntry;
import com.melnovio.utils.FileUtils;
import com.melnovio.videomax.R;

import java.util.List;

import unnamed.VideoItemClickListener;

public class VideoDetectView extends RelativeLayout{
	private ListView mListView;
	private ProgressBar progressBar;
	private TextView noVideoView;
	private VideoListAdapter adapter;
	private List<VideoEntry> videoEntries ;
	private VideoDownloadListener downloadListener;
	public VideoDetectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		progressBar=(ProgressBar) this.findViewById(R.id.video_detect_progress);
		mListView=(ListView) this.findViewById(R.id.video_list);
		noVideoView=(TextView) this.findViewById(R.id.no_video_found);
		adapter=new VideoListAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new VideoItemClickListener(this));
	}
	
	public void setDownloadListener(VideoDownloadListener listener){
		this.downloadListener=listener;
	}
	/**
	 * Static accessor that returns the listener set by setDownloadListener, or null if none was
	 * set.
	 */
	public static VideoDownloadListener getDownloadListener(VideoDetectView view){
		return view.downloadListener;
	}
	public void showVideoList(List<VideoEntry> entries){
		noVideoView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Keeps a reference to the caller's list, so later changes the caller makes to those
		// entries show on the next refresh.
		videoEntries=entries;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Redraws every row from the current list, so a size filled in later moves that row from its
	 * spinner to size text.
	 */
	public void updateVideoList(int index){
		adapter.notifyDataSetChanged();
	}
	
	public void showNothing(){
		noVideoView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}
	
	class VideoListAdapter extends BaseAdapter{
		
		public Object getItem(int position) {
			return getVideoEntry(position);
		}
		
		public int getCount() {
			return  videoEntries==null? 0:videoEntries.size();
		}
		
		public VideoEntry getVideoEntry(int index) {
			// An index at or past the end gives null rather than an exception.
			if(videoEntries.size()<=index){
				return null;
			}
			return videoEntries.get(index);
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			if(v==null){
				v=LayoutInflater.from(getContext()).inflate(R.layout.view_item_video_list, parent, false);
			}
			TextView infoView=(TextView) v.findViewById(R.id.video_info);
			TextView sizeView=(TextView) v.findViewById(R.id.video_size);
			ProgressBar pb=(ProgressBar) v.findViewById(R.id.video_size_progressbar);
			// A quality starting with "0" shows only the MIME type; otherwise both are shown, so
			// quality "720p" with "video/mp4" reads "720p - video/mp4".
			infoView.setText(videoEntries.get(position).getQuality().startsWith("0")? videoEntries.get(position).getMimeType():videoEntries.get(position).getQuality()+" - "+videoEntries.get(position).getMimeType());
			// A negative size shows the unknown-size text, zero shows a spinner, and a positive
			// size is formatted by FileUtils.getShowSize.
			if(videoEntries.get(position).getSize()<0){
				pb.setVisibility(View.GONE);
				sizeView.setVisibility(View.VISIBLE);
				sizeView.setText(R.string.download_info_unknow_size);
			}else if(videoEntries.get(position).getSize()==0){
				pb.setVisibility(View.VISIBLE);
				sizeView.setVisibility(View.GONE);
			}else{
				pb.setVisibility(View.GONE);
				sizeView.setVisibility(View.VISIBLE);
				sizeView.setText(FileUtils.getShowSize(videoEntries.get(position).getSize()));
			}
			return v;
		}
		
	}
	
	
}
