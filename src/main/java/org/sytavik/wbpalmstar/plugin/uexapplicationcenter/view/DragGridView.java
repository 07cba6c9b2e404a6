package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.DragAdapter;

// SKELETON: to be written
public class DragGridView extends GridView {
	public interface GridDragListener {
		void onOpenShortcutCard(int index);
		void onAddShortcutCard(int index);
		void onMoveShortcutCard(int fromIndex, int toIndex);
		void onExchangeShortcutCard(int dragIndex, int dropIndex);
		void onRemoveShortcutCard(int index);
		void onShortcutSlideToLeft();
		void onShortcutSlideToRight();
	}
	public DragGridView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setVisibleItemCount(int count) { }
	public void setGridDragListener(GridDragListener listener) { }
	public void setDragAdapter(DragAdapter adapter) { }
}
