/*
 * Lets the user choose which news categories are active, in a multiple-choice list built from
 * CategoryDAC.getCategories. Titles become rows, and a row starts checked when its category's
 * active flag is 1. Pressing back stores the list through SaveSelections, which writes each
 * category's row position as order and its check state as active (1 or 0) with
 * CategoryDAC.setCategories. RESULT_OK is set only if some row was tapped, so the caller can tell
 * whether anything may have changed.
 */
package com.obdevio.bgnnews;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdevio.bgnnews.DAO.CategoryDAC;
import com.obdevio.bgnnews.base.ICategory;

import java.util.ArrayList;
import java.util.List;

public class Settings extends ListActivity {
	ListView mainListView; 
	List<ICategory> actCatList ;
	private String[] lv_arr = new String[0];
	final String SETTING_TODOLIST = "todolist";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		ArrayList<String> lineList = new ArrayList<String>();
		
		ArrayList<Integer> contentAct = new ArrayList<Integer>();
		actCatList = CategoryDAC.getCategories();
		for(ICategory cat : actCatList) {
			lineList.add(cat.title);
			contentAct.add(cat.active);
		}
		mainListView = getListView() ;
		mainListView.setCacheColorHint(Color.TRANSPARENT) ;
		lv_arr = lineList.toArray(new String[0]) ;
		mainListView.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice, lv_arr)) ;
		mainListView.setItemsCanFocus(false);
		mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mainListView.setOnItemClickListener(itemClicked);
		// Must follow setAdapter, because LoadSelections counts rows through the adapter. It
		// relies on row i matching actCatList index i, which holds because lineList was filled in
		// the same order.
		LoadSelections() ;
	}
	/**
	 * Set by any row tap, even one that toggles a box back to where it was; onBackPressed reads
	 * it.
	 */
	boolean formUpdated = false;
	private AdapterView.OnItemClickListener itemClicked = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			Log.d("MOBILOG","Settings.itemClicked arg2 : " + arg2 + " arg3:" + arg3);
			formUpdated = true;
		}
	};

	@Override
	public void onBackPressed () {
		Log.d("MOBILOG","onBackPressed Called");
		if (formUpdated) {
			// The result is set before finish so that it reaches the caller.
			setResult(RESULT_OK,null);
		}
		SaveSelections();
		finish();
	}
	private void LoadSelections() {
		int count = mainListView.getAdapter().getCount() ;
		for(int i=0; i < count; i++)
		{
			if (actCatList.get(i).active==1){
				mainListView.setItemChecked(i, true) ;
			}
		}
	}
	/**
	 * Matches each adapter row back to its categories by title, so two categories with the same
	 * title would both take that row's order and check state.
	 */
	private void SaveSelections() {
		int count = mainListView.getAdapter().getCount() ;

		List<ICategory> saveList = new ArrayList<ICategory>();
		for(int i=0; i < count; i++)
		{
			String userSel = (String) mainListView.getAdapter().getItem(i) ;
			for(ICategory tmpCat:actCatList) {
                if (tmpCat.title.equals(userSel))
                {
                	tmpCat.order = i ;
                	tmpCat.active = mainListView.isItemChecked(i)?1:0;
                	tmpCat.title=getCatTitleFromList(tmpCat.title);
                	tmpCat.id=getCatIDFromList(tmpCat.title);
                	saveList.add(tmpCat);
                }
			}
		}
		CategoryDAC.setCategories(saveList);
		finish();
	}
	/**
	 * Returns the id of the first category with this exact title, or "-1" when none matches.
	 */
	private String getCatIDFromList(String content) {
		for(ICategory tmpCat:actCatList) {
            if (tmpCat.title.equals(content))
                return tmpCat.id;
		}
        return "-1";
	}
	private String getCatTitleFromList(String content) {
		for(ICategory tmpCat:actCatList) {
            if (tmpCat.title.equals(content))
                return tmpCat.title;
		}
        return "-1";
	}
}
