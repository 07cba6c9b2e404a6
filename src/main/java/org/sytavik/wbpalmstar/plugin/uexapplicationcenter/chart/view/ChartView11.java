/*
 * Lets a layout inflate LineView through its attribute constructor and pick the style: type 2
 * switches to columns, any other type back to a line, and each change redraws.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.view;

import android.content.Context;
import android.util.AttributeSet;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Line;

/**
 * The chart of large templates 11 and 12, placed in their layout: view type 1 draws the card's
 * values as a line, type 2 as columns.
 */
public class ChartView11 extends LineView {

	public ChartView11(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewType(int type) {
		mColumns = type == 2;
		invalidate();
	}

	public void setLine(Line line) {
		setData(line);
	}
}
