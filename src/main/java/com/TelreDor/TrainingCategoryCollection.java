/*
 * Holds training categories as a plain array. Load fills the array from a JSON array, and Add
 * extends it by appending the categories of another collection.
 */
package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class TrainingCategoryCollection implements Serializable {
    // Array of training category objects
    public TrainingCategoryObject[] Items;

    public TrainingCategoryCollection() { }
    /**
     * Replaces Items with one category per JSON element, keeping array order.
     */
    public void Load(JSONArray arr) throws JSONException
    {
        Items = new TrainingCategoryObject[arr.length()];
        for(int cc = 0; cc < arr.length(); cc++)
            Items[cc]= new TrainingCategoryObject(arr.getJSONObject(cc));
    }
    public void Add(TrainingCategoryCollection col) {
        if (col == null)
            return;

        // Both Items and col.Items must already be arrays. For example, with 2 categories held and
        // 3 added, the new array has 5 and the added ones sit at indices 2 to 4; a null col leaves
        // Items unchanged.
        TrainingCategoryObject[] cpy = Items;
        Items = new TrainingCategoryObject[cpy.length + col.Items.length];
        for(int cc = 0; cc < cpy.length; cc++)
            Items[cc] = cpy[cc];

        for(int cc = 0; cc < col.Items.length; cc++)
            Items[cpy.length + cc] = col.Items[cc];
    }
}
