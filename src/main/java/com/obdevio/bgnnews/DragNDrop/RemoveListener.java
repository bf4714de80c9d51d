/*
 * DragNDropListView calls this instead of onDrop when the up event lies outside its bounds.
 */
package com.obdevio.bgnnews.DragNDrop;

/**
 * Told when a dragged row is released outside the list: which is the row's position.
 */
public interface RemoveListener {

	void onRemove(int which);
}
