/*
 * Parses comment lists from JSON text into IManset entries, and sends a new comment for a news
 * item. GetComments takes the array under the first top-level key and hands each element to
 * getCommentFromJSON, which copies the author, email, title, body and date. sendComment builds a
 * JSON object and passes it to RestBase.sendData together with a query-string URL. JSON errors are
 * printed and swallowed, so parsing returns an empty or partly filled result.
 */
package com.obdevio.bgnnews.DAO;

import android.net.Uri;

import com.obdevio.bgnnews.base.IComment;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsDAC
{

    public static List<IManset> GetComments (String src)
    {
        List<IManset> res = new ArrayList<IManset>();

        try
        {
            JSONObject obj = new JSONObject(src);

            try
            {
                JSONArray nameArray = obj.names();
                // Index 0 is the value under the first key that names() lists; a non-array value
                // throws and the empty list is returned.
                JSONArray items = obj.toJSONArray(nameArray).getJSONArray(0);

                for (int i = 0; i < items.length(); i++)
                {
                    IManset item = getCommentFromJSON(items.getJSONObject(i).toString());

                    if (item != null)
                    {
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

    public static  void sendComment(int itemId, IComment cmt)
    {
        JSONObject jsonobj = new JSONObject();
        try {
            // If put throws, the exception is printed and the send below still runs with whatever
            // the object already holds.
            jsonobj.put("newsId", itemId);
            jsonobj.put("body", cmt.body);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The same id and body also travel in the query string, where Uri.encode percent-encodes
        // the body so spaces and ampersands do not break the parameters.
        RestBase.sendData(jsonobj,"http://portal.example/m.ashx?cmd=addcomment&newsid=" + itemId + "&comment=" + Uri.encode(cmt.body));
    }

    public static IManset getCommentFromJSON(String src) {
        IManset res = new IManset();

        try {
            JSONObject obj = new JSONObject(src);

            try {
                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // Keys such as "Fullname" and "CreateDate" are matched case-sensitively; other
                // keys are skipped, and missing ones leave their fields unset.
                for (int i = 0; i < valArray.length(); i++) {
                    if (nameArray.getString(i).equals("Fullname")) {
                        res.name = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Email")) {
                        res.email = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Title")) {
                        res.title = valArray.getString(i);
                    } else if (nameArray.getString(i).equals("Body")) {
                        res.body= valArray.getString(i);
                    }else if (nameArray.getString(i).equals("CreateDate")) {
                        res.date= valArray.getString(i);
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
