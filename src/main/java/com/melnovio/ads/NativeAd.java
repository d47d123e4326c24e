/*
 * Immutable value holder for one ad: its text, image and landing links, a rating, and a type that
 * the constructor maps from a string to the nested enum.
 */
package com.melnovio.ads;

public class NativeAd {
	
	public static enum Type {INSTALL, PLAY, OPEN}

	public final String title;
	public final String description;
	public final String screenShotUrl;
	public final String iconUrl;
	public final String landingUrl;
	public final int rating;
	public final NativeAd.Type type;
	
	public NativeAd(String title, String description, String screenShotUrl,
			String iconUrl, String landingUrl, int rating, String type) {
		super();
		this.title = title;
		this.description = description;
		this.screenShotUrl = screenShotUrl;
		this.iconUrl = iconUrl;
		this.landingUrl = landingUrl;
		this.rating = rating;
		// Matching is exact and case-sensitive: only "Play", "Open" and "Install" map to their
		// constants, so null, an empty string or "play" all fall back to OPEN.
		if (type != null) {
			if (type.equals("Play")) {
				this.type = Type.PLAY;
			} else if (type.equals("Open")) {
				this.type = Type.OPEN;
			} else if (type.equals("Install")) {
				this.type = Type.INSTALL;
			} else {
				this.type = Type.OPEN;
			}
		} else {
			this.type = Type.OPEN;
		}
	}

	@Override
	public String toString() {
		// Multi-line dump of every field, one "name: value" line each inside braces; null fields
		// print as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("NativeAd: {\n");
		sb.append("title: " + title + "\n");
		sb.append("description: " + description + "\n");
		sb.append("screenShotUrl: " + screenShotUrl + "\n");
		sb.append("iconUrl: " + iconUrl + "\n");
		sb.append("landingUrl: " + landingUrl + "\n");
		sb.append("rating: " + rating +"\n");
		sb.append("type: " + type + "\n");
		sb.append("}");
		return sb.toString();
	}

}
