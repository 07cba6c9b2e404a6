/*
 * Holds one pie slice's title, name and value. PieView takes the title from the first slice only
 * and sizes each slice by its value over the sum of values.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart;

/**
 * One slice of a pie chart.
 */
public class Pie {
	private String title;
	private String name;
	private double value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
