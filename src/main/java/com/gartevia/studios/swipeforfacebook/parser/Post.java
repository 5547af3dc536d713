/*
 * Holds one parsed post; setText normalizes its text and getLink makes relative links absolute.
 */
package com.gartevia.studios.swipeforfacebook.parser;

public class Post {

	private String name;
	private String link;
	private String text;
	private String time;
	private String image;
	private String author;
	private Boolean visible;

	public String getText() {
		return text;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	/**
	 * Null and empty text are stored unchanged. Trimming runs before the removals, so "x &nbsp;"
	 * ends up as "x " with its trailing space kept.
	 */
	public void setText(String text) {
		//Nothing to clean
		if (text == null || text.isEmpty()) {
			this.text = text;
			return;
		}
		//Clean white spaces and empty code
		this.text = text.trim().replace("\n", "").replace("&nbsp;", "");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Returns null when setVisible was never called.
	 */
	public Boolean isVisible() {
		return visible;
	}

	/**
	 * Same rule as FeedItem.getUrl: a link containing "http" is returned as is, otherwise the m
	 * host is prepended.
	 */
	public String getLink() {
		if (link.contains("http")) return link;
		return "https://m.facebook.com" + link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
