package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be written
public class RefreshableView extends LinearLayout {
	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}
	public RefreshableView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setRefreshListener(RefreshListener listener) { }
	public void finishRefresh() { }
}
