/*
 * Parses one video record from JSON text into a single IManset, with no list handling.
 * getVideoCategoryFromJSON walks the object's keys in the order names() gives them and copies the
 * recognised ones into fields, including the ids of the next and previous records. On a JSON error
 * it prints the trace and returns the object as filled so far.
 */
package com.obdevio.bgnnews.DAO;

import com.obdevio.bgnnews.base.IManset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoCategoryDAC
{
    public static IManset getVideoCategoryFromJSON(String src)
    {
        IManset res = new IManset();

        try
        {
            JSONObject obj = new JSONObject(src);
            try
            {
                JSONArray nameArray = obj.names();
                JSONArray valArray = obj.toJSONArray(nameArray);

                // names() and toJSONArray give keys and values in matching order, so index i pairs
                // each key with its own value.
                for (int i = 0; i < valArray.length(); i++)
                {
                    if(nameArray.getString(i).equals("Id"))
                    {
                        // The same "Id" value is stored in both id and itemId, so either field
                        // identifies the record.
                        res.id = valArray.getString(i);
                        res.itemId=valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("IsEmbed"))
                    {
                        res.isEmbed = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("EmbedCode"))
                    {
                        res.embedCode= valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("Title"))
                    {
                        res.title = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("Text"))
                    {
                        res.spot = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("Url"))
                    {
                        res.url = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("WebUrl"))
                    {
                        res.itemUrl = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("CreateDate"))
                    {
                        res.date = valArray.getString(i);
                    }
                    else if (nameArray.getString(i).equals("nextId"))
                    {
                        // Unlike the other keys, "nextId" and "prevId" start in lower case, and
                        // matching is case-sensitive, so a key spelled "NextId" would be ignored.
                        res.ileri= valArray.getString(i);
                    }
                    else  if (nameArray.getString(i).equals("prevId"))
                    {
                        res.geri= valArray.getString(i);
                    }
                    else  if (nameArray.getString(i).equals("CategoryName"))
                    {
                        res.name = valArray.getString(i);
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

        // Invalid JSON returns an IManset with no fields set.
        return res;
    }
}
