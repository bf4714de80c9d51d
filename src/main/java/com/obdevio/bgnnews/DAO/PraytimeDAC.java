/*
 * Fills an IPraytime from a single JSON object by copying the keys Imsak, Gunes, Ogle, Ikindi,
 * Aksam and Yatsi into the matching fields as strings. Unknown keys are ignored, and a missing key
 * leaves its field as IPraytime left it. A JSON error is printed, and the partly filled object is
 * returned instead of throwing.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IPraytime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraytimeDAC {

    /**
     * src must be the time object itself. A wrapper object or array would match none of the six
     * keys and give an object with none of these fields set by this method.
     */
    public static IPraytime getPraytimeFromJSON(String src) {
        IPraytime res = new IPraytime();

        JSONObject obj;
        try {
            obj = new JSONObject(src);

            try {

                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Position i in valArray holds the value of key i in nameArray, so each key is
                // read once and mapped to a field.
                for (int i = 0; i < valArray.length(); i++) {

                    if (nameArray.getString(i).equals("Imsak")) {
                        res.imsak = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Gunes")) {
                        res.gunes = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Ogle")) {
                        res.ogle = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Ikindi")) {
                        res.ikindi = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Aksam")) {
                        res.aksam = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Yatsi")) {
                        res.yatsi = valArray.getString(i);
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
