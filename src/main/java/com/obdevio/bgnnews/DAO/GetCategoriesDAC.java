/*
 * Turns category JSON into ICategory objects. getCategories takes the array under the first
 * top-level key and builds one ICategory per element through getCategoryFromJSON, which reads
 * "Id", "Name" and "Url". JSON exceptions are printed, and the method returns an empty or partial
 * list instead of throwing.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.ICategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoriesDAC
{
    public static List<ICategory> getCategories(String src)
    {
        List<ICategory> res = new ArrayList<ICategory>();

        try
        {
            JSONObject obj = new JSONObject(src);

            try
            {
                JSONArray nameArray = obj.names();
                // Only the value of the first key listed by names() is read; any other top-level
                // keys are ignored.
                JSONArray items = obj.toJSONArray(nameArray).getJSONArray(0);

                for (int i = 0; i < items.length(); i++)
                {
                    ICategory item = getCategoryFromJSON(items.getJSONObject(i).toString());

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

    public static ICategory getCategoryFromJSON(String src)
    {
        ICategory res = new ICategory();

        try
        {
            JSONObject obj = new JSONObject(src);

            try
            {
                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                for (int i = 0; i < valArray.length(); i++)
                {
                    // The "Id" value goes to itemId, not id, so this method leaves id unset on the
                    // objects it builds.
                    if(nameArray.getString(i).equals("Id"))
                    {
                        res.itemId = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("Name"))
                    {
                        res.title = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("Url"))
                    {
                        res.itemUrl = valArray.getString(i);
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

        // A parse failure returns the object with only the fields set before it, or with none if
        // the text was not valid JSON.
        return res;
    }
}
