package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be written
public class CardFillLayout extends LinearLayout {
	public interface OnFlingEventListener {
		void onFlingEvent(int direction);
	}
	public CardFillLayout(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setOnFlingEventListener(OnFlingEventListener listener) { }
	public void setDragState(boolean dragging) { }
}
