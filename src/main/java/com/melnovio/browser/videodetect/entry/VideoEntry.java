/*
 * Plain holder for one detected video stream's URL, MIME type, size, key, quality and title, all
 * filled through setters. likely() and equals() both compare entries by key, size and MIME type,
 * and equals() also requires the same quality.
 */
package com.melnovio.browser.videodetect.entry;

public class VideoEntry {
	protected String mUrl;
	protected String mMimeType;
	protected long mSize;

	protected String mKey; 
	protected String mQuality;
	protected String mTitle;
	public void setKey(String key) {
		this.mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}

	public String getQuality() {
		return mQuality;
	}

	public void setQuality(String quality) {
		this.mQuality = quality;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		this.mSize = size;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Looser match than equals() because quality is ignored: two entries with the same key, size
	 * and MIME type but different quality still count as alike.
	 */
	public boolean likely(VideoEntry obj) {
		return obj.getKey().equals(this.mKey)
				&& (obj.getSize()==this.mSize)
				&& obj.getMimeType().equals(this.mMimeType);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof VideoEntry) {
			VideoEntry entry = (VideoEntry) o;
			return entry.getKey().equals(this.mKey)&& (entry.getSize()==this.mSize)
					&& entry.getMimeType().equals(this.mMimeType)
					&& entry.getQuality().equals(this.mQuality);
		}
		return super.equals(o);
	}

}
