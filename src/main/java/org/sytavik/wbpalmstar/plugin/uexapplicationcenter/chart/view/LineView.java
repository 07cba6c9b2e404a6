package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.view;

import android.content.Context;
import android.view.View;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Line;

// SKELETON: to be written
public class LineView extends View {
	public LineView(Context context, int x, int y, int width, int height) { super(context); }
	public void setData(Line line) { }
}
