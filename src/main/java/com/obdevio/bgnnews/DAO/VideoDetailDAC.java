/*
 * Reads one video detail object into an IManset. The Text value goes to itemType, Title and Spot
 * to title and spot, and the normal and small photo URLs to image and image2. A JSON error is
 * printed, and the object returned holds the fields read so far.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailDAC {

    /**
     * src must be the detail object itself. Unknown keys are ignored, and the result is never
     * null.
     */
    public static IManset getDetailFromJSON(String src) {
        IManset res = new IManset();

        JSONObject obj;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Walks keys and values in step. A value that cannot be read as a string ends the
                // loop early.
                for (int i = 0; i < valArray.length(); i++) {

                    if (nameArray.getString(i).equals("Text")) {
                        res.itemType = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.title = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Spot")) {
                        res.spot = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("NormalPhotoNormalUrl")) {
                        res.image = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("SmallPhotoNormalUrl")) {
                        res.image2 = valArray.getString(i);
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
