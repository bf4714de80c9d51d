/*
 * Parses most-read news JSON into IManset objects. Both list methods take the array under the
 * outer object's first key and pass each element, as text, to getMostReadNewFromJSON. That method
 * maps a smaller set of keys than the headline parser: Title, Summary and BinaryPath fill title,
 * spot and image. The two list methods run the same steps, so they return equal lists for the same
 * input. Errors are printed and swallowed, leaving an empty or partial result.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostReadDAC {

    /**
     * Returns the items in array order. Input that cannot be parsed, or a first value that is not
     * an array, gives an empty list.
     */
    public static List<IManset> getMostReadNews(String src) {


        List<IManset> res = new ArrayList<IManset>();

        JSONObject obj = null;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Uses the value of whichever key names() lists first, so the wrapper object is
                // expected to hold the item array as its only entry.
                JSONArray items = valArray.getJSONArray(0);


                for (int i = 0; i < items.length(); i++) {

                    // Each element is turned back into text and parsed again. The called method
                    // never returns null, so an element that fails part way is added with only its
                    // early fields.
                    IManset item = MostReadDAC.getMostReadNewFromJSON(items
                            .getJSONObject(i).toString());
                    if (item != null) {
                        res.add(item);
                    }

                }

                return res;

            } catch (JSONException e) {
                // When an element is not a JSON object the loop stops here, and the items gathered
                // so far are returned below.
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return res;
    }

    /**
     * Runs the same steps as getMostReadNews and gives the same list for the same src.
     */
    public static List<IManset> getMostReadNewsManset(String src) {

        List<IManset> res = new ArrayList<IManset>();

        JSONObject obj = null;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                JSONArray items = valArray.getJSONArray(0);


                for (int i = 0; i < items.length(); i++) {

                    IManset item = MostReadDAC.getMostReadNewFromJSON(items
                            .getJSONObject(i).toString());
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
     * Builds one IManset from a single item object. NewsId goes to itemId, Summary to spot and
     * BinaryPath to image, and other keys are ignored. After a JSON error, the object comes back
     * with the fields set up to that point.
     */
    public static IManset getMostReadNewFromJSON(String src) {

        IManset res = new IManset();

        JSONObject obj = null;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);


                // Index i points to the same key in nameArray and to its value in valArray.
                for (int i = 0; i < valArray.length(); i++) {

                    if (nameArray.getString(i).equals("NewsId")) {
                        res.itemId = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.title = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Summary")) {
                        res.spot = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("BinaryPath")) {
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
