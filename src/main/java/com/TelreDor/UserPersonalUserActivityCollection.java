/*
 * Keeps activity entries in a plain array. Load replaces the array with entries parsed one by one
 * from a JSON array, and Add appends another collection's entries after the current ones, keeping
 * order. Items has no initial value, so Load must run before Add.
 */
package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class UserPersonalUserActivityCollection implements Serializable
{

    public UserPersonalUserActivityObject[] Items;

    public UserPersonalUserActivityCollection()
    {
    }

    public void Load(JSONArray jArray) throws JSONException
    {
        // The new array is assigned before parsing, and getJSONObject throws JSONException if an
        // element is not an object.
        Items = new UserPersonalUserActivityObject[jArray.length()];
        for (int i = 0; i < jArray.length(); i++)
        {
            Items[i] = new UserPersonalUserActivityObject(jArray.getJSONObject(i));
        }
    }

    public void Add(UserPersonalUserActivityCollection userPersonalUserActivityCollection)
    {
        if (userPersonalUserActivityCollection != null)
        {

            // The old array is kept aside so its entries can be copied first; entry objects are
            // shared, not copied.
            UserPersonalUserActivityObject[] oldItems = Items;
            Items = new UserPersonalUserActivityObject[oldItems.length + userPersonalUserActivityCollection.Items.length];
            for (int i = 0; i < oldItems.length; i++)
            {
                Items[i] = oldItems[i];
            }
            for (int i = 0; i < userPersonalUserActivityCollection.Items.length; i++)
            {
                Items[oldItems.length + i] = userPersonalUserActivityCollection.Items[i];
            }
        }

    }
}
