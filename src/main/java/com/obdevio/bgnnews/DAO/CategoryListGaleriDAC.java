/*
 * Parses gallery category JSON into IManset items, and offers fixed placeholder categories. Both
 * list parsers take the same array and pass each element to getCatItemFromJSON. They differ only
 * in the index they start from.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.ICategory;
import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListGaleriDAC {

	/**
	 * Returns an empty list on invalid JSON. It keeps any items parsed before a failing element.
	 */
	public static ArrayList<IManset> getCategory(String src) {
		ArrayList<IManset> res = new ArrayList<IManset>();
		JSONObject json;
		try {
			json = new JSONObject(src);
			try {
				// the items are the array stored under the first key
				JSONArray names = json.names();
				JSONArray value = json.toJSONArray(names).getJSONArray(0);
				for (int i = 0; i < value.length(); i++) {
					IManset item = getCatItemFromJSON(value.getJSONObject(i)
							.toString());
					if (item != null)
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
	
	public static List<IManset> getCategoryManset(String src) {
		List<IManset> res = new ArrayList<IManset>();
		JSONObject json;
		try {
			json = new JSONObject(src);
			try {
				// the items are the array stored under the first key; the first five are skipped
				JSONArray names = json.names();
				JSONArray value = json.toJSONArray(names).getJSONArray(0);
				// Starting at 5 means an array of 8 yields items 5, 6 and 7. An array of five or
				// fewer elements gives an empty list.
				for (int i = 5; i < value.length(); i++) {
					IManset item = getCatItemFromJSON(value.getJSONObject(i)
							.toString());
					if (item != null)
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
	 * Copies Id into id, Title into title and ImageUrl into image, matching keys and values by
	 * index. Numbers come back as text, and the result is never null, even when src fails to
	 * parse.
	 */
	public static IManset getCatItemFromJSON(String src) 
	{
		IManset res = new IManset();
		JSONObject json;
		try {
			json = new JSONObject(src);

			JSONArray names = json.names ();
			JSONArray values = json.toJSONArray (names);
			for (int i = 0; i < values.length(); i++) {
				
				if(names.getString(i).equals("Id"))
					res.id = values.getString(i);
				else if(names.getString(i).equals("Title"))
					res.title = values.getString(i);
				else if(names.getString(i).equals("ImageUrl"))
					res.image = values.getString(i);
				else if(names.getString(i).equals("ImageUrl"))
					res.image2 = values.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	public static List<ICategory> GetVisibleCategories(){
		List<ICategory> resList = new ArrayList<ICategory>();
		
		// i runs from 224 to 227, which gives four entries with ids "225" to "228".
		for(int i=224;i<228;i++)
		{
			ICategory catItem = new ICategory();
		    catItem.id = ""+(i+1);
			catItem.title = "Galeri Kategori Oto:"+i;
			resList.add(catItem);
		}
		return resList;			
	}
}
