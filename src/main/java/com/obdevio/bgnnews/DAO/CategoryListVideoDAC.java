/*
 * Turns JSON text from the video service into lists of IManset entries, and also builds a fixed
 * list of ICategory values without any input. The two list methods parse a top-level object and
 * take the array held under its first key. They pass each element, turned back into a string, to
 * getCatItemFromJSON, which maps known keys onto IManset fields. Every method catches
 * JSONException itself and prints the stack trace, so callers get an empty or partly filled result
 * instead of an exception.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.ICategory;
import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListVideoDAC
{

    public static ArrayList<IManset> getCategory(String src)
    {
        ArrayList<IManset> res = new ArrayList<IManset>();

        try
        {
            JSONObject obj = new JSONObject(src);

            try
            {
                JSONArray nameArray = obj.names();
                // names() and toJSONArray give keys and values in matching order, so index 0 is
                // the value under whichever key names() lists first. If that value is not an
                // array, getJSONArray throws and the empty list is returned.
                JSONArray items = obj.toJSONArray(nameArray).getJSONArray(0);

                for (int i = 0; i < items.length(); i++)
                {
                    // Each element is parsed again by getCatItemFromJSON; if getJSONObject throws
                    // partway, the catch runs and the entries added so far are returned.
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
                    // Because the loop starts at 5, an array of 8 elements gives entries for
                    // indexes 5 to 7, three in all, and an array of five or fewer gives an empty
                    // list.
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

                // Keys are matched case-sensitively against fixed names; unknown keys are ignored
                // and a field whose key is absent is left unset.
                for (int i = 0; i < valArray.length(); i++) {
                    if (nameArray.getString(i).equals("Id")) {
                        res.id = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("VideoThumbnailId")) {
                        res.itemId = valArray.getString(i);
                    }else if (nameArray.getString(i).equals("IsEmbed")) {
                        res.isEmbed = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("EmbedCode")) {
                        res.embedCode = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.title = valArray.getString(i);
                    }  else if (nameArray.getString(i).equals("Spot")) {
                        res.spot = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("ImageUrl")) {
                        res.image = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("ImageUrl")) {
                        res.image2 = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("VideoUrl")) {
                        res.url = valArray.getString(i);
                    }
                }

                return res;
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // If the text is not valid JSON or a getString call throws, the object comes back with
        // only the fields set before the failure.
        return res;
    }

    public static List<ICategory> GetVisibleCategories ()
    {
        List<ICategory> resList = new ArrayList<ICategory>();

        // i runs from 267 to 270, so this builds four categories with ids "268" to "271"; each
        // title ends in i itself, so id "268" goes with the title ending in 267.
        for (int i=267;i<=270;i++)
        {
            ICategory catItem = new ICategory();
            catItem.id = (i+1)+"";
            catItem.title ="Video Kategori Oto:"+i;
            resList.add(catItem);
        }

        return  resList;
    }
}
