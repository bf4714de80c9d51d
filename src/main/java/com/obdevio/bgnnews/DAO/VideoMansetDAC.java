/*
 * Parses a video listing into IManset objects. getMansetList takes the array under the outer
 * object's first key and passes each element, as text, to getMansetFromJSON. That method maps the
 * video keys onto IManset fields: the thumbnail id goes into itemId and the video address into
 * url. JSON errors are printed and swallowed, so the list holds only the items read before any
 * failure.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMansetDAC {

    /**
     * Returns video items in array order. Input that cannot be parsed, or a first value that is
     * not an array, gives an empty list.
     */
    public static List<IManset> getMansetList(String src) {
        List<IManset> res = new ArrayList<IManset>();

        JSONObject obj = null;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Takes the value of whichever key names() lists first, so the wrapper is expected
                // to have the item array as its only entry.
                JSONArray items = valArray.getJSONArray(0);


                for (int i = 0; i < items.length(); i++) {

                    // Each element is turned back into text and parsed again. The result is never
                    // null, so a failing element is still added with partial fields.
                    IManset item = VideoMansetDAC.getMansetFromJSON(items.getJSONObject(i).toString());
                    if (item != null) {
                        res.add(item);
                    }

                }

                return res;

            } catch (JSONException e) {
                // A non-object element stops the loop here, and the items added so far are
                // returned below.
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return res;
    }


    /**
     * Builds one IManset from a video object. Id fills id, VideoThumbnailId fills itemId, and
     * PhotoMiniUrl fills image2. Every value is stored as a string, including IsEmbed.
     */
    public static IManset getMansetFromJSON(String src) {
        IManset res = new IManset();


        JSONObject obj;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Each position pairs a key with its value. A key that matches none of the
                // branches is skipped.
                for (int i = 0; i < valArray.length(); i++) {

                    if (nameArray.getString(i).equals("Id")) {
                        res.id = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("VideoThumbnailId")) {
                        res.itemId = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("IsEmbed")) {
                        // IsEmbed is kept as text, so callers compare it as a string, not as a
                        // boolean.
                        res.isEmbed = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("EmbedCode")) {
                        res.embedCode = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.title = valArray.getString(i);
                    } else if(nameArray.getString(i).equals("Spot")) {
                        res.spot = valArray.getString(i);
                    }else if(nameArray.getString(i).equals("PhotoUrl")) {
                        res.image = valArray.getString(i);
                    }else if(nameArray.getString(i).equals("PhotoMiniUrl")) {
                        res.image2 = valArray.getString(i);
                    }else if(nameArray.getString(i).equals("VideoUrl")) {
                        res.url = valArray.getString(i);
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
