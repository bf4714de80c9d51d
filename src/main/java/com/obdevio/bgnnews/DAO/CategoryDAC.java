/*
 * Stores category rows in the SQLite "settings" table and parses category lists from JSON text.
 * The database methods each fetch the handle from DBRecordHelper.getInstance(GlbVars.HbrCtx) and
 * use no other shared state. Queries turn cursor rows into ICategory objects sorted by the sira
 * column in ascending order. Writes insert, update or delete rows, most of them matched by catID.
 * The JSON path runs from getCategories(String), which passes each array element to
 * getCategoryFromJSON to build an IManset.
 */
package com.obdevio.bgnnews.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdevio.bgnnews.DBRecordHelper;
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.ICategory;
import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDAC {

	// Database fields
	private static final String TN_Settings = "settings";
	/**
	 * Column names of the settings table; every query sorts by KEY_ORDER, and the update methods
	 * match rows by KEY_CATID.
	 */
	private static final String KEY_TITLE = "name";
	private static final String KEY_CATID = "catID";
	private static final String KEY_ORDER = "sira";
	private static final String KEY_ACTIVE = "active";
	private static final String KEY_COLOR = "color";

	/**
	 * Builds placeholder categories without touching the database.
	 */
	public static List<ICategory> GetVisibleCategories2(){
		List<ICategory> resList = new ArrayList<ICategory>();
		
		// The step of 2 gives four passes, i = 0, 2, 4, 6, so the ids are "1", "3", "5" and "7".
		for(int i=0;i<8;i+=2)
		{
			ICategory catItem = new ICategory();
			catItem.id = ""+(i+1);
			catItem.title = "Kategori Oto:"+i;
			resList.add(catItem);
		}
		return resList;			
	}
	/**
	 * Returns an empty list when src is not valid JSON. If a later element fails to parse, the
	 * items already collected are kept.
	 */
	public static  ArrayList<IManset> getCategories(String src) 
	{
		ArrayList<IManset> res = new ArrayList<IManset>();
		JSONObject json;
		try {
			json = new JSONObject(src);
			try {
				// the items are the array stored under the first key
				JSONArray names = json.names();
				// toJSONArray returns the values in the same order as names, so index 0 is the
				// first key's value. If that value is not an array, getJSONArray throws and the
				// list stays empty.
				JSONArray value = json.toJSONArray(names).getJSONArray(0);
				for (int i = 0; i < value.length(); i++) 
				{
					IManset item = getCategoryFromJSON(value.getJSONObject(i).toString());
				 if(item != null)
				      res.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return res;
	}
	/**
	 * Pairs each key with its value by index and copies only Id, Name, Url and Color; getString
	 * turns numbers into text, so "Id":4 becomes itemId "4". Other keys are ignored. On a parse
	 * error the fields set so far remain, and the result is never null.
	 */
	public static IManset getCategoryFromJSON(String src) 
	{
		IManset res = new IManset();
		/*{"Id":4,"Name":"Dünya","Description":"null","ImageUrl":"...","Order":0,"Visible":true,
		"Festivals":[],"Forums":[],"Latests":[],"Mansets":[],"Photos":[],"Polls":[],"Sliders":[]}*/
		JSONObject json;
		try {
			json = new JSONObject(src);

			JSONArray names = json.names ();
			JSONArray values = json.toJSONArray (names);
			for (int i = 0; i < values.length(); i++) 
			{
				if(names.getString(i).equals("Id"))
					res.itemId = values.getString(i);
				else if(names.getString(i).equals("Name"))
					res.title = values.getString(i);
				else if(names.getString(i).equals("Url"))
					res.itemUrl = values.getString(i);
				else if(names.getString(i).equals("Color"))
					res.color = values.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static List<ICategory> getActiveCategories() {
		List<ICategory> resList = new ArrayList<ICategory>();
		String FROM[] = {KEY_TITLE, KEY_ORDER, KEY_CATID, KEY_ACTIVE, KEY_COLOR};
	  
		SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
		// The selection expands to "active==1"; SQLite treats == as equality, so only rows flagged
		// 1 are returned.
		Cursor myCursor = myDataBase.query(TN_Settings,FROM,KEY_ACTIVE+"==1",
						null, null, null, KEY_ORDER + " ASC");

	   	// Move to first row
	   	myCursor.moveToFirst();
	   	// On an empty result, moveToFirst fails and isAfterLast is already true, so the list comes
	   	// back empty.
	   	while (myCursor!=null && !myCursor.isAfterLast()) {
	   		ICategory cat = new ICategory();
	   		cat.title = myCursor.getString(myCursor.getColumnIndex(KEY_TITLE));
	   		cat.order = myCursor.getInt(myCursor.getColumnIndex(KEY_ORDER));
	   		cat.active = myCursor.getInt(myCursor.getColumnIndex(KEY_ACTIVE));
	   		// catID is read as an int and prefixed with "", so a stored 7 becomes the id "7".
	   		cat.id = ""+myCursor.getInt(myCursor.getColumnIndex(KEY_CATID));
	   		cat.color = myCursor.getString(myCursor.getColumnIndex(KEY_COLOR));
	   		
	   		resList.add(cat);
	   		myCursor.moveToNext();
	   	}
	   	// Only the cursor is closed; the database handle stays open for later calls.
	   	myCursor.close();
	   	return resList;
	}
	
	/**
	 * Same mapping as getActiveCategories, but with no selection, so inactive rows are returned
	 * too, each with its active flag.
	 */
	public static List<ICategory> getCategories() {
		List<ICategory> resList = new ArrayList<ICategory>();
		String FROM[] = {KEY_TITLE, KEY_ORDER, KEY_CATID, KEY_ACTIVE, KEY_COLOR};
	  
		SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
		Cursor myCursor = myDataBase.query(TN_Settings,FROM,null,
						null, null, null, KEY_ORDER + " ASC");

	   	// Move to first row
	   	myCursor.moveToFirst();
	   	while (myCursor!=null && !myCursor.isAfterLast()) {
	   		ICategory cat = new ICategory();
	   		cat.title = myCursor.getString(myCursor.getColumnIndex(KEY_TITLE));
	   		cat.order = myCursor.getInt(myCursor.getColumnIndex(KEY_ORDER));
	   		cat.active = myCursor.getInt(myCursor.getColumnIndex(KEY_ACTIVE));
	   		cat.id = ""+myCursor.getInt(myCursor.getColumnIndex(KEY_CATID));
	   		cat.color = myCursor.getString(myCursor.getColumnIndex(KEY_COLOR));
	   		if(cat != null)
	   			resList.add(cat);
	   		myCursor.moveToNext();
	   	}
	   	myCursor.close();
	   	
	   	return resList;
	}
	/**
	 * Filters on active==1 like getActiveCategories, but fills only title, color and id; order and
	 * active keep the defaults of a new ICategory.
	 */
	public static ArrayList<ICategory> GetVisibleCategories(){
		ArrayList<ICategory> resList = new ArrayList<ICategory>();
		String FROM[] = {KEY_TITLE, KEY_ORDER, KEY_CATID, KEY_ACTIVE, KEY_COLOR};
		SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
		Cursor myCursor = myDataBase.query(TN_Settings, FROM, KEY_ACTIVE+"==1", 
											null, null, null, KEY_ORDER + " ASC");
		
	   	// Move to first row
	   	myCursor.moveToFirst();		
		while (myCursor!=null && !myCursor.isAfterLast()) {
			ICategory catItem = new ICategory();
		    catItem.title = myCursor.getString(myCursor.getColumnIndex(KEY_TITLE));
		    catItem.color = myCursor.getString(myCursor.getColumnIndex(KEY_COLOR));
			catItem.id = ""+myCursor.getInt(myCursor.getColumnIndex(KEY_CATID));
		    if(catItem != null){
		    	resList.add(catItem);
		    }
		    myCursor.moveToNext();
		    }
		myCursor.close();

		return resList;			
	}
	/**
	 * Writes all five columns back to the row whose catID equals cat.id. A category with no
	 * matching row updates nothing and is not inserted. An empty list performs no writes.
	 */
	public static void setCategories(List<ICategory> catList) {
		SQLiteDatabase db = DBRecordHelper.getInstance(GlbVars.HbrCtx);
		
		for(ICategory cat : catList){
			ContentValues values = new ContentValues();
			values.put(KEY_TITLE, cat.title);
			values.put(KEY_CATID, cat.id);
			values.put(KEY_ACTIVE, cat.active);
			values.put(KEY_ORDER, cat.order);
			values.put(KEY_COLOR, cat.color);
			db.update( TN_Settings, values, KEY_CATID + " = " + cat.id, null);
		}
	}
	
	/**
	 * Returns column 0, the name, of the first active row by order. If no row is active, the
	 * cursor has no current row and getString throws.
	 */
	public  String getActive() {
		String[] FROM = new String[] {KEY_TITLE, KEY_ORDER, "id", KEY_COLOR};
	    SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
	    Cursor myCursor = myDataBase.query(TN_Settings,FROM,KEY_ACTIVE+"==1", 
	    									null, null, null, KEY_ORDER + " ASC");

	   	// Move to first row
	   	myCursor.moveToFirst();		
	   	String result = myCursor.getString(0);
	   	myCursor.close();
	   	return result;
	}
	
	/**
	 * Mirrors getActive with active==0, returning the name of the first inactive row.
	 */
	public  String getInactive() {
		String[] FROM = new String[] {KEY_TITLE, KEY_ORDER, "id", KEY_COLOR};

		SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
	    Cursor myCursor = myDataBase.query(TN_Settings,FROM,KEY_ACTIVE+"==0", 
	    								null, null, null, KEY_ORDER + " ASC");

	   	// Move to first row
	   	myCursor.moveToFirst();		
	   	String result = myCursor.getString(0);
	   	myCursor.close();
	   	return result;
	}

	/**
	 * Returns the new row ID from SQLiteDatabase.insert, or -1 on failure. Nothing here checks for
	 * an existing catID; kontrolCatDB reports whether one is stored.
	 */
	public static long insert(String title, Integer catID, Integer active, Integer order, String color) {
		
		SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
	    ContentValues values = new ContentValues();
	    values.put(KEY_TITLE, title);
	    values.put(KEY_CATID, catID);
	    values.put(KEY_ACTIVE, active);
	    values.put(KEY_ORDER, order);
	    values.put(KEY_COLOR, color);
	    
	   return myDataBase.insert(TN_Settings, null, values);
	}
	
	public static int deleteAll() {
		SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
		
		// A null where clause deletes every row, and the returned count tells how many were
		// removed.
		int count =	myDataBase.delete(TN_Settings, null, null);

		
		return count; 
	}
	
	/**
	 * Matches the "id" column, not catID, and binds kod as an argument.
	 */
	public static void delete(String kod) {
		String KEY_NAME = "id";
		SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
		myDataBase.delete(TN_Settings, KEY_NAME+"=?", new String[] {String.valueOf(kod)});
	}
	
	/**
	 * Sets active to Act for rows whose catID equals Id; for example, invisible(5, 0) clears the
	 * flag on catID 5.
	 */
	public static void invisible(Integer Id, Integer Act) {
		SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
	    ContentValues values = new ContentValues();
	    values.put(KEY_ACTIVE, Act);
	    myDataBase.update( TN_Settings, values, KEY_CATID + "='" + Id+"'", null);
	}
	
	/**
	 * Returns 1 when at least one row has this catID and 0 otherwise; the cursor is closed on both
	 * paths.
	 */
	public static Integer kontrolCatDB(Integer Id) {
		String[] FROM = new String[] {KEY_CATID};
	    SQLiteDatabase myDataBase = DBRecordHelper.getInstance(GlbVars.HbrCtx);
	    Integer result;
	    Cursor myCursor = myDataBase.query(TN_Settings,FROM,KEY_CATID+"='"+Id+"'", 
	    									null, null, null, null);
	    if(myCursor.getCount() > 0){
	    	result = 1;
	   	 	myCursor.close();
	    }
	    else{
	    	result = 0;
	    	myCursor.close();
	    }
		return result;
	}	
}
