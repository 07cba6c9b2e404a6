package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.view;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.chart.Pie;

// SKELETON: to be written
public class PieView extends View {
	public PieView(Context context, int x, int y, int width, int height) { super(context); }
	public void setDataSet(List<Pie> pies) { }
}
