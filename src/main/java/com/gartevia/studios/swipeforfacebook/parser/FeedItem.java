/*
 * Mutable holder for one parsed list entry: setters store raw values, the URL getters turn
 * relative paths into absolute mobile-site links, and isSelected and getSubtitle replace a missing
 * value with a default.
 */
package com.gartevia.studios.swipeforfacebook.parser;

/**
 * Item parsed from a list such as friend requests or friend suggestions
 */
public class FeedItem {

	private String name;
	private String path;
	private String badge;
	private String title;
	private String detail;
	private String subtitle;
	private String description;
	private String caption, photoPath, imagePath;
	private String extra;
	/**
	 * Boxed so it can be unset; isSelected turns null into false and stores that value.
	 */
	private Boolean isSelected;

	public String getBadge() {
		return this.badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getDetail() {
		return this.detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCaption() {
		return this.caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean isSelected() {
		if (isSelected == null) isSelected = false;
		return isSelected;
	}

	public void setSelected(Boolean selected) {
		isSelected = selected;
	}

	public String getSubtitle() {
		//Default to an empty string instead of null
		if (subtitle == null) subtitle = "";
		return subtitle;
	}

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

	public String getUrl() {
		if (path.contains("http")) return path;
		return "https://m.facebook.com" + path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Same rule as getUrl, applied to photoPath.
	 */
	public String getPhotoUrl() {
		if (photoPath.contains("http")) return photoPath;
		return "https://m.facebook.com" + photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

	/**
	 * Same rule as getUrl, applied to imagePath, which must be set first.
	 */
	public String getImageUrl() {
        if (imagePath.contains("http")) return imagePath;
        return "https://m.facebook.com" + imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

}
