/*
 * Shows the stored categories in a reorderable, checkable list and writes the new order back when
 * the user presses Back. onCreate attaches drop, remove and drag callbacks when the layout's list
 * is a DragNDropListView. setFormData then loads categories from CategoryDAC, hands them to a
 * DragNDropAdapter and ticks the rows whose active flag is 1. Drops and removals go to the adapter
 * and are followed by invalidateViews so the rows redraw. On Back, SaveSelections numbers each
 * adapter item by its current position, restores its id by title from the list loaded at start,
 * and passes the result to CategoryDAC.setCategories before Start is launched again.
 */
package com.obdevio.bgnnews;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdevio.bgnnews.DAO.CategoryDAC;
import com.obdevio.bgnnews.DragNDrop.DragListener;
import com.obdevio.bgnnews.DragNDrop.DragNDropAdapter;
import com.obdevio.bgnnews.DragNDrop.DragNDropListView;
import com.obdevio.bgnnews.DragNDrop.DropListener;
import com.obdevio.bgnnews.DragNDrop.RemoveListener;
import com.obdevio.bgnnews.base.ICategory;
import com.obdevio.bgnnews.base.RestBase;

import java.util.ArrayList;
import java.util.List;

public class DragNDropListActivity extends ListActivity {

	static int kayitKontrolEt = 0;
	List<ICategory> actCatList;
	RestBase restMgr;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ListView mainListView;			

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dragndroplistview);
		restMgr = new RestBase();
		
		ListView listView = getListView();
		// The listeners are attached only when the inflated layout supplies a DragNDropListView; a
		// plain ListView still shows the rows, but nothing is wired for dragging or removing.
		if (listView instanceof DragNDropListView) {
			((DragNDropListView) listView).setDropListener(mDropListener);
			((DragNDropListView) listView).setRemoveListener(mRemoveListener);
			((DragNDropListView) listView).setDragListener(mDragListener);
		}
		
		// Must run after setContentView, because setFormData reads getListView, which needs the
		// inflated list.
		setFormData();
	}
	
	
	private void setFormData() {
		ArrayList<String> content = new ArrayList<String>();
		ArrayList<Integer> contentAct = new ArrayList<Integer>();

		// Kept in a field because getCatIDFromList searches it later; the same reference is also
		// given to the adapter.
		actCatList = CategoryDAC.getCategories();
		for (ICategory cat : actCatList) {
			content.add(cat.title);
			contentAct.add(cat.active);
		}


		mainListView = getListView();
		mainListView.setCacheColorHint(Color.TRANSPARENT);
		mainListView.setItemsCanFocus(false);
		// Multiple-choice mode lets the list view hold each row's checked state through
		// setItemChecked.
		mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
		
		setListAdapter(new DragNDropAdapter(this,
				new int[] { R.layout.dragitem },
				new int[] {R.id.di_catName, R.id.di_checkBox },
				actCatList));

		try {
			if (mainListView.getAdapter().getCount() > 0) {
				// contentAct is index-aligned with actCatList, so row i is checked exactly when
				// category i has active == 1; for example, active values [1, 0, 1] check rows 0
				// and 2.
				for (int i = 0; i < contentAct.size(); i++) {
					mainListView.setItemChecked(i,
							contentAct.get(i) == 1);
				}
			} else {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onBackPressed() {		
		Log.d("MobiLog", "onBackPressed Called");
		// Saves before leaving, then opens Start with a new Intent so that screen is built again.
		SaveSelections();
		finish();
		Intent refreshActivity = new Intent(this, Start.class);
		startActivity(refreshActivity);
	}
	
	private void SaveSelections() {
		int count = mainListView.getAdapter().getCount();
		DragNDropAdapter myAdapter = (DragNDropAdapter)mainListView.getAdapter();
		List<ICategory> saveList = new ArrayList<ICategory>();
		// order is the row's position after any drags; moving the third row to the top gives it
		// order 0 and pushes the former rows 0 and 1 to 1 and 2.
		for(int i=0;i<count;i++){
			ICategory tmpCat = (ICategory)myAdapter.getItem(i);
			tmpCat.order = i;
			// The id is found by matching the title against the list loaded in setFormData. An
			// unmatched title gets "-1", and duplicate titles all get the first match's id.
			tmpCat.id = getCatIDFromList(tmpCat.title);
			saveList.add(tmpCat);
		}
		CategoryDAC.setCategories(saveList);
		finish();		
	}


	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onDrop(from, to);
				// invalidateViews makes every visible row rebind, so the moved item shows at its
				// new position.
				getListView().invalidateViews();
			}
		}
	};

	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter) adapter).onRemove(which);
				getListView().invalidateViews();
			}
		}
	};

	private DragListener mDragListener = new DragListener() {

		// Highlight colour given to the row while it is being dragged.
		int backgroundColor = 0xe0103010;
		int defaultBackgroundColor;

		public void onDrag(int x, int y, ListView listView) {
		}

		public void onStartDrag(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			// The previous background is stored here so that onStopDrag can restore it; each start
			// must be paired with a stop.
			defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
			itemView.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.di_dragImg);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.di_dragImg);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}
	};
	
	private String getCatIDFromList(String content){
		for (ICategory tmpCat : actCatList) {
			if(tmpCat.title.equals(content)){
				return tmpCat.id;
			}
		}
		// "-1" marks a title that is not in actCatList.
		return "-1";
	}
}
