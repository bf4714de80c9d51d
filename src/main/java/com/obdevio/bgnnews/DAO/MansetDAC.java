/*
 * Turns a headline feed in JSON into IManset objects. getMansetList and getMansetListBack parse
 * the outer object and take the array stored under its first listed key. They turn each element
 * back into text and pass it to getMansetFromJSON, which copies the keys it recognises into a new
 * IManset. The methods share no state, and each call builds its own result. JSON errors are
 * printed and swallowed instead of thrown, so callers get whatever was collected before the
 * failure.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MansetDAC {

    /**
     * Returns the feed items in array order. If src is not valid JSON, or the first value is not
     * an array, the list comes back empty.
     */
    public static ArrayList<IManset> getMansetList(String src) {
        ArrayList<IManset> res = new ArrayList<IManset>();


        JSONObject obj = null;
        try {
            // If src cannot be parsed, control jumps to the outer catch and the empty list is
            // returned.
            obj = new JSONObject(src);

            try {

                // names() and toJSONArray(names) give keys and values at matching indexes, so
                // entry k of valArray is the value of key k in nameArray.
                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Takes the value of the key that names() lists first. For a wrapper with one key,
                // such as {"X":[...]}, that value is the item array.
                JSONArray items = valArray.getJSONArray(0);


                for (int i = 0; i < items.length(); i++) {

                    // Each element goes back to text and is parsed again by getMansetFromJSON.
                    // That method never returns null, so an element it fails to read still arrives
                    // as an IManset holding only the fields read before the failure.
                    IManset item = MansetDAC.getMansetFromJSON(items.getJSONObject(i).toString());
                    if (item != null) {
                        res.add(item);
                    }

                }

                // The list returned here is the same object as the one returned after the catches.
                // The later return covers the error paths.
                return res;

            } catch (JSONException e) {
                // If an element is not a JSON object, getJSONObject throws, the loop stops, and
                // the items already added are still returned below.
                e.printStackTrace();
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return res;
    }

    /**
     * Works like getMansetList but starts at index 14, which leaves out the first 14 items. With
     * 20 items the result holds items 14 to 19, six entries. With 14 items or fewer it is empty.
     */
    public static List<IManset> getMansetListBack(String src) {
        List<IManset> res = new ArrayList<IManset>();

        JSONObject obj = null;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                JSONArray items = valArray.getJSONArray(0);


                for (int i = 14; i < items.length(); i++) {

                    IManset item = MansetDAC.getMansetFromJSON(items.getJSONObject(i).toString());
                    if (item != null) {
                        res.add(item);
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

    /**
     * Copies the values of recognised keys into a new IManset, reading each one as a string, and
     * ignores every other key. A parse or conversion error stops the loop, and the partly filled
     * object is still returned, never null.
     */
    public static IManset getMansetFromJSON(String src) {
        IManset res = new IManset();

        JSONObject obj;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Key names are compared exactly, case included, and the same key name cannot
                // appear twice in one object.
                for (int i = 0; i < valArray.length(); i++) {

                    if (nameArray.getString(i).equals("NewsId")) {
                        res.itemId = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Weight")) {
                        res.displayOrder = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("ItemType")) {
                        res.itemType = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("ShortTitle")) {
                        res.title = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("SpotTitle")) {
                        res.spot = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("HeadlineImageUrl")) {
                        res.image = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("HeadlineImageUrl")) {
                        res.image2 = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("HeadlineImageUrl")) {
                        res.image3 = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("HeadlineImageUrl")) {
                        res.image4 = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("HeadlineImageUrl")) {
                        res.image5 = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("HeadlineImageUrl")) {
                        res.image6 = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("HeadlineImageUrl")) {
                        res.itemUrl = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("IsAdd")) {
                        res.IsAdd = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("AddId")) {
                        res.AddId = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("ClickUrl")) {
                        res.ClickUrl = valArray.getString(i);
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
