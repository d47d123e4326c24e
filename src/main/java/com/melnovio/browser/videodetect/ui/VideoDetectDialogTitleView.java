/*
 * Title bar for the detection dialog that writes to and reads from its inner custom_title
 * TextView, looking that child up on first use and caching it.
 */
package com.melnovio.browser.videodetect.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovio.videomax.R;

public class VideoDetectDialogTitleView extends RelativeLayout {
	private TextView mTitleView;
		
	public VideoDetectDialogTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void setTitle(String title) {
		// A null title is ignored, so the previous text stays.
		if (title != null) {
			if (mTitleView == null)
				mTitleView = (TextView) findViewById(R.id.custom_title);
			mTitleView.setText(title);
		}
	}
	
	public String getTitle() {
		if (mTitleView == null)
			mTitleView = (TextView) findViewById(R.id.custom_title);
		return mTitleView.getText().toString(); 
	}

}
