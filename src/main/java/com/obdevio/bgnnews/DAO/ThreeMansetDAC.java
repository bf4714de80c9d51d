/*
 * Parses a category listing into IManset objects. getCategory takes the array under the outer
 * object's first key and passes each element, as text, to getCatItemFromJSON. That method maps
 * ItemId, DisplayOrder, ItemType, Title, Spot and ImageUrl onto fields of a new IManset. Errors
 * are printed, not thrown, so the list can be empty or hold only the items read before a failure.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeMansetDAC {

    /**
     * Returns category items in array order. An unparseable src, or a first value that is not an
     * array, gives an empty list.
     */
    public static List<IManset> getCategory(String src) {

        List<IManset> res = new ArrayList<IManset>();


        JSONObject obj;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Uses the value of the first key reported by names(), so the wrapper is expected
                // to hold only the item array.
                JSONArray items = valArray.getJSONArray(0);


                for (int i = 0; i < items.length(); i++) {

                    // Elements go back to text for parsing. getCatItemFromJSON never returns null,
                    // so an element that fails part way still appears with its early fields.
                    IManset item = ThreeMansetDAC.getCatItemFromJSON(items.getJSONObject(i).toString());
                    if (item != null) {
                        res.add(item);
                    }

                }

                return res;

            } catch (JSONException e) {
                // If an element is not an object the loop ends here, and the items collected so
                // far are returned below.
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return res;
    }


    /**
     * Copies six known keys as strings into a new IManset and ignores the rest. DisplayOrder is
     * kept as text, not converted to a number.
     */
    public static IManset getCatItemFromJSON(String src) {
        IManset res = new IManset();

        JSONObject obj;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Index i pairs each key in nameArray with its value in valArray.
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
                    } else if (nameArray.getString(i).equals("ImageUrl")) {
                        res.image = valArray.getString(i);
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return res;
    }


}
