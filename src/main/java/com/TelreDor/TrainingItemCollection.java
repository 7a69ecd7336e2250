/*
 * Holds training items as a plain array. Load fills the array from a JSON array, Add appends
 * another collection's items, and FilterByCategoryCode returns the items of one category as a new
 * array.
 */
package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class TrainingItemCollection implements Serializable {
    // Array of training item objects
    public TrainingItemObject[] Items;

    public TrainingItemCollection() { }
    /**
     * Replaces Items with one item per JSON element, keeping array order.
     */
    public void Load(JSONArray arr) throws JSONException
    {
        Items = new TrainingItemObject[arr.length()];
        for(int cc = 0; cc < arr.length(); cc++)
            Items[cc] = new TrainingItemObject(arr.getJSONObject(cc));
    }
    public void Add(TrainingItemCollection col) {
        if (col == null)
            return;

        // Both Items and col.Items must already be arrays. With 2 items held and 3 added, the
        // result has 5 and the added items occupy indices 2 to 4; a null col changes nothing.
        TrainingItemObject[] cpy = Items;
        Items = new TrainingItemObject[cpy.length + col.Items.length];
        for (int cc = 0; cc < cpy.length; cc++)
            Items[cc] = cpy[cc];

        for (int cc = 0; cc < col.Items.length; cc++)
            Items[cpy.length + cc] = col.Items[cc];
    }
    /**
     * Counts the matches first so the result array is sized exactly, then fills it, keeping the
     * original order. For codes VIDEOS, AUDIO, VIDEOS and a filter of VIDEOS, the count is 2 and
     * the result holds the first and third items. An empty code returns every item in a new array
     * of the same objects.
     */
    public TrainingItemObject[] FilterByCategoryCode(String categoryCode)
    {
        int itemCount = 0;
        if(!categoryCode.equals(""))
        {
            for(int cc = 0; cc < Items.length; cc++){
                if(Items[cc].CategoryCode.equals(categoryCode))
                    itemCount++;
            }
        } else {
            itemCount = Items.length;
        }
        TrainingItemObject[] toReturn = new TrainingItemObject[itemCount];
        if(categoryCode.equals(""))
        {
            // Both indices advance together here because every item is taken.
            for(int cc = 0, dd = 0; cc < Items.length; cc++, dd++){
                toReturn[dd] = Items[cc];
            }
        } else {
            for(int cc = 0, dd = 0; cc < Items.length; cc++){
                if(Items[cc].CategoryCode.equals(categoryCode))
                {
                    toReturn[dd] = Items[cc];
                    // dd advances only on a match, so matches pack into consecutive slots.
                    dd++;
                }
            }
        }

        return toReturn;
    }
}
