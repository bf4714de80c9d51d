/*
 * Parses the home gallery feed into IManset entries, and builds a fixed list of ICategory values.
 * getCategory and getCategoryManset read the array under the first top-level key and pass each
 * element's text to getCatItemFromJSON, which copies the id, title and image. getCategoryManset
 * starts at the sixth element. JSON errors are printed, and an empty or partial result is
 * returned.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.ICategory;
import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeServiceDAC
{
  public static List<IManset> getCategory(String src)
  {
    List<IManset> res = new ArrayList<IManset>();

    try
    {
      JSONObject obj = new JSONObject(src);

      try
      {
        JSONArray nameArray = obj.names();
        // Index 0 is the value of the first key that names() lists, so the body should hold one
        // top-level key whose value is the array.
        JSONArray items = obj.toJSONArray(nameArray).getJSONArray(0);

        for (int i = 0; i < items.length(); i++)
        {
          IManset item = getCatItemFromJSON(items.getJSONObject(i).toString());

          if (item != null)
          {
            res.add(item);
          }
        }
        return res;
      }
      catch (JSONException je)
      {
        je.printStackTrace();
      }
    }
    catch (JSONException je)
    {
      je.printStackTrace();
    }

    return res;
  }

  public static List<IManset> getCategoryManset(String src)
  {
    List<IManset> res = new ArrayList<IManset>();

    try
    {
      JSONObject obj = new JSONObject(src);

      try
      {
        JSONArray nameArray = obj.names();
        JSONArray items = obj.toJSONArray(nameArray).getJSONArray(0);
        // the first five items are skipped
        for (int i = 5; i < items.length(); i++)
        {
          // For a 7-element array only indexes 5 and 6 are read, giving two entries; five or fewer
          // elements give an empty list.
          IManset item = getCatItemFromJSON(items.getJSONObject(i).toString());

          if (item != null)
          {
            res.add(item);
          }
        }
        return res;
      }
      catch (JSONException je)
      {
        je.printStackTrace();
      }
    }
    catch (JSONException je)
    {
      je.printStackTrace();
    }

    return res;
  }

  public static IManset getCatItemFromJSON(String src) {
    IManset res = new IManset();

    try {
      JSONObject obj = new JSONObject(src);

      try {
        JSONArray nameArray = obj.names();
        JSONArray valArray = obj.toJSONArray(nameArray);

        // Only "Id", "Title" and "ImageUrl" are read; other keys are skipped.
        for (int i = 0; i < valArray.length(); i++) {
          if (nameArray.getString(i).equals("Id")) {
            res.id = valArray.getString(i);
          } else if (nameArray.getString(i).equals("Title")) {
            res.title = valArray.getString(i);
          } else if (nameArray.getString(i).equals("ImageUrl")) {
            res.image = valArray.getString(i);
          } else if (nameArray.getString(i).equals("ImageUrl")) {
            res.image2 = valArray.getString(i);
          }
        }

        return res;
      } catch (JSONException je) {
        je.printStackTrace();
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }

    return res;
  }

  public static List<ICategory> GetVisibleCategories ()
  {
    List<ICategory> resList = new ArrayList<ICategory>();

    // i runs from 224 to 227, giving four categories with ids "225" to "228" and titles ending in
    // 224 to 227, one lower than each id.
    for (int i=224;i<=227;i++)
    {
      ICategory catItem = new ICategory();
      catItem.id = (i+1)+"";
      catItem.title ="Galeri Kategori Oto:"+i;
      resList.add(catItem);
    }

    return  resList;
  }
}
