/*
 * Parses news title listings into IManset objects. Both list methods take the array under the
 * outer object's first key and pass each element, as text, to getNewsTitleFromJSON. That method
 * reads only NewsId, Title and ImageUrl_200_133. getNewsTitles and getNewsTitlesHome run the same
 * steps and return equal lists for the same src. Errors are printed and swallowed, so callers get
 * an empty or partial list instead of an exception.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTitleDAC {

    /**
     * Returns the title items in array order. A malformed src, or a first value that is not an
     * array, gives an empty list.
     */
    public static ArrayList<IManset> getNewsTitles(String src) {
        ArrayList<IManset> res = new ArrayList<IManset>();

        JSONObject obj = null;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Reads the value of the first key that names() reports, which is the item array
                // when the wrapper has a single key.
                JSONArray items = valArray.getJSONArray(0);


                for (int i = 0; i < items.length(); i++) {

                    // Items are sent on as text and parsed again. The result is never null, so an
                    // item that breaks part way is kept with only the fields read before the
                    // error.
                    IManset item = NewsTitleDAC.getNewsTitleFromJSON(items.getJSONObject(i).toString());
                    if (item != null) {
                        res.add(item);
                    }


                }

                return res;

            } catch (JSONException e) {
                // A non-object element ends the loop here, and the list built so far is returned
                // below.
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return res;
    }


    /**
     * Same steps and same result as getNewsTitles.
     */
    public static ArrayList<IManset> getNewsTitlesHome(String src) {
        ArrayList<IManset> res = new ArrayList<IManset>();

        JSONObject obj = null;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                JSONArray items = valArray.getJSONArray(0);


                for (int i = 0; i < items.length(); i++) {

                    IManset item = NewsTitleDAC.getNewsTitleFromJSON(items.getJSONObject(i).toString());
                    if (item != null) {
                        res.add(item);
                    }


                }

                return res;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return res;
    }


    /**
     * Fills itemId, title and image from one title object and leaves spot unset. A JSON error
     * returns the object with whatever fields were copied before it.
     */
    public static IManset getNewsTitleFromJSON(String src) {
        IManset res = new IManset();

        JSONObject obj = null;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);


                // Walks keys and values side by side. A key that matches none of the names is
                // skipped.
                for (int i = 0; i < valArray.length(); i++) {

                    if (nameArray.getString(i).equals("NewsId")) {
                        res.itemId = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.title = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.spot = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("ImageUrl_200_133")) {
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
