package com.gartevia.studios.swipeforfacebook.parser;

import android.content.Context;

import com.gartevia.studios.swipeforfacebook.settings.AppSettings;
import com.gartevia.studios.swipeforfacebook.links.LinkHandler;

/**
 * Profile data
 */
public class Profile {

	private String bio;
	private String name;
	private String url;
	private String alias;
	private Boolean verified;
	private String avatarUrl;
	private String picturePath;


	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A relative value gets the mobile host prepended. An absolute URL is returned as it is.
	 */
	public String getUrl() {
		if (url != null && !url.startsWith("http"))
			return "https://m.facebook.com" + this.url;
		return url;
	}

	/**
	 * This is a Boolean that stays null until it is set, so unboxing it to a primitive boolean
	 * before then throws.
	 */
	public Boolean isVerified() {
		return verified;
	}

	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

	/**
	 * A stored avatarUrl always takes priority over the derived fallback.
	 */
	public String getAvatarUrl(Context context) {
		if (avatarUrl == null)
			//Fall back to a value derived from the profile URL and the current user id
			return LinkHandler.extractThreadId(getUrl(), AppSettings.getCurrentUserId(context));
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getPicturePath() {
		return picturePath;
	}

    public void setAlias(String alias) {
        this.alias = alias;
    }

	public String getAlias() {
		return alias;
	}

    public void setUrl(String url) {
        this.url = url;
    }
}
