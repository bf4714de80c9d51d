/*
 * Parses the latest-news feed into IManset entries that hold just an id and a title.
 * getLastMinuteNews reads the "Items" value, parses it as an array and passes each element's text
 * to getLastMinuteNewFromJSON. JSON errors are printed, and an empty or partial list is returned.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastMinuteDAC {

    public static ArrayList<IManset> getLastMinuteNews(String src) {
        ArrayList<IManset> res = new ArrayList<IManset>();

        try {
            JSONObject mainobject = new JSONObject(src);
            // The array is looked up by the fixed key "Items" and its string form is parsed again;
            // a missing key throws and the empty list is returned.
            JSONArray items = new JSONArray(mainobject.getString("Items"));
            for (int i = 0; i < items.length(); i++) {
                IManset item = getLastMinuteNewFromJSON(items.getJSONObject(i).toString());

                if (item != null) {
                    res.add(item);
                }
            }
            return res;
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return res;
    }

    public static IManset getLastMinuteNewFromJSON(String src) {
        IManset res = new IManset();

        try {
            JSONObject obj = new JSONObject(src);

            try {
                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                for (int i = 0; i < valArray.length(); i++) {
                    if (nameArray.getString(i).equals("Id")) {
                        // "Id" goes into itemId, not id, so id stays unset on these entries.
                        res.itemId = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.title = valArray.getString(i);
                    }
                }

                return res;
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return res;
    }

}
