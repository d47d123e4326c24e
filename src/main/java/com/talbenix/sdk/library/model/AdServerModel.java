/*
 * Carries one ad-server ad's data as plain getters and setters: texts, image URLs, landing page,
 * package name, numeric ids, and routing fields such as placement, source and call-to-action. It
 * can cross component or process boundaries as a Parcelable, through CREATOR and writeToParcel, or
 * through Java serialization. The Parcel path writes and reads the fields in one fixed order, so
 * the two lists must be kept in step.
 */
package com.talbenix.sdk.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdServerModel implements Parcelable ,Serializable{
	private int ad_type;
	private String category;
	private String cover_url;
	private String desc;
	private String display_page;
	private int favors;
	private String icon_url;
	private int id;
	private String landing_page;
	private int offer_id;
	private int open_type;
	private String package_name;
	private String rating;
	private String title;
	private String transactionId;
	private String referrer;
	private String showType;
	private String placementID;
	private String adSource;
	private String adCallToAction;
	/**
	 * Starts at 3 only for objects made by the no-argument constructor; the Parcel constructor
	 * overwrites it with whatever value was written.
	 */
	private int retryCount=3;

	/**
	 * Leaves every field at its Java default except retryCount, which starts at 3; callers fill
	 * the rest through the setters.
	 */
	public AdServerModel() {
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDisplay_page(String display_page) {
		this.display_page = display_page;
	}

	public void setFavors(int favors) {
		this.favors = favors;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLanding_page(String landing_page) {
		this.landing_page = landing_page;
	}

	public void setOffer_id(int offer_id) {
		this.offer_id = offer_id;
	}

	public void setOpen_type(int open_type) {
		this.open_type = open_type;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public int getAd_type() {
		return ad_type;
	}

	public String getCategory() {
		return category;
	}

	public String getCover_url() {
		return cover_url;
	}

	public String getDesc() {
		return desc;
	}

	public String getDisplay_page() {
		return display_page;
	}

	public int getFavors() {
		return favors;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public int getId() {
		return id;
	}

	public String getLanding_page() {
		return landing_page;
	}

	public int getOffer_id() {
		return offer_id;
	}

	public int getOpen_type() {
		return open_type;
	}

	public String getPackage_name() {
		return package_name;
	}

	public String getRating() {
		return rating;
	}

	public String getTitle() {
		return title;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getPlacementID() {
		return placementID;
	}

	public void setPlacementID(String placementID) {
		this.placementID = placementID;
	}

	public String getAdSource() {
		return adSource;
	}

	public void setAdSource(String adSource) {
		this.adSource = adSource;
	}

	public String getAdCallToAction() {
		return adCallToAction;
	}

	public void setAdCallToAction(String adCallToAction) {
		this.adCallToAction = adCallToAction;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	/**
	 * Required by the Parcelable contract: createFromParcel hands the parcel to the protected
	 * constructor, and newArray returns an empty typed array of the requested size for bulk
	 * unparceling.
	 */
	public static final Creator<AdServerModel> CREATOR=new Creator<AdServerModel>() {
		@Override
		public AdServerModel createFromParcel(Parcel parcel) {
			return new AdServerModel(parcel);
		}

		@Override
		public AdServerModel[] newArray(int i) {
			return new AdServerModel[i];
		}
	};

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them. A Parcel carries no
	 * field names, so adding, removing or reordering a field on one side without the other shifts
	 * every later value, for example reading a String where an int was written.
	 */
	protected AdServerModel(Parcel in) {
		ad_type=in.readInt();
		category=in.readString();
		cover_url=in.readString();
		desc=in.readString();
		display_page=in.readString();
		favors=in.readInt();
		icon_url=in.readString();
		id=in.readInt();
		landing_page=in.readString();
		offer_id=in.readInt();
		open_type=in.readInt();
		package_name=in.readString();
		rating=in.readString();
		title=in.readString();
		transactionId=in.readString();
		referrer=in.readString();
		showType = in.readString();
		placementID=in.readString();
		adSource=in.readString();
		adCallToAction=in.readString();
		retryCount=in.readInt();
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Writes all twenty-one fields and ignores the flags argument. A new field must be
		// appended here and read at the same position in the Parcel constructor; retryCount stays
		// last unless both sides move together.
		parcel.writeInt(ad_type);
		parcel.writeString(category);
		parcel.writeString(cover_url);
		parcel.writeString(desc);
		parcel.writeString(display_page);
		parcel.writeInt(favors);
		parcel.writeString(icon_url);
		parcel.writeInt(id);
		parcel.writeString(landing_page);
		parcel.writeInt(offer_id);
		parcel.writeInt(open_type);
		parcel.writeString(package_name);
		parcel.writeString(rating);
		parcel.writeString(title);
		parcel.writeString(transactionId);
		parcel.writeString(referrer);
		parcel.writeString(showType);
		parcel.writeString(placementID);
		parcel.writeString(adSource);
		parcel.writeString(adCallToAction);
		parcel.writeInt(retryCount);
	}

}
