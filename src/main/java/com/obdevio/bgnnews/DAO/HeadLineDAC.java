/*
 * Parses the headline feed into IManset entries in array order. getMansetList reads the array
 * under the first top-level key and sends each element's text to getMansetFromJSON. That method
 * copies the item id, display order, type, title, spot, photo URL and item URL. JSON errors are
 * printed, and an empty or partial list is returned.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadLineDAC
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
                // If the first value is not an array, getJSONArray throws, the catch runs and the
                // list is returned empty.
                JSONArray items = obj.toJSONArray(nameArray).getJSONArray(0);

                for (int i = 0; i < items.length(); i++)
                {
                    IManset item = getMansetFromJSON(items.getJSONObject(i).toString());

                    if (item != null)
                    {
                        // Entries keep the array's order; DisplayOrder is stored as text and is
                        // not used to sort.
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

    public static  IManset getMansetFromJSON(String src) {
        IManset res = new IManset();

        try {
            JSONObject obj = new JSONObject(src);

            try {
                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Unknown keys are skipped; "Id" is not among the matched keys, so id is not set
                // here.
                for (int i = 0; i < valArray.length(); i++) {
                    if (nameArray.getString(i).equals("ItemId")) {
                        res.itemId = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("DisplayOrder")) {
                        res.displayOrder = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("ItemType")) {
                        res.itemType = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.title = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Spot")) {
                        res.spot = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("HeadlinePhotoMansetUrl")) {
                        res.image = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("ItemUrl")) {
                        res.itemUrl = valArray.getString(i);
                    }
                }

                return res;
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // On invalid JSON the result has no fields set.
        return res;
    }
}
