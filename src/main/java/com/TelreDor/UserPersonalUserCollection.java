/*
 * Keeps personal users in an array that starts empty, so Add, GetReps and GetITAs work before any
 * Load. Load replaces the array from a JSON array and Add appends another collection's items.
 * GetReps and GetITAs each return a new array of the items flagged true, in their original order.
 */
package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class UserPersonalUserCollection implements Serializable
{
    public UserPersonalUserObject[] Items = new UserPersonalUserObject[0];

    public UserPersonalUserCollection()
    {
    }

    public void Load(JSONArray jArray) throws JSONException
    {
        Items = new UserPersonalUserObject[jArray.length()];
        for (int i = 0; i < jArray.length(); i++)
        {
            Items[i] = new UserPersonalUserObject(jArray.getJSONObject(i));
        }
    }

    public void Add(UserPersonalUserCollection userPersonalUserCollection)
    {
        if (userPersonalUserCollection != null)
        {

            UserPersonalUserObject[] oldItems = Items;
            Items = new UserPersonalUserObject[oldItems.length + userPersonalUserCollection.Items.length];
            for (int i = 0; i < oldItems.length; i++)
            {
                Items[i] = oldItems[i];
            }
            for (int i = 0; i < userPersonalUserCollection.Items.length; i++)
            {
                Items[oldItems.length + i] = userPersonalUserCollection.Items[i];
            }
        }

    }

    public UserPersonalUserObject[] GetReps()
    {
        int repCount = 0;

        // The first pass counts matches so the result array can be sized exactly;
        // Boolean.TRUE.equals treats both false and null flags as no match.
        for (int i = 0; i < Items.length; i++)
        {
            if (Boolean.TRUE.equals(Items[i].IsRep))
            {
                repCount++;
            }
        }

        UserPersonalUserObject[] repArray = new UserPersonalUserObject[repCount];

        int itemIndex = 0;

        // The second pass fills in original order: flags [true, null, false, true] give a
        // two-element array holding items 0 and 3.
        for (int i = 0; i < Items.length; i++)
        {
            if (Boolean.TRUE.equals(Items[i].IsRep))
            {
                repArray[itemIndex] = Items[i];
                itemIndex++;
            }
        }

        return repArray;
    }

    public UserPersonalUserObject[] GetITAs()
    {
        int itaCount = 0;

        for (int i = 0; i < Items.length; i++)
        {
            // Same two-pass scheme on the ITA flag; an item flagged both ways appears in both
            // results.
            if (Boolean.TRUE.equals(Items[i].IsITA))
            {
                itaCount++;
            }
        }

        UserPersonalUserObject[] itaArray = new UserPersonalUserObject[itaCount];

        int itemIndex = 0;

        for (int i = 0; i < Items.length; i++)
        {
            if (Boolean.TRUE.equals(Items[i].IsITA))
            {
                itaArray[itemIndex] = Items[i];
                itemIndex++;
            }
        }

        return itaArray;
    }
}
