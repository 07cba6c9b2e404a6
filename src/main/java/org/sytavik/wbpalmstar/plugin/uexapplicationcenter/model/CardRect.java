/*
 * A bean for a card's bounds in pixels. It stores the edges and the size as six separate fields,
 * and the setters never keep them in step, so callers must set all six. isSaved tells a stored
 * rect from the all-zero default.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.model;

/**
 * A card's place and size in the card grid, in pixels.
 */
public class CardRect {
	private int left;
	private int top;
	private int right;
	private int bottom;
	/**
	 * Kept apart from right minus left. isSaved reads only width and height, so a rect with edges
	 * but no size still counts as unsaved.
	 */
	private int width;
	private int height;

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * A card stored without a rect reads back all zero, so only a rect with a size is a saved one.
	 */
	public boolean isSaved() {
		return width > 0 && height > 0;
	}
}
