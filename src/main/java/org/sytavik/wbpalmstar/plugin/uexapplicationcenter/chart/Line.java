/*
 * Holds a line chart's title, a total, one value per category and the category labels. LineView
 * draws a point or column per value and a label per category.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart;

/**
 * Data of a line chart: one value per category.
 */
public class Line {
	private String title;
	private int allValue;
	private int[] data;
	private String[] categories;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAllValue() {
		return allValue;
	}

	public void setAllValue(int allValue) {
		this.allValue = allValue;
	}

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}

	public String[] getCategories() {
		return categories;
	}

	public void setCategories(String[] categories) {
		this.categories = categories;
	}
}
