/*
 * Parses the gallery headline feed into IManset entries. getMansetList reads the array under the
 * first top-level key and re-parses each element through getMansetFromJSON, which copies six known
 * keys into IManset fields. JSON errors are printed and swallowed, so callers receive an empty or
 * partial list rather than an exception.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaleriMansetDAC
{
    public static List<IManset> getMansetList(String src)
    {
        List<IManset> res = new ArrayList<IManset>();

        try
        {
            JSONObject obj = new JSONObject(src);

            try
            {
                JSONArray nameArray = obj.names();
                // With a body like {"Data":[...]} the array under "Data" is used; a non-array
                // first value makes getJSONArray throw and leaves the list empty.
                JSONArray items = obj.toJSONArray(nameArray).getJSONArray(0);

                for (int i = 0; i < items.length(); i++)
                {
                    // If one element is not an object, the catch ends the loop and the entries
                    // already parsed are returned.
                    IManset item = getMansetFromJSON(items.getJSONObject(i).toString());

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

    public static IManset getMansetFromJSON(String src)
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
                    // "MainItemId" fills itemId while "Id" fills id, and "PhotoUrl" and
                    // "PhotoMiniUrl" go to image and image2, so the two identifiers and the two
                    // images stay separate.
                    if(nameArray.getString(i).equals("Id"))
                    {
                        res.id = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("MainItemId"))
                    {
                        res.itemId= valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("Title"))
                    {
                        res.title= valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("Spot"))
                    {
                        res.spot= valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("PhotoUrl"))
                    {
                        res.image= valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("PhotoMiniUrl"))
                    {
                        res.image2= valArray.getString(i);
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

        // Invalid JSON yields an IManset whose fields are all unset.
        return res;
    }
}
