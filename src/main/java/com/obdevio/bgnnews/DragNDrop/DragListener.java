/*
 * DragNDropListView calls onStartDrag, then any number of onDrag, then onStopDrag with the same
 * row view.
 */
package com.obdevio.bgnnews.DragNDrop;

import android.view.View;
import android.widget.ListView;

/**
 * Follows a drag in a DragNDropListView: the start, every move and the end.
 */
public interface DragListener {

	void onStartDrag(View itemView);

	void onDrag(int x, int y, ListView listView);

	void onStopDrag(View itemView);
}
