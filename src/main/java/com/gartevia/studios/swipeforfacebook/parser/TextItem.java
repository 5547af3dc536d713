/*
 * Holds a single text value that is read back through getText.
 */
package com.gartevia.studios.swipeforfacebook.parser;

public class TextItem {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

    public void setUnusedText(String untext) {

    }

    public void setUnusedValue(String unval) {

    }
}
