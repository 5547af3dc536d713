package com.gartevia.studios.swipeforfacebook.parser;

/**
 * Generic key value object to represent a 'key:value' structure
 */
public class KeyValue {
	/**
	 * Plain holder for a key and value pair.
	 */
	private String value;
	private String key;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
