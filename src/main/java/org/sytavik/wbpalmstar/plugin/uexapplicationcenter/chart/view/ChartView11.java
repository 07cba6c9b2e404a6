package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Line;

// SKELETON: to be written
public class ChartView11 extends View {
	public ChartView11(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setViewType(int type) { }
	public void setLine(Line line) { }
}
