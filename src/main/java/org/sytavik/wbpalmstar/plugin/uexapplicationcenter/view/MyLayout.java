package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.widget.FrameLayout;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.DragObject;

// SKELETON: to be written
public class MyLayout extends FrameLayout {
	public MyLayout(Context context) { super(context); }
	public void setLargeMargin(int margin) { }
	public void setDragObjectListener(DragObject.DragObjectListener listener) { }
	public DragObject getDragObject() { return null; }
}
