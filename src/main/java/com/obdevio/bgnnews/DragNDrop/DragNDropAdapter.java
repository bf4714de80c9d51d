/*
 * Adapts the caller's list in place. The checkbox writes straight into each ICategory, and drops
 * and removes edit that same list, so the caller sees every change without a copy.
 * DragNDropListView calls onDrop and onRemove, and notifyDataSetChanged then redraws the rows.
 */
package com.obdevio.bgnnews.DragNDrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdevio.bgnnews.base.ICategory;

import java.util.List;

/**
 * Rows of the category order screen: layouts[0] is the row layout, ids[0] the title TextView and
 * ids[1] the CheckBox showing and setting the category's active flag (1 checked, 0 not). Drops
 * move a category, removes take it out of the list.
 */
public class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener {

	private int[] mIds;
	private int[] mLayouts;
	private LayoutInflater mInflater;
	private List<ICategory> mContent;

	public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs,
			List<ICategory> content) {
		mInflater = LayoutInflater.from(context);
		mIds = itemIDs;
		mLayouts = itemLayouts;
		mContent = content;
	}

	public int getCount() {
		return mContent.size();
	}

	public Object getItem(int position) {
		return mContent.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it changes when a row is moved.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(mLayouts[0], parent, false);

		final ICategory cat = mContent.get(position);
		TextView title = (TextView) convertView.findViewById(mIds[0]);
		CheckBox check = (CheckBox) convertView.findViewById(mIds[1]);

		title.setText(cat.title);
		// The listener is cleared first so a reused row does not write into the category it
		// showed before.
		check.setOnCheckedChangeListener(null);
		check.setChecked(cat.active == 1);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes only this category's active field; storing it is up to whoever holds the
				// list.
				cat.active = isChecked ? 1 : 0;
			}
		});
		return convertView;
	}

	public void onRemove(int which) {
		// which must be a valid index; the list shrinks by one.
		mContent.remove(which);
		notifyDataSetChanged();
	}

	public void onDrop(int from, int to) {
		ICategory temp = mContent.get(from);
		// Removing first and then inserting at to puts the row at the released position: moving 0
		// to 2 in [A,B,C,D] gives [B,C,A,D].
		mContent.remove(from);
		mContent.add(to, temp);
		notifyDataSetChanged();
	}
}
