/*
 * Reads one news detail object into an IManset by matching each key against a fixed set. The
 * article body goes to itemType, the author image to image2, and the web address and publish date
 * to url and date. Parse errors are printed, and the caller still gets a non-null object holding
 * the fields read before the failure.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailDAC {

    /**
     * Expects src to be the detail object itself, not a wrapper around an array. Keys are matched
     * exactly, all values are read as strings, and unknown keys are ignored.
     */
    public static IManset getDetailFromJSON(String src) {
        IManset res = new IManset();

        JSONObject obj;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // toJSONArray returns values in the order of the names it is given, so position i
                // pairs a key with its own value.
                for (int i = 0; i < valArray.length(); i++) {

                    if (nameArray.getString(i).equals("Body")) {
                        res.itemType = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.title = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Spot")) {
                        res.spot = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("ImageUrl")) {
                        res.image = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("AuthorImageUrl")) {
                        res.image2 = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Id")) {
                        res.id = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("AuthorId")) {
                        res.authorId = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("WebUrl")) {
                        res.url = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("PublishDate")) {
                        res.date = valArray.getString(i);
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
