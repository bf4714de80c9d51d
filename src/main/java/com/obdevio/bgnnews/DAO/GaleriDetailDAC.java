/*
 * Converts gallery detail JSON into a list of IManset entries, one per photo, each holding only an
 * image URL and a caption. getGalleryData takes the array stored under the first top-level key and
 * passes each element's text to getGalleryItemFromJSON. JSON errors are printed, and an empty or
 * partly filled result is returned.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaleriDetailDAC
{
    public static List<IManset> getGalleryData(String src)
    {
        List<IManset> res = new ArrayList<IManset>();

        try
        {
            JSONObject obj = new JSONObject(src);

            try
            {
                JSONArray nameArray = obj.names();
                // If the top-level object has several keys, which array is read depends on the
                // order names() returns.
                JSONArray items = obj.toJSONArray(nameArray).getJSONArray(0);

                for (int i = 0; i < items.length(); i++)
                {
                    IManset item = getGalleryItemFromJSON(items.getJSONObject(i).toString());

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

    public static IManset getGalleryItemFromJSON(String src)
    {
        IManset res = new IManset();

        try
        {
            JSONObject obj = new JSONObject(src);

            try
            {
                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                for (int i = 0; i < valArray.length(); i++)
                {
                    // "Url" goes into image and "Text" into title; every other key is ignored.
                    if(nameArray.getString(i).equals("Url"))
                    {
                        res.image = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("Text"))
                    {
                        res.title = valArray.getString(i);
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

        // On invalid JSON the returned object has no fields set.
        return res;
    }
}
