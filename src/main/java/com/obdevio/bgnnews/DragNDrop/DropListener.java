/*
 * DragNDropListView calls this on an up event inside its bounds; both values are adapter
 * positions.
 */
package com.obdevio.bgnnews.DragNDrop;

/**
 * Told when a dragged row is released inside the list: from is the row's position before the
 * drag, to the position it was released on.
 */
public interface DropListener {

	void onDrop(int from, int to);
}
